/*
 * Request with one boxed Integer source, so an unset value stays null rather than 0.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

public class SourceReq extends BaseReq {
	private Integer source;

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

}
