/*
 * Asks the server whether a newer app version exists, sending the current version code and a type.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * 版本检测
 */
public class VersionCheckReq extends BaseReq {
	private String versionCode;
	/** "1"为静默升级 */
	private String type;

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setType(String type) {
		this.type = type;
	}

}
