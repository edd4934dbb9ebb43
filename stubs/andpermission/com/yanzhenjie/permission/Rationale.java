// Stand-in for AndPermission's Rationale: only the members the app calls.
package com.yanzhenjie.permission;

import android.content.Context;

/** Shown before asking again for permissions the user has refused; data is the list of those permissions. */
public interface Rationale<T> {
	void showRationale(Context context, T data, RequestExecutor executor);
}
