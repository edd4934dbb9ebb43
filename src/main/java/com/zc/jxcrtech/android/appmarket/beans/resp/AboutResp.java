/*
 * Response whose single data string holds the about text.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 关于
 */
public class AboutResp extends BaseResp {
	private String data;

	public String getData() {
		return data;
	}

}
