/*
 * Request that sends one feedback message: its type, text, app version and any uploaded image
 * addresses.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 发送反馈消息
 */
public class MessageAddReq extends SourceReq {
	private String msgType;
	private String content;
	private String version;
	/** 图片地址，逗号分隔 */
	private String imageUrl;

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
