/*
 * Write-only record of one installed app's package, version name and version code, filled through
 * setters for the upgrade check.
 */
package com.zc.jxcrtech.android.appmarket.beans;

/**
 * 已安装应用，用于检测升级
 */
public class DeteBean {
	private String packege;
	private String version;
	private int versionCode;

	public void setPackege(String packege) {
		this.packege = packege;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
