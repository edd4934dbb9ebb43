// Stand-in for AndPermission's invisible request activity: asks the system and hands the answer back.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Bundle;

/** Needs a manifest entry with a translucent theme. */
public class PermissionActivity extends Activity {
	static final String KEY = "permissions";
	static PermissionRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra(KEY), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		finish();
		PermissionRequest r = request;
		request = null;
		r.report();
	}
}
