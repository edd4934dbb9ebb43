/*
 * Write-only account request built on SourceReq. Each call fills only the fields it needs, such as
 * number and password, a verification code, an email, an invite code or a full UserBean profile.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

import com.zc.jxcrtech.android.appmarket.beans.UserBean;

/**
 * 账号相关请求
 */
public class AccountReq extends SourceReq {
	private String accountNum;
	private String password;
	/** 验证码 */
	private Integer identifyCode;
	private UserBean data;
	private String version;
	private String email;
	/** 邀请码 */
	private Integer fInvitaCode;

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Integer rather than int, so an unset code stays null instead of becoming 0.
	 */
	public void setIdentifyCode(Integer identifyCode) {
		this.identifyCode = identifyCode;
	}

	public void setData(UserBean data) {
		this.data = data;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setfInvitaCode(Integer fInvitaCode) {
		this.fInvitaCode = fInvitaCode;
	}

}
