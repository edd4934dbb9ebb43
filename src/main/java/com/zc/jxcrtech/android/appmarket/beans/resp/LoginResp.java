/*
 * Startup registration result that extends UplogResp with an encryption key, a lock flag, a person
 * id, a splash image and an exit ad.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.ADBean;

/**
 * 启动登记结果，积分在UplogResp
 */
public class LoginResp extends UplogResp {
	/** 参数加密密钥 */
	private String enkey;
	/** 为1时加密请求参数 */
	private Integer isLock;
	private Integer personId;
	/** 启动页图片 */
	private String picture;
	/** 退出广告 */
	private ADBean exitAds;

	public String getEnkey() {
		return enkey;
	}

	/**
	 * This is a boxed Integer, so it can be null; unboxing it to compare with 1 throws when the
	 * field is absent.
	 */
	public Integer getIsLock() {
		return isLock;
	}

	public Integer getPersonId() {
		return personId;
	}

	public String getPicture() {
		return picture;
	}

	public ADBean getExitAds() {
		return exitAds;
	}

}
