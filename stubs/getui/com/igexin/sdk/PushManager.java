// Stand-in for Getui's PushManager: push services are not rebuilt, so there is no client id to give.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	/** No push service here: no client id. */
	public String getClientid(Context context) {
		return null;
	}
}
