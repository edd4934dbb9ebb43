/*
 * Log levels from verbose (1) to error (5), each pairing a numeric type with a tag string.
 */
package zc.android.utils.enums;

/**
 * 日志类型，name 为日志TAG
 */
public enum ZCLogTypeEnum {

	ZC_LOG_VERBOSE(1, "ZC_VERBOSE"),
	ZC_LOG_DEBUG(2, "ZC_DEBUG"),
	ZC_LOG_INFO(3, "ZC_INFO"),
	ZC_LOG_WARN(4, "ZC_WARN"),
	ZC_LOG_ERROR(5, "ZC_ERROR");

	private int type;
	private String name;

	private ZCLogTypeEnum(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
