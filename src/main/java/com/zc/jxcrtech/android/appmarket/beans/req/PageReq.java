/*
 * Paging fields shared by list requests: a start offset and a page size, on top of SidReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 分页参数
 */
public class PageReq extends SidReq {
	/** 起始条数 */
	private int start;
	/** 每页条数 */
	private int much;

	public void setStart(int start) {
		this.start = start;
	}

	public void setMuch(int much) {
		this.much = much;
	}

}
