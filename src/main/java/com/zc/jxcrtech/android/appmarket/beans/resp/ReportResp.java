/*
 * Report outcome, with a result code in data and an isUpload flag that asks for the APK.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 举报结果
 */
public class ReportResp extends BaseResp {
	/** 0:举报成功 1:已举报过 2:失败 */
	private int data;
	/** 0:需上传APK */
	private int isUpload;

	public int getData() {
		return data;
	}

	public int getIsUpload() {
		return isUpload;
	}

}
