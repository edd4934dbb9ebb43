// Stand-in for AndPermission's AndPermission: only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AndPermission {
	private AndPermission() {
	}

	public static PermissionRequest with(Activity activity) {
		return new PermissionRequest(activity);
	}

	public static SettingService permissionSetting(Context context) {
		return new SettingService(context);
	}

	/**
	 * Unlike AndPermission, there is no shortcut returning true below Android 6.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		for (String p : permissions) {
			if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
