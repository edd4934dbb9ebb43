// 替代 xUtils 2 (com.lidroid.xutils) 的 RequestCallBack：请求回调，全部在主线程调用。
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils 2 also has onCancelled and a progress rate; neither exists here.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** 下载时：开始、结束各一次，其间至多每秒一次；total 含续传前已有的长度 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
