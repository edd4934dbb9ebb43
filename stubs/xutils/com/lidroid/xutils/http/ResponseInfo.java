// 替代 xUtils 2 (com.lidroid.xutils) 的 ResponseInfo：请求结果（文本或下载的文件）与 HTTP 状态码。
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
	public int statusCode;

	ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
