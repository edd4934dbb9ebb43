/*
 * Version check answer. isExist 1 means a newer build exists, described by its version, size text,
 * release notes and download URL.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 版本检测结果
 */
public class VersionCheckResp extends BaseResp {
	/** 1:有新版本 */
	private int isExist;
	private String version;
	private String filesize;
	private String introduction;
	private String appurl;

	public int getIsExist() {
		return isExist;
	}

	public String getVersion() {
		return version;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getAppurl() {
		return appurl;
	}

}
