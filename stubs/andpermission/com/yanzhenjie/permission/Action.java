// Stand-in for AndPermission's Action: only the members the app calls.
package com.yanzhenjie.permission;

public interface Action<T> {
	void onAction(T data);
}
