/*
 * Request for an app's download address. It adds package, version name and code, a status and a
 * source number to the sid from SidReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 获取应用下载地址
 */
public class AppUrlReq extends SidReq {
	private String version;
	private String packege;
	private int status;
	private int source;
	private int versionCode;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPackege(String packege) {
		this.packege = packege;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
