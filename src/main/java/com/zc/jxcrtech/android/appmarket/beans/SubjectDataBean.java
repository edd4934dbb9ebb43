/*
 * Read-only topic record: a style number, #RRGGBB colour strings, title, text, a header image and
 * a list of carousel ads.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.util.ArrayList;

/**
 * 专题
 */
public class SubjectDataBean {
	private int id;
	private String ico;
	/** 专题样式 */
	private int model;
	/** 背景颜色 #RRGGBB */
	private String bgColor;
	/** 文字颜色 #RRGGBB */
	private String txtColor;
	private String title;
	private String content;
	/** 专题头图地址 */
	private String images;
	/** 轮播广告 */
	private ArrayList<ADBean> ads;

	public int getId() {
		return id;
	}

	public String getIco() {
		return ico;
	}

	public int getModel() {
		return model;
	}

	/**
	 * Stored as text such as "#FF8800", so it has to be parsed, for example with Color.parseColor,
	 * before use.
	 */
	public String getBgColor() {
		return bgColor;
	}

	public String getTxtColor() {
		return txtColor;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImages() {
		return images;
	}

	public ArrayList<ADBean> getAds() {
		return ads;
	}

}
