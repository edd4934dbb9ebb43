/*
 * Carries the page address to return to after a points mall login.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * 兑吧跳转，类名在HttpHandlerUtil中比对，勿改
 */
public class RedirectReq extends BaseReq {
	/** 跳转地址 */
	private String redirect;

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

}
