/*
 * Image upload result holding a status, the uploaded image address and large, medium and small
 * head URLs.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/**
 * 上传图片结果
 */
public class UploadImgResp extends BaseResp {
	/** 0为成功 */
	private Integer status;
	private String imageUrl;
	private String headLarge;
	private String headMedium;
	private String headSmall;

	public Integer getStatus() {
		return status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getHeadLarge() {
		return headLarge;
	}

	public String getHeadMedium() {
		return headMedium;
	}

	public String getHeadSmall() {
		return headSmall;
	}

}
