package com.zc.jxcrtech.android.appmarket.constans;

/**
 * 颜色常量
 */
public class ColorConstans {

	/** 透明 */
	public static final int TRANSPARENT = 00000000;

	/** 白色 */
	public static final int WHITE = 0xffffffff;

	/** actionbar颜色 */
	public static final int ACTIONBAR = 0xff0099ff;
	
	/** actionbar颜色 */
	public static final int ACTIONBAR_BLACK = 0xff333333;

	/** web actionbar颜色 */
	public static final int WEB_ACTIONBAR = 0xfff84c4c;

	/** 未下载按钮的颜色 */
	public static final int CLICK_DOWN_NOT = 0xff2ba3ff;

	/** 正在下载按钮的颜色 */
	public static final int CLICK_DOWN_ING = 0xff33cc00;

	/** 已安装按钮的颜色 */
	public static final int CLICK_DOWN_INSTALLED = 0xffffa922;

	/** 暂停按钮的颜色 */
	public static final int CLICK_DOWN_PAUSE = 0xffff6600;

	/** 灰色-9 */
	public static final int GRAY_9 = 0xff999999;

	/** 榜单列表的状态 */
	// 新鲜出炉
	public static final int FOCUSLIST_NEST = 0xff8a49c1;

	// 腾飞升起
	public static final int FOCUSLIST_SOAR = 0xffff8701;

	// 急速下载
	public static final int FOCUSLIST_DOWN = 0xff0d97a6;
}
