/*
 * Maps one row of the xUtils allapp table: an app known by package name, with a source flag and a
 * safety state.
 */
package com.zc.jxcrtech.android.appmarket.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "allapp")
public class AllApp {
	private int id;
	@Column(column = "packagename")
	public String packageName;

	/**
	 * 来源 0：本地 1：云端
	 * */
	@Column(column = "source")
	public int source = 0;

	/**
	 * 状态 0：不安全 1：安全
	 * */
	@Column(column = "state")
	public int state = 1;

	/**
	 * Two records are equal when their package names match, whatever their id, source or state;
	 * the argument must be an AllApp and packageName must be set.
	 */
	@Override
	public boolean equals(Object o) {
		AllApp app = (AllApp) o;
		if (packageName.equals(app.packageName)) {
			return true;
		} else {
			return false;
		}
	}
}
