/*
 * Detail request for an app or topic. It adds sign, local and package strings to the sid from
 * SidReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 应用详情或专题详情
 */
public class PackegeReq extends SidReq {
	private String sign;
	private String local;
	private String packege;

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setPackege(String packege) {
		this.packege = packege;
	}

}
