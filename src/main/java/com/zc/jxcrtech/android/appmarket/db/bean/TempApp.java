/*
 * Stores in the tempapp table a record per app with its package, app id, type, open time, date and
 * an upload flag.
 */
package com.zc.jxcrtech.android.appmarket.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 临时应用Bean
 * */
@Table(name = "tempapp")
public class TempApp {
	private int id; // 主键
	/**
	 * 包名
	 * */
	@Column(column = "packagename")
	public String packege;

	/** 应用id */
	@Column(column = "appid")
	public int app_id;

	/** 类型 */
	@Column(column = "type")
	public int type = -1;

	/** 打开的时间*/
	@Column(column = "opentime")
	public long opentime;

	/** 日期 */
	@Column(column = "date")
	public long date;

	/** 是否已经上传 */
	@Column(column = "isupload")
	public boolean isupload = false;

	/**
	 * Records match by package name alone, so app id, times, type and upload flag are ignored; the
	 * argument must be a TempApp and packege must be set.
	 */
	@Override
	public boolean equals(Object o) {
		TempApp app = (TempApp) o;
		if (packege.equals(app.packege)) {
			return true;
		} else {
			return false;
		}
	}
}
