// 替代 xUtils 2 (com.lidroid.xutils) 的 HttpHandler：一次请求或下载的执行体与句柄（cancel、换回调）。
// 建在 HttpURLConnection 上（url.openConnection()，遵守 http.proxyHost/http.proxyPort），据调用方写成。
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * target 为 null 时是普通请求（结果是按字符集解码的文本），否则是下载（结果是该文件）。
 * 回调都投递到主线程；cancel() 之后不再有任何回调，已下载的部分文件保留以便续传。
 */
public class HttpHandler<T> implements Runnable {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final boolean autoResume;
	private final int connTimeout;
	private final int soTimeout;
	private final String charset;
	private volatile RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private volatile int statusCode;

	public HttpHandler(HttpMethod method, String url, RequestParams params, String target, boolean autoResume,
			int connTimeout, int soTimeout, String charset, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
		this.charset = charset;
		this.callBack = callBack;
	}

	/**
	 * Only sets a flag. xUtils 2 aborts the request and calls onCancelled; here a blocked connect
	 * or read runs until it ends or times out.
	 */
	public void cancel() {
		cancelled = true;
	}

	/** 之后的事件交给新回调 */
	public void setRequestCallBack(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		post(START, 0, 0, null, null);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			File file = target == null ? null : new File(target);
			long existing = 0;
			if (file != null && autoResume && file.isFile()) {
				existing = file.length();
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			if (params != null) {
				params.writeTo(conn);
			} else if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(0);
				conn.getOutputStream().close();
			}
			int code = statusCode = conn.getResponseCode();
			if (code >= 300) {
				// 416：续传的起点已到文件末尾，即文件已完整
				post(FAILURE, 0, 0, null, new HttpException(code, conn.getResponseMessage()));
				return;
			}
			InputStream in = conn.getInputStream();
			try {
				if (file == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, 0, 0);
					post(SUCCESS, 0, 0, out.toString(charset), null);
				} else {
					// 服务器不理会 Range（200）时从头写
					boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
					long current = append ? existing : 0;
					long length = conn.getContentLengthLong();
					long total = length < 0 ? 0 : length + current;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file, append);
					try {
						post(LOADING, total, current, null, null);
						current = copy(in, out, total, current);
					} finally {
						out.close();
					}
					if (cancelled) {
						return;
					}
					post(LOADING, total, current, null, null);
					post(SUCCESS, 0, 0, file, null);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// I/O 错误等：异常码 0
			post(FAILURE, 0, 0, null, new HttpException(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 复制到取消或读完；下载时至多每秒报一次进度。返回已有的总字节数 */
	private long copy(InputStream in, java.io.OutputStream out, long total, long current) throws IOException {
		byte[] buf = new byte[8192];
		long last = System.currentTimeMillis();
		for (int n; !cancelled && (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
			current += n;
			long now = System.currentTimeMillis();
			// The one-second interval is fixed here, while xUtils 2 takes it from the callback's
			// rate, which defaults to 1000 ms.
			if (target != null && now - last >= 1000) {
				last = now;
				post(LOADING, total, current, null, null);
			}
		}
		return current;
	}

	private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

	private void post(final int what, final long total, final long current, final Object result,
			final HttpException error) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cancelled || cb == null) {
					return;
				}
				switch (what) {
				case START:
					cb.onStart();
					break;
				case LOADING:
					// total 不为 0（有调用方拿它作除数）：长度未知时取已下载的量
					cb.onLoading(Math.max(Math.max(total, current), 1), current, false);
					break;
				case SUCCESS:
					cb.onSuccess(new ResponseInfo<T>(statusCode, (T) result));
					break;
				default:
					cb.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
