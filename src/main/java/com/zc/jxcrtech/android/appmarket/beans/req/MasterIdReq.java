/*
 * Paged app list request for one parent category id.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 分类应用列表
 */
public class MasterIdReq extends PageReq {
	/** 父分类id */
	private int masterId;

	public void setMasterId(int masterId) {
		this.masterId = masterId;
	}

}
