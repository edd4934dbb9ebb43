/*
 * One early-access home section: its app list plus a total count.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.util.ArrayList;

/**
 * 尝鲜首页的一个栏目
 */
public class JustDataBean {
	private ArrayList<AppInfoVO> apps;
	private int total;

	public ArrayList<AppInfoVO> getApps() {
		return apps;
	}

	public int getTotal() {
		return total;
	}

}
