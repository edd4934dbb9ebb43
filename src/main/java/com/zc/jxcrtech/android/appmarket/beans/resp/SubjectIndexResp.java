/*
 * Response carrying a list of SubjectDataBean in data; SubjectDetailResp holds a single
 * SubjectDataBean alongside its app list.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.SubjectDataBean;

import java.io.Serializable;
import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class SubjectIndexResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = 252561636217957035L;
	private ArrayList<SubjectDataBean> data;

	public ArrayList<SubjectDataBean> getData() {
		return data;
	}

	public void setData(ArrayList<SubjectDataBean> data) {
		this.data = data;
	}
	
	
}
