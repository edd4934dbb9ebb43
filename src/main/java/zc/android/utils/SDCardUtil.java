/*
 * Gives the external storage root path with a trailing slash, so callers can append file names
 * directly.
 */
package zc.android.utils;

import android.os.Environment;

/**
 * SD卡工具类
 */
public class SDCardUtil {

	/**
	 * SD卡根目录，以 "/" 结尾
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
}
