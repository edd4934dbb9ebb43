/*
 * One group entry with an int moldId, a name and an array of AppInfoVO; MustIndexResp holds a list
 * of these in its data field.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;

import java.io.Serializable;

import zc.android.utils.base.BaseResp;

public class MustDataResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = 607554161326907528L;
	private int moldId;
	private String name;
	/**
	 * The array is handed out by reference, so callers that change its elements change this
	 * object's contents.
	 */
	private AppInfoVO[] apps;
	public int getMoldId() {
		return moldId;
	}
	public void setMoldId(int moldId) {
		this.moldId = moldId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public AppInfoVO[] getApps() {
		return apps;
	}
	public void setApps(AppInfoVO[] apps) {
		this.apps = apps;
	}
	
	
	
}
