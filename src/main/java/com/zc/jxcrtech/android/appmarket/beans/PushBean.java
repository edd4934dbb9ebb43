package com.zc.jxcrtech.android.appmarket.beans;

/**
 * 自定义消息实体
 */
public class PushBean {

	/** msgTemplet 模版：
	 * 1.普通图标，
	 * 2.图文并茂，
	 * 3.长图展示，
	 * 4.多图展示，
	 * 5.大图尺寸1，
	 * 6.大图尺寸2，
	 *       
	 */
	public int msgTemplet;
	
	/*type消息类型介绍：-1,不识别；
	 0,点击默认打开应用商店
	 1,点击应用简介
	 2,点击应用评论
	 3,点击专题列表
	 4,点击应用升级
	 5,点击WebView 
	 6,跳转AppList
	 7,跳转版本号-本地
	 8,跳转版本号-服务
	 9,跳转启动文件*/
	
	public int type = -1;
	
//	消息标记,适用于消息自定义排列顺序
	public String sign;
	
	/**
	 * Fields are public and read directly; there are no accessors.
	 */
	public String msgTitle;
	
	public String msgContent;
	
	public String msgLogo;
	
	public String msgData;
	
	public String local;
}
