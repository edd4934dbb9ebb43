// Stand-in for AndPermission's request builder (with(activity).runtime().permission(...)...start()).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * start(): all granted → onGranted; otherwise, when the user has refused some before, the rationale
 * first (execute() goes on, cancel() stops), then the system asks through PermissionActivity and
 * onGranted or onDenied (with the refused ones) reports the answer.
 */
public class PermissionRequest {
	private final Activity activity;
	private String[] permissions;
	private Rationale<List<String>> rationale;
	private Action<List<String>> granted;
	private Action<List<String>> denied;

	PermissionRequest(Activity activity) {
		this.activity = activity;
	}

	public PermissionRequest runtime() {
		return this;
	}

	public PermissionRequest permission(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public PermissionRequest rationale(Rationale<List<String>> rationale) {
		this.rationale = rationale;
		return this;
	}

	public PermissionRequest onGranted(Action<List<String>> granted) {
		this.granted = granted;
		return this;
	}

	public PermissionRequest onDenied(Action<List<String>> denied) {
		this.denied = denied;
		return this;
	}

	public void start() {
		if (AndPermission.hasPermissions(activity, permissions)) {
			report();
			return;
		}
		List<String> refused = new ArrayList<String>();
		for (String p : permissions) {
			if (activity.shouldShowRequestPermissionRationale(p)) {
				refused.add(p);
			}
		}
		if (refused.isEmpty()) {
			request();
		} else {
			rationale.showRationale(activity, refused, new RequestExecutor() {
				public void execute() {
					request();
				}

				public void cancel() {
				}
			});
		}
	}

	private void request() {
		PermissionActivity.request = this;
		activity.startActivity(new Intent(activity, PermissionActivity.class).putExtra(PermissionActivity.KEY, permissions));
	}

	/** Called at start and by PermissionActivity with the system's answer. */
	void report() {
		List<String> refused = new ArrayList<String>();
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				refused.add(p);
			}
		}
		if (refused.isEmpty()) {
			granted.onAction(Arrays.asList(permissions));
		} else {
			denied.onAction(refused);
		}
	}
}
