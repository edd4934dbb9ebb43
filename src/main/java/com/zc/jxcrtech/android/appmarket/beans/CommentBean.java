/*
 * Read-only app comment record holding author details, text, a like count, a quality code and a
 * time in milliseconds.
 */
package com.zc.jxcrtech.android.appmarket.beans;

/**
 * 应用评论
 */
public class CommentBean {
	private int id;
	/** 评论人账号id，0为游客 */
	private int accountId;
	private String accountNum;
	private String nickName;
	private String headImage;
	private String commContext;
	/** 点赞数 */
	private int commPraise;
	/** 评价 2:差评 3:中评 其他:好评 */
	private int commQuality;
	/** 评论时间(毫秒) */
	private long commTime;

	public int getId() {
		return id;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getCommContext() {
		return commContext;
	}

	public int getCommPraise() {
		return commPraise;
	}

	/**
	 * Only 2 and 3 mean negative and neutral; every other value, 0 included, counts as positive.
	 */
	public int getCommQuality() {
		return commQuality;
	}

	public long getCommTime() {
		return commTime;
	}

}
