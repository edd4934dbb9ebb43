package com.zc.jxcrtech.android.appmarket.constans;

/**
 * App下载状态
 */
public class DownState {

	/** 未下载 */
	public static final int NOT = 0;

	/** 已安装 */
	public static final int INSTALLED = 1;

	/** 可升级 */
	public static final int UPDATED = 2;

	/** 正在下载 */
	public static final int DOWNLOADING = 3;

	/** 暂停下载 */
	public static final int PAUSE = 4;

	/** 等待下载 */
	public static final int WAIT = 5;

	/** 下载完成 */
	public static final int DONE = 6;

	/** 下载失败 */
	public static final int FAIL = 7;

	/** 取消下载 */
	public static final int CANCEL = 8;

	/** 忽略 */
	public static final int IGNORE = 9;
}
