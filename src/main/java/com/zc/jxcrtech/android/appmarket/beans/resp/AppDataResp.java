/*
 * Response that extends UplogResp, so it also carries iScore, and adds a single AppInfoVO in data
 * and a list of AppInfoVO in apps.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDataResp extends UplogResp implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	// 用于应用推荐
	private AppInfoVO data;
	
	 public AppInfoVO getData() {
		return data;
	}
	public void setData(AppInfoVO data) {
		this.data = data;
	}
	/**
	 * 用于首页编辑推荐
	 */
	private ArrayList<AppInfoVO> apps;
	public ArrayList<AppInfoVO> getApps() {
		return apps;
	}
	public void setApps(ArrayList<AppInfoVO> apps) {
		this.apps = apps;
	}
	
}
