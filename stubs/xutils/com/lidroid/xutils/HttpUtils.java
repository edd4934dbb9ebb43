// 替代 xUtils 2 (com.lidroid.xutils) 的 HttpUtils：POST 请求与断点续传下载，只含调用方用到的方法；
// 建在 HttpURLConnection 上（见 http/HttpHandler），据调用方写成。
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** 所有实例共用 3 个线程：同时至多 3 个请求，其余排队 */
public class HttpUtils {
	/**
	 * The pool size is fixed at 3 here, while xUtils 2 lets configRequestThreadPoolSize change it;
	 * this stub has no such method.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private int connTimeout;
	private int soTimeout = 15 * 1000;
	private String responseTextCharset = "UTF-8";

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		responseTextCharset = charSet;
		return this;
	}

	/** 结果是响应文本；callBack 可为 null */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils 2, which can answer a GET from its cached response text, every call here opens
	 * a new connection.
	 */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, false, connTimeout, soTimeout,
				responseTextCharset, callBack));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
		return download(url, target, autoResume, false, callback);
	}

	/** autoRename 不起作用：结果总是 target（调用方只传 false） */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return start(new HttpHandler<File>(HttpMethod.GET, url, null, target, autoResume, connTimeout, soTimeout,
				responseTextCharset, callback));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
