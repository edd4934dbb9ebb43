/*
 * Encrypts a string with AES and returns Base64 text.
 */
package zc.android.utils.safety;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/ECB/PKCS5Padding，密钥为 key 的UTF-8字节（16字节），结果为不换行的Base64
 */
public class ParamEncrUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 加密，失败（如密钥长度不对）返回 null
	 */
	public static String Encrypt(String key, String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must be a valid AES key length such as 16; any other length
			// makes init throw, which ends in null.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
			// NO_WRAP keeps the Base64 output on one line, with no newline characters.
			return Base64.encodeToString(cipher.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
