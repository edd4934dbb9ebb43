// 替代 xUtils 2 (com.lidroid.xutils) 的 HttpRequest：这里只剩请求方法的枚举。
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
