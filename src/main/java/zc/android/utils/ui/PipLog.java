/*
 * Sends messages to Android Log at a level chosen by ZCLogTypeEnum, using that level's enum name
 * as the tag. logger maps the enum's type number to one of the print methods. Every method checks
 * the shared static isPrint flag, so setting it to false silences all output.
 */
package zc.android.utils.ui;

import android.util.Log;

import zc.android.utils.enums.ZCLogTypeEnum;

public class PipLog {
	
	public static boolean isPrint = true;
	
	public static void logger(Object msg) {
		// String concatenation turns a null msg into the text "null" instead of throwing.
		logger(msg + "", null);
	}
	
	public static void logger(String msg, ZCLogTypeEnum type) {
		if (!isPrint) {
			return;
		}
		
		// A null type falls back to verbose; branches compare type numbers, so the first level
		// whose number matches wins.
		int logType = type == null ? ZCLogTypeEnum.ZC_LOG_VERBOSE.getType() : type.getType();
		if (ZCLogTypeEnum.ZC_LOG_VERBOSE.getType() == logType) {
			printVerboseLog(msg);
		} else if (ZCLogTypeEnum.ZC_LOG_INFO.getType() == logType) {
			printInfoLog(msg);
		} else if (ZCLogTypeEnum.ZC_LOG_WARN.getType() == logType) {
			printWarnLog(msg);
		} else if (ZCLogTypeEnum.ZC_LOG_ERROR.getType() == logType) {
			printErrorLog(msg);
		} else if (ZCLogTypeEnum.ZC_LOG_DEBUG.getType() == logType) {
			printDebugLog(msg);
		} else {
			// A type number matching none of the five levels also logs as verbose.
			printVerboseLog(msg);
		}
	}

	/**
	 * 打印消息Log方法
	 * 
	 * @param msg
	 *            :需要打印的格式化字段信息
	 */
	public static void printVerboseLog(String msg) {
		if (isPrint) {
			Log.v(ZCLogTypeEnum.ZC_LOG_VERBOSE.getName(), msg);
		}
	}

	/**
	 * 打印INFO信息Log方法
	 * 
	 * @param msg
	 *            :需要打印的格式化字段信息
	 */
	public static void printInfoLog(String msg) {
		if (isPrint) {
			Log.i(ZCLogTypeEnum.ZC_LOG_INFO.getName(), msg);
		}
	}
	/**
	 * 打印警告信息Log方法
	 * 
	 * @param msg
	 *            :需要打印的格式化字段信息
	 */
	public static void printWarnLog(String msg) {
		if (isPrint) {
			Log.w(ZCLogTypeEnum.ZC_LOG_WARN.getName(), msg);
		}
	}
	/**
	 * 打印异常信息Log方法
	 * 
	 * @param msg
	 *            :需要打印的格式化字段信息
	 */
	public static void printErrorLog(String msg) {
		if (isPrint) {
			Log.e(ZCLogTypeEnum.ZC_LOG_ERROR.getName(), msg);
		}
	}
	
	/**
	 * 打印调试信息
	 * 
	 * @param msg
	 *            :需要打印的格式化字段信息
	 */
	public static void printDebugLog(String msg) {
		if (isPrint) {
			Log.d(ZCLogTypeEnum.ZC_LOG_DEBUG.getName(), msg);
		}
	}
	
	/**
	 * 以指定标签打印INFO信息
	 * 
	 * @param tag
	 *            :Log标签
	 * @param info
	 *            :需要打印的信息
	 */
	public static void i(String tag, String info) {
		// Uses the caller's own tag instead of an enum name.
		if (isPrint) {
			Log.i(tag, info);
		}
	}
}
