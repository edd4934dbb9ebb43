/*
 * Request body carrying a list of DeteBean entries; the list reference is stored and returned
 * exactly as given, with no copying.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import com.zc.jxcrtech.android.appmarket.beans.DeteBean;

import java.util.ArrayList;

import zc.android.utils.base.BaseReq;

public class AppDeteReq extends BaseReq {
	// 上传的数据
	private ArrayList<DeteBean> arrays;

	public ArrayList<DeteBean> getArrays() {
		return arrays;
	}

	public void setArrays(ArrayList<DeteBean> arrays) {
		this.arrays = arrays;
	}

}
