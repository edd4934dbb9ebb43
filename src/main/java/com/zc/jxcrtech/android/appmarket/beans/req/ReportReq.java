/*
 * App report request holding name, version, package, store source, description, reporter contact
 * and the APK's MD5. The ReportResp answer says whether the APK must be uploaded afterwards.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * 举报应用
 */
public class ReportReq extends BaseReq {
	private String appname;
	private String version;
	private String packege;
	/** 应用来源(商店名) */
	private String source;
	private int dataSource;
	private String content;
	/** 举报人联系方式 */
	private String complainantname;
	/** APK的MD5 */
	private String file_encrypt;

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPackege(String packege) {
		this.packege = packege;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * dataSource is an int code, unlike source, which holds a store name.
	 */
	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setComplainantname(String complainantname) {
		this.complainantname = complainantname;
	}

	public void setFile_encrypt(String file_encrypt) {
		this.file_encrypt = file_encrypt;
	}

}
