// 替代 xUtils 2 (com.lidroid.xutils) 的 LogUtils：只有调用方用到的 i(String)。
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void i(String msg) {
		Log.i("LogUtils", msg);
	}
}
