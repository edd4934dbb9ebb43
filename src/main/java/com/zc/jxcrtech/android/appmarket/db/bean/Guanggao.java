/*
 * Persists, in the guanggao table, a click counter for each ad, keyed by a string ad id.
 */
package com.zc.jxcrtech.android.appmarket.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 广告Bean
 * */
@Table(name = "guanggao")
public class Guanggao {
	private int id; // 主键
	/** 广告id */
	@Column(column = "guanggaoid")
	public String guanggaoid;

	/** 点击次数 */
	@Column(column = "clicknum")
	public int clicknum;
}
