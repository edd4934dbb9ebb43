/*
 * Response whose data string is the app download address.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 应用下载地址
 */
public class AppUrlResp extends BaseResp {
	private String data;

	public String getData() {
		return data;
	}

}
