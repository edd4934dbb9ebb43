/*
 * Serializable category group with a title, an icon and its list of subcategories, each one a
 * MoldDataBean.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 分类组，含子分类
 */
public class MoldData2Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String ico;
	private List<MoldDataBean> molds;

	public String getTitle() {
		return title;
	}

	public String getIco() {
		return ico;
	}

	public List<MoldDataBean> getMolds() {
		return molds;
	}

}
