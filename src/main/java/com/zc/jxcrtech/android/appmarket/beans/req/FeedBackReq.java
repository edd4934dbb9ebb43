/*
 * Feedback request with two plain string fields, content and liaison, set and read through
 * accessors with no validation; either may stay null.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

public class FeedBackReq extends BaseReq {

	private String content;
	private String liaison;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLiaison() {
		return liaison;
	}

	public void setLiaison(String liaison) {
		this.liaison = liaison;
	}

}
