/*
 * Response with three JustDataBean slots whose names end in 100, 101 and 102; each has its own
 * getter and setter, and any may be null if never set.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.JustDataBean;

import zc.android.utils.base.BaseResp;

public class JustIndexResp extends BaseResp {
	// 最时尚
	private JustDataBean data_100;
	// 最热点
	private JustDataBean data_101;
	// 更新榜
	private JustDataBean data_102;
	public JustDataBean getData_100() {
		return data_100;
	}
	public void setData_100(JustDataBean data_100) {
		this.data_100 = data_100;
	}
	public JustDataBean getData_101() {
		return data_101;
	}
	public void setData_101(JustDataBean data_101) {
		this.data_101 = data_101;
	}
	public JustDataBean getData_102() {
		return data_102;
	}
	public void setData_102(JustDataBean data_102) {
		this.data_102 = data_102;
	}
	
}
