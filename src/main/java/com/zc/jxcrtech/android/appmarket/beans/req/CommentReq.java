/*
 * Extends SidReq with two comment fields, a text body and an integer quality value, each stored
 * and returned without checks.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

public class CommentReq extends SidReq {
	private String commContext;
	/**
	 * Primitive int, so an unset quality reads as 0.
	 */
	private int commQuality;
	
	public String getCommContext() {
		return commContext;
	}

	public void setCommContext(String commContext) {
		this.commContext = commContext;
	}

	public int getCommQuality() {
		return commQuality;
	}

	public void setCommQuality(int commQuality) {
		this.commQuality = commQuality;
	}

}
