/*
 * Persists, in the mokuai table, a click counter for each module, keyed by an integer module id.
 */
package com.zc.jxcrtech.android.appmarket.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 模块Bean
 * */
@Table(name = "mokuai")
public class Mokuai {
	private int id; // 主键
	/** 模块id */
	@Column(column = "mokuaiid")
	public int mokuaiid;

	/** 点击次数 */
	@Column(column = "clicknum")
	public int clicknum;
}
