/*
 * Formats and parses dates with SimpleDateFormat, using "yyyy-MM-dd HH:mm:ss" whenever the pattern
 * is null or empty, and turns times into short Chinese labels. The String and long overloads of
 * getDateTips convert their input to a Date and delegate to the Date overload, which relies on
 * getDiffer's rounded-up day count. getSurplusTime splits the time left until a deadline into
 * days, hours, minutes and seconds. Each call builds a new SimpleDateFormat, so no formatter
 * instance is shared between threads.
 */
package zc.android.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {
	public static final String DATE_MSG = "yyyy/MM/dd HH:mm";
	public static final String DATE_DAY = "yyyy-MM-dd";
	public static final String DATE_MIN = "yyyy-MM-dd HH:mm";
	public static final String DATE_MON = "yyyy-MM";
	public static final String DATE_SEC = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_DEFAULT = DATE_SEC; // 默认

	/**
	 * 根据时间获取格式
	 * 
	 * @param date
	 *            时间戳
	 * @param pattern
	 *            时间格式
	 * @return 字符串日期
	 */
	public static final String getStrDate(Long date, String pattern) {
		// The Long is unboxed, so a null date throws NullPointerException.
		return getDateFormat(pattern).format(new Date(date));
	}

	/**
	 * 根据传入字符串获取时间格式
	 * 
	 * @param parttern
	 * @return
	 */
	public static final SimpleDateFormat getDateFormat(String parttern) {
		if (StringUtil.isEmpty(parttern)) {
			return new SimpleDateFormat(DATE_DEFAULT);
		} else {
			return new SimpleDateFormat(parttern);
		}
	}

	/**
	 * 返回当前日期格式的默认值
	 * 
	 * @return
	 */
	public static final String getNow() {
		return format(new Date(), null);
	}

	/**
	 * 获取格式化日期格式
	 * 
	 * @param date
	 *            日期
	 * @param pattern
	 *            时间格式： yyyy-MM-dd hh:mm:ss
	 * @return 字符串时间
	 */
	public static final String format(Date date, String pattern) {
		SimpleDateFormat sdf = getDateFormat(pattern);
		if (sdf == null) {
			return null;
		}
		return sdf.format(date);
	}

	/**
	 * 转化并返回
	 * 
	 * @param str
	 *            时间字符串
	 * @param pattern
	 *            时间格式： yyyy-MM-dd hh:mm:ss
	 * @return
	 * @throws ParseException
	 */
	public static final Date format(String str, String pattern)
			throws ParseException {
		SimpleDateFormat sdf = getDateFormat(pattern);
		if (sdf == null) {
			return null;
		}
		return sdf.parse(str);
	}

	/**
	 * 两个时间之间的天数
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getDiffer(Date date1, Date date2) {
		long quot = 0;
		quot = date1.getTime() - date2.getTime();
		// Takes the absolute difference, so argument order does not matter.
		quot = quot < 0 ? (-1 * quot) : quot;
		long r = DateUtils.DAY_IN_MILLIS;
		// Rounds up to whole days: 25 hours gives 1 + 1 = 2, exactly 48 hours gives 2, and 0 gives
		// 0.
		quot = quot / r + ((quot % r == 0) ? 0 : 1);
		return quot;
	}

	/**
	 * 判断时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateTips(Date date) {
		if (date == null) {
			return null;
		}
		String tip = null;
		Date now = new Date();
		// Compares whole-hour buckets since the epoch. 10:59 to 13:00 is 13 - 10 = 3, so it counts
		// as "刚刚". A future date gives a negative difference and also counts as "刚刚".
		long current = now.getTime() / DateUtils.HOUR_IN_MILLIS;
		long last = date.getTime() / DateUtils.HOUR_IN_MILLIS;
		if (current - last <= 3) {
			tip = "刚刚";
		} else {
			// This is elapsed time rounded up, not calendar days: 5 hours ago gives 1 (今天) and 30
			// hours ago gives 2 (昨天), whatever the dates.
			long days = getDiffer(now, date);
			if (days <= 1) {
				tip = "今天";
			} else if (days == 2) {
				tip = "昨天";
			} else if (days == 3) {
				tip = "前天";
			} else {
				tip = DateUtil.format(date, "MM/dd");
			}
		}
		return tip;
	}

	/**
	 * 根据时间字符串判断时间快慢
	 * 
	 * @param strDate
	 *            String
	 * @return String
	 */
	public static String getDateTips(String strDate) {
		try {
			if (StringUtil.isEmpty(strDate)) {
				return null;
			}
			// Always parsed with DATE_DEFAULT; a string in any other format throws ParseException,
			// and the method returns null.
			Date date = format(strDate, DATE_DEFAULT);
			if (date != null) {
				return getDateTips(date);
			}
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * 根据时间戳判断时间快慢
	 * 
	 * @param time
	 *            long
	 * @return String
	 */
	public static String getDateTips(long time) {
		try {
			return getDateTips(new Date(time));
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 获取剩余时间
	 * 
	 * @param endTime
	 *            结束的时间戳
	 * @return
	 */
	public static String getSurplusTime(long endTime) {
		Date endDate = new Date(endTime);
		Date nowDate = new Date();
		long s = endDate.getTime() - nowDate.getTime();
		// A deadline equal to now gives s = 0 and falls through to "0秒".
		if (s < 0) {
			return "已结束";
		} else {
			// Example: s = 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, so the result
			// is "1天1小时1分1秒".
			long day = s / (60 * 60 * 1000 * 24);
			s -= day * 60 * 60 * 1000 * 24;
			long hours = s / (60 * 60 * 1000);
			s -= hours * 60 * 60 * 1000;
			long minites = s / (60 * 1000);
			s -= minites * 60 * 1000;
			long seconds = s / 1000;

			// Only leading zero units are dropped: with days > 0, a zero hour still shows as
			// "0小时".
			if (day > 0) {
				return day + "天" + hours + "小时" + minites + "分" + seconds + "秒";
			} else if (hours > 0) {
				return hours + "小时" + minites + "分" + seconds + "秒";
			} else if (minites > 0) {
				return minites + "分" + seconds + "秒";
			} else {
				return seconds + "秒";
			}
		}
	}

}
