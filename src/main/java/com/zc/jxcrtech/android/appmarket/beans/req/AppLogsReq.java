/*
 * Request holding a list of TempApp records in the field logs, which getArrays and setArrays read
 * and replace directly.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;

import java.util.List;

import zc.android.utils.base.BaseReq;

public class AppLogsReq extends BaseReq {
	private List<TempApp> logs;

	public List<TempApp> getArrays() {
		return logs;
	}

	public void setArrays(List<TempApp> logs) {
		this.logs = logs;
	}
	
}
