/*
 * Paged search request that adds the keyword to PageReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 搜索关键字
 */
public class KeyReq extends PageReq {
	private String key;

	public void setKey(String key) {
		this.key = key;
	}

}
