/*
 * Device registration sent at startup: push client id, app and system versions, model, phone
 * number and screen size.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import zc.android.utils.base.BaseReq;

/**
 * 启动时登记设备
 */
public class LoginReq extends BaseReq {
	/** 推送cid */
	private String clientId;
	private String versionCode;
	private String systemVersion;
	private String model;
	private String mobile;
	/** 屏幕高 */
	private String height;
	/** 屏幕宽 */
	private String weight;

	/**
	 * Every field is a String, so numeric values such as screen size must be turned into text
	 * before they are set.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
