/*
 * MD5 hashing of strings into uppercase hexadecimal text.
 */
package zc.android.utils.safety;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字符串（UTF-8）的MD5，32位大写十六进制
	 */
	public static String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			char[] out = new char[32];
			for (int i = 0; i < 16; i++) {
				// Each byte becomes its high nibble and then its low nibble; the mask after the
				// shift drops sign bits, so byte 0xA5 gives "A5".
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this path is not expected in
			// practice.
			throw new IllegalStateException(e);
		}
	}
}
