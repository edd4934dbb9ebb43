/*
 * Extends UplogResp, so it carries iScore, and adds a list of AppInfoVO in apps plus one
 * SubjectDataBean in data.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.SubjectDataBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectDetailResp extends UplogResp implements Serializable {
	private static final long serialVersionUID = -7367053044904296094L;
	/**
	 * Both fields start null and are independent; setting data leaves apps unchanged.
	 */
	private ArrayList<AppInfoVO> apps;

	public ArrayList<AppInfoVO> getApps() {
		return apps;
	}

	public void setApps(ArrayList<AppInfoVO> apps) {
		this.apps = apps;
	}
	
	private SubjectDataBean data;

	public SubjectDataBean getData() {
		return data;
	}

	public void setData(SubjectDataBean data) {
		this.data = data;
	}
	
}
