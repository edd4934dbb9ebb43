/*
 * Response carrying a list of ReportBean in data; ShopNameResp has the same shape with the same
 * element type.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.ReportBean;

import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class ReportListResp extends BaseResp {
	
	
	private ArrayList<ReportBean> data;

	
	public ArrayList<ReportBean> getData() {
		return data;
	}


	public void setData(ArrayList<ReportBean> data) {
		this.data = data;
	}

}
