/*
 * Response with a list of ReportBean in data, read and replaced by reference through its getter
 * and setter.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.ReportBean;

import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class ShopNameResp extends BaseResp {
	
	private ArrayList<ReportBean> data;

	public ArrayList<ReportBean> getData() {
		return data;
	}

	public void setData(ArrayList<ReportBean> data) {
		this.data = data;
	}

}
