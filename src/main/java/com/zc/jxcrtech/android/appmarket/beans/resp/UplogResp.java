/*
 * Adds an int iScore to BaseResp; AppDataResp and SubjectDetailResp inherit it, and it reads 0
 * when unset.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import zc.android.utils.base.BaseResp;

/** uplog 回应响应 */
public class UplogResp extends BaseResp {

	private int iScore;

	public int getiScore() {
		return iScore;
	}

	public void setiScore(int iScore) {
		this.iScore = iScore;
	}
}
