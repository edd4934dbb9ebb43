package com.zc.jxcrtech.android.appmarket.constans;

/**
 * App市场常量
 */
public class MarketConstans {
	/** 默认条目数量 */
	public static final int DEFAULT_MUCH = 20;

	/** 用户对象 */
	public static final String USERBEAN = "userBean";

	/** 状态栏是否显示，全局控制 */
	public static final boolean STATUS_BAR = true;

	/** 导航栏是否显示，全局控制 */
	public static final boolean NAVIGATION_BAR = false;

	/** 首页列表成功接受广播action */
	public static final String RECEIVER_HOME = "com.zc.jxcrtech.android.appmarket.home";

	/** 游戏列表成功接受广播action */
	public static final String RECEIVER_GAME = "com.zc.jxcrtech.android.appmarket.game";

	/** 榜单列表新鲜出炉接受广播action */
	public static final String RECEIVER_FOCUSLIST_NEST = "com.zc.jxcrtech.android.appmarket.focuslist_nest";

	/** 榜单列表腾飞升起接受广播action */
	public static final String RECEIVER_FOCUSLIST_SOAR = "com.zc.jxcrtech.android.appmarket.focuslist_soar";

	/** 榜单列表急速下载接受广播action */
	public static final String RECEIVER_FOCUSLIST_DOWN = "com.zc.jxcrtech.android.appmarket.focuslist_down";

	/** 榜单列表所有列表接受广播action */
	public static final String RECEIVER_FOCUSLIST = "com.zc.jxcrtech.android.appmarket.focuslist";

	/** 正在下载接受广播action */
	public static final String RECEIVER_DOWNING = "com.zc.jxcrtech.android.appmarket.downing";

	/** 下载完成接受广播action */
	public static final String RECEIVER_DOWN_FINISH = "com.zc.jxcrtech.android.appmarket.down_finish";

	/** 下载忽略接受广播action */
	public static final String RECEIVER_IGNORE = "com.zc.jxcrtech.android.appmarket.ignore";

	/** 启动application内定义的广播 */
	public static final String RECEIVER_APPLICATION = "com.zc.jxcrtech.android.appmarket.application";

	/** 下载数量变化的广播 */
	public static final String RECEIVER_DOWNNUM_CHANGE = "com.zc.jxcrtech.android.appmarket.downnum.change";

	/** 欢迎页的图片 */
	public static final String WELCOME_PIC = "welcome_pic";

	/** 欢迎页的图片地址 */
	public static final String WELCOME_PICNAME = "welcome_picname";

	/** 下载忽略数量变化的广播 */
	public static final String RECEIVER_IGNORE_NUM = "com.zc.jxcrtech.android.appmarket.ignore_num";

	/** 添加评论接受广播action */
	public static final String RECEIVER_COMMENT_ADD = "com.zc.jxcrtech.android.appmarket.comment_add";

	/** 网页安装完成广播action */
	public static final String RECEIVER_WEB_INSTALL_FINISH = "com.zc.jxcrtech.android.appmarket.web_install_finish";

	/** 退出广告的app对象 */
	public static final String APP_EXIT_BEAN = "app_exit_bean";

	/** 退出广告的图片 */
	public static final String APP_EXIT_IMG = "app_exit_img";

	/** wifi下载选项 */
	public static final String SETTING_WIFI_DOWN = "setting_wifi_down";

	/** 更新应用提醒 */
	public static final String SETTING_UPAPP_REM = "setting_upapp_rem";

	/** 确定应用兼容 */
	public static final String DOWN_DIALOG_QX = "down_dialog_qx";

	/** 不再提醒该应用 */
	public static final String DOWN_DIALOG_JF = "down_dialog_jf";

	/** 禁止实例化 */
	private MarketConstans() {
	}
}
