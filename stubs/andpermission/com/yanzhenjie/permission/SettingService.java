// Stand-in for AndPermission's SettingService: only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingService {
	private final Context context;

	SettingService(Context context) {
		this.context = context;
	}

	/** Opens the app's page in the system settings; the result comes back to the activity's onActivityResult. */
	public void execute(int requestCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public void cancel() {
	}
}
