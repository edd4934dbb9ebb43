/*
 * Response carrying a list of MoldData2Bean in data, returned and replaced by reference through
 * its accessors with no copying.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.MoldData2Bean;

import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class MoldDataResp extends BaseResp {
	
	private ArrayList<MoldData2Bean> data;

	public ArrayList<MoldData2Bean> getData() {
		return data;
	}

	public void setData(ArrayList<MoldData2Bean> data) {
		this.data = data;
	}
}
