/*
 * Small string checks and character-removal helpers.
 */
package zc.android.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * The local part is word characters, dots, plus or minus; the domain is letter, digit or
	 * hyphen labels ending in a top-level label of two or more letters.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * null 或 "" 时为空（不去空格）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 邮箱格式校验
	 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 去掉字符串中所有空格
	 */
	public static String trimSpace(String str) {
		// Only the space character is removed; tabs and newlines stay.
		return str.replace(" ", "");
	}

	/**
	 * 删除字符串中所有指定字符
	 */
	public static String delChar(String str, char c) {
		return str.replace(String.valueOf(c), "");
	}
}
