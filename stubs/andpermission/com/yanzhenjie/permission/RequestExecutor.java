// Stand-in for AndPermission's RequestExecutor: only the members the app calls.
package com.yanzhenjie.permission;

/** execute() goes on with the request; cancel() ends it without a report. */
public interface RequestExecutor {
	void execute();

	void cancel();
}
