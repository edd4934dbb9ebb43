/*
 * Serializable ad record read through getters. showType decides how showWay is read: as a web
 * address for type 1, and as an app or topic id otherwise.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.io.Serializable;

/**
 * 广告实体
 */
public class ADBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 展示类型 1:网页 2:应用详情 3:专题 */
	private int showType;
	/** 类型1为网址，否则为应用或专题的id */
	private String showWay;
	private String sign;
	private String local;
	private String packege;
	/** 广告图片 */
	private String picture;

	public int getShowType() {
		return showType;
	}

	public String getShowWay() {
		return showWay;
	}

	public String getSign() {
		return sign;
	}

	public String getLocal() {
		return local;
	}

	public String getPackege() {
		return packege;
	}

	public String getPicture() {
		return picture;
	}

}
