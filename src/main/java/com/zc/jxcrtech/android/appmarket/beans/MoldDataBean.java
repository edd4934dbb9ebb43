/*
 * Serializable subcategory holding its own id, its parent group's id and a title.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.io.Serializable;

/**
 * 子分类
 */
public class MoldDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/** 所属分类id(masterId) */
	private int parentId;
	private String title;

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getTitle() {
		return title;
	}

}
