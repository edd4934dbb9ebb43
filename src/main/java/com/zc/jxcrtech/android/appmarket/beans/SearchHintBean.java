/*
 * App id and name shown as a search box suggestion.
 */
package com.zc.jxcrtech.android.appmarket.beans;

/**
 * 搜索框提示的应用
 */
public class SearchHintBean {
	private int id;
	private String appname;

	public int getId() {
		return id;
	}

	public String getAppname() {
		return appname;
	}

}
