/*
 * Reads device identifiers and hashes file contents. The IMEI and IMSI getters use the
 * TelephonyManager from the application context and turn a null value or any exception, such as a
 * missing permission, into an empty string, so they never return null.
 */
package zc.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 设备信息工具类
 */
public class AndroidUtil {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备IMEI，取不到（无权限、无设备号）时返回 ""
	 */
	public static String getIMEI(Context context) {
		try {
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 用户IMSI，取不到（无权限、无SIM卡）时返回 ""
	 */
	public static String getIMSI(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 手机型号
	 */
	public static String getMODEL(Context context) {
		return Build.MODEL;
	}

	/**
	 * 文件内容的MD5（小写十六进制），读取失败返回 null
	 */
	public static String getFileMD5(String path) {
		InputStream in = null;
		try {
			// The file is read in 8 KB chunks, so memory use stays the same whatever the file
			// size.
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking to 0..255 and %02x gives two lowercase digits per byte (byte -1 becomes
				// "ff"), so 16 digest bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
