/*
 * Feedback message record used for both the server list and local display. dialogId tells your own
 * messages from replies, and isIm is a flag kept only on the device.
 */
package com.zc.jxcrtech.android.appmarket.beans;

/**
 * 反馈消息
 */
public class MessageInfo {
	private String msgType;
	private String content;
	/** 图片地址，逗号分隔 */
	private String imageUrl;
	/** 发送时间(毫秒) */
	private long addTime;
	/** 为null时是自己发的消息，否则为回复 */
	private Integer dialogId;
	/** 是否自己发的，只在本地用 */
	private transient boolean isIm;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public Integer getDialogId() {
		return dialogId;
	}

	/**
	 * isIm is transient, so Java serialization does not carry it; set it again after each message
	 * is built or parsed.
	 */
	public boolean getIsIm() {
		return isIm;
	}

	public void setIsIm(boolean isIm) {
		this.isIm = isIm;
	}

}
