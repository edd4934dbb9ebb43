/*
 * Serializable account profile, carried as AccountReq.data. accountId 0 means no one is logged in.
 * The avatar comes as three URLs: large, medium and small.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.io.Serializable;

/**
 * 用户账号信息
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 账号id，0为未登录 */
	private int accountId;
	private String accountNum;
	private String nickName;
	private String realName;
	private String mobile;
	private String address;
	private String headLarge;
	private String headMedium;
	private String headSmall;
	/** 等级 */
	private int grade;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	/**
	 * accountNum and grade have no setters here, so their values come only from data that is
	 * parsed into the object.
	 */
	public String getAccountNum() {
		return accountNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadLarge() {
		return headLarge;
	}

	public void setHeadLarge(String headLarge) {
		this.headLarge = headLarge;
	}

	public void setHeadMedium(String headMedium) {
		this.headMedium = headMedium;
	}

	public String getHeadSmall() {
		return headSmall;
	}

	public void setHeadSmall(String headSmall) {
		this.headSmall = headSmall;
	}

	public int getGrade() {
		return grade;
	}

}
