/*
 * Account response pairing a UserBean in data with separate string fields for three head sizes, an
 * email and a boxed status; every accessor reads or writes its field directly.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.UserBean;

import zc.android.utils.base.BaseResp;

public class AccountResp extends BaseResp {

	private UserBean data;
	private String headSmall;
	private String headLarge;
	private String headMedium;
	private String email;
	/**
	 * Boxed Integer, so a missing status is null, and unboxing it into an int would throw
	 * NullPointerException.
	 */
	private Integer status;

	public UserBean getData() {
		return data;
	}

	public void setData(UserBean data) {
		this.data = data;
	}

	public String getHeadSmall() {
		return headSmall;
	}

	public void setHeadSmall(String headSmall) {
		this.headSmall = headSmall;
	}

	public String getHeadLarge() {
		return headLarge;
	}

	public void setHeadLarge(String headLarge) {
		this.headLarge = headLarge;
	}

	public String getHeadMedium() {
		return headMedium;
	}

	public void setHeadMedium(String headMedium) {
		this.headMedium = headMedium;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
