/*
 * Extends AppsDataResp, keeping its AppInfoVO list in data, and adds a list of string keys and a
 * list of SearchHintBean in searchs.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.SearchHintBean;

import java.util.List;

public class SearchHotResp extends AppsDataResp {
	private static final long serialVersionUID = -8823342698939169914L;
	private List<String> keys;
	private List<SearchHintBean> searchs;

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public List<SearchHintBean> getSearchs() {
		return searchs;
	}

	public void setSearchs(List<SearchHintBean> searchs) {
		this.searchs = searchs;
	}

	/**
	 * Static accessor that returns this class's own serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
