/*
 * Feedback message list response; status 0 marks success and data holds the messages as an array.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.MessageInfo;

import zc.android.utils.base.BaseResp;

/**
 * 反馈消息
 */
public class MessageResp extends BaseResp {
	/** 0为成功 */
	private Integer status;
	private MessageInfo[] data;

	public Integer getStatus() {
		return status;
	}

	public MessageInfo[] getData() {
		return data;
	}

}
