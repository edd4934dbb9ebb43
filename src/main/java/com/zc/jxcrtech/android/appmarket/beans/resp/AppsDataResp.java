/*
 * Response carrying a list of AppInfoVO in data; SearchHotResp extends it, so changes to this
 * field or its accessors reach that class too.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;

import java.io.Serializable;
import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

/**
 * 
 * 用于应用信息的返回
 * 
 */
public class AppsDataResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -3706711257079598866L;
	// 用于全部应用界面
	private ArrayList<AppInfoVO> data;

	public ArrayList<AppInfoVO> getData() {
		return data;
	}

	public void setData(ArrayList<AppInfoVO> data) {
		this.data = data;
	}

}
