/*
 * Classifies Chinese phone numbers with regular expressions: mobile, fixed-line or other, and a
 * mobile number's carrier by its prefix. Input is normalised first: mobileFormat strips "+86" or
 * one leading "0", and phoneFormat removes '-' through StringUtil. The static compiled patterns
 * are then matched against the normalised string. getType tries mobile before fixed-line, so a
 * string that matches both counts as mobile.
 */
package zc.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zc.android.utils.base.BaseConstans;

/**
 * 电话号码
 */
public class PhoneUtil {

	private static String chinaMobileRegex = "^((13[4-9])|(147)|(15[0-2,7-9])|(18[2-3,7-8]))\\d{8}$";
	private static String chinaTelecomRegex = "^((133)|(153)|(18[0,1,9]))\\d{8}$";
	private static String chinaUnicomRegex = "^((13[0-2])|(145)|(15[5-6])|(18[5-6]))\\d{8}$";
	/**
	 * An optional 0, then 1, then one of 3, 4, 5 or 8, then nine digits; for example
	 * "13812345678".
	 */
	private static String mobile = "^((0?1)([3458]))\\d{9}$"; // 除去86后的格式
	/**
	 * An optional area code (010, 02x, or 0 followed by three digits) and then 6 to 8 digits;
	 * phoneArea is the same but requires the area code.
	 */
	private static String phone = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$"; // 电话
	private static String phoneArea = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$"; // 电话区号

	private static Pattern chinaMobilePattern = Pattern.compile(chinaMobileRegex);
	private static Pattern chinaUnicomPattern = Pattern.compile(chinaUnicomRegex);
	private static Pattern chinaTelecomPattern = Pattern.compile(chinaTelecomRegex);
	private static Pattern mobilePattern = Pattern.compile(mobile);
	private static Pattern phonePattern = Pattern.compile(phone);
	private static Pattern phoneAreaPattern = Pattern.compile(phoneArea);

	private PhoneUtil() {
	};

	/**
	 * 获取手机号的运营商名称，无法识别时为空
	 * 
	 * @param number
	 *            手机号码
	 * @return
	 */
	public static String getMobileArea(String number) {
		return getMobileName(number);
	}

	public static int getType(String number) {
		if (isMobileNumber(number)) {
			return BaseConstans.NUMBER_MOBILE;
		}
		if (isPhoneNumber(number)) {
			return BaseConstans.NUMBER_PHONE;
		}
		// Everything else, including null and empty input, counts as a service number.
		return BaseConstans.NUMBER_SERVICE;
	}

	/**
	 * 根据电话号码返回号码段类型
	 * 
	 * @param number
	 * @return
	 */
	public static String getMobileName(String number) {
		int i = getMobileNumberPatt(number);
		if (i == 1) {
			return "移动";
		} else if (i == 2) {
			return "联通";
		} else if (i == 3) {
			return "电信";
		}
		return "";
	}

	/**
	 * 判断手机号的运营商信息
	 * 
	 * @param number
	 * @return （1：移动；2：联通；3：电信；0：非手机号）
	 */
	public static int getMobileNumberPatt(String number) {
		if (!isMobileNumber(number)) {
			return 0;
		}
		// The carrier patterns run on the mobileFormat output, as isMobileNumber does, so "+86"
		// and a leading "0" are dropped first.
		number = mobileFormat(number);
		// Checked in the order mobile, unicom, telecom. A number can pass isMobileNumber and still
		// match no carrier, for example "14012345678", which gives 0.
		if (chinaMobilePattern.matcher(number).matches()) {
			return 1;
		} else {
			if (chinaUnicomPattern.matcher(number).matches()) {
				return 2;
			} else {
				if (chinaTelecomPattern.matcher(number).matches()) {
					return 3;
				} else {
					return 0;
				}
			}
		}
	}

	/*
	 * 将字符串用正则表达式验证是否为手机号码
	 * 
	 * @param number 电话号码
	 * 
	 * @return true:是，false:不是
	 */
	public static boolean isMobileNumber(String number) {
		if (StringUtil.isEmpty(number)) {
			return false;
		}
		return mobilePattern.matcher(mobileFormat(number)).matches();
	}

	/*
	 * 将字符串用正则表达式验证是否为固定话号码
	 * 
	 * @param number 电话号码
	 * 
	 * @return true:是，false:不是
	 */
	public static boolean isPhoneNumber(String number) {
		if (StringUtil.isEmpty(number)) {
			return false;
		}
		return phonePattern.matcher(phoneFormat(number)).matches();
	}

	/**
	 * 获取电话区号
	 * 
	 * @param number
	 *            电话号码
	 * @return 电话区号
	 */
	public static String getPhoneArea(String number) {
		if (StringUtil.isEmpty(number)) {
			return number;
		}
		// Matched against the raw input, not the phoneFormat result, so a number containing '-'
		// fails. Because the pattern is anchored, find must match the whole string; "01012345678"
		// gives group(1) = "010". No match returns null, while empty input is returned as it is.
		Matcher m = phoneAreaPattern.matcher(number);
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}

	public static String mobileFormat(String src) {
		if (StringUtil.isEmpty(src)) {
			return src;
		}
		// Only one prefix is removed, and those branches return before trimSpace: "+8613812345678"
		// and "013812345678" both become "13812345678".
		if (src.startsWith("+86")) {
			return src.substring(3, src.length());
		}
		if (src.startsWith("0")) {
			return src.substring(1, src.length());
		}
		return StringUtil.trimSpace(src);
	}

	public static String phoneFormat(String src) {
		if (StringUtil.isEmpty(src)) {
			return src;
		}
		// Dashes are removed before StringUtil.trimSpace is applied, so "010-12345678" reaches the
		// pattern as "01012345678".
		return StringUtil.trimSpace(StringUtil.delChar(src, '-'));
	}
}
