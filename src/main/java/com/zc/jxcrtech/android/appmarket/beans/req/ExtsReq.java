/*
 * Log request that adds an explanation text and an extra-info string to BaseReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * 日志扩展信息
 */
public class ExtsReq extends BaseReq {
	private String explains;
	private String exts;

	public void setExplains(String explains) {
		this.explains = explains;
	}

	public void setExts(String exts) {
		this.exts = exts;
	}

}
