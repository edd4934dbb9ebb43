/*
 * Response whose url is the points mall page that CreditActivity loads.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 兑吧积分商城
 */
public class DuibaBean extends BaseResp {
	/** 商城地址 */
	private String url;

	public String getUrl() {
		return url;
	}

}
