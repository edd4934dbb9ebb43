/*
 * Base request that adds one numeric sid, inherited by several request types.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * id参数
 */
public class SidReq extends BaseReq {
	/** 应用、专题或评论的id */
	private int sid;

	public void setSid(int sid) {
		this.sid = sid;
	}

}
