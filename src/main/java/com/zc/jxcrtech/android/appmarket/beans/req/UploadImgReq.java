/*
 * Image upload request that adds the image type and message type to SourceReq.
 */
package com.zc.jxcrtech.android.appmarket.beans.req;

/**
 * 上传图片
 */
public class UploadImgReq extends SourceReq {
	/** 图片类型 */
	private String imgExt;
	private String msgType;

	public void setImgExt(String imgExt) {
		this.imgExt = imgExt;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
