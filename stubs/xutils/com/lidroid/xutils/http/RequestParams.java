// 替代 xUtils 2 (com.lidroid.xutils) 的 RequestParams：POST 表单参数；加入流后改为 multipart/form-data。
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters exist here; xUtils 2's query-string parameters, headers and custom body
 * entity are absent.
 */
public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
		fileParams.add(new Object[] { key, stream, length, fileName, mimeType });
	}

	/** 设置 Content-Type 与长度并写出请求体 */
	void writeTo(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String[] p : bodyParams) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		// 先拼出文字部分和各文件的头，以便给出确切长度
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (String[] p : bodyParams) {
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n")
					.getBytes("UTF-8"));
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		long length = head.size();
		for (Object[] f : fileParams) {
			byte[] h = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
					+ f[3] + "\"\r\nContent-Type: " + f[4] + "\r\n\r\n").getBytes("UTF-8");
			fileHeads.add(h);
			length += h.length + (Long) f[2] + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length + end.length);
		OutputStream out = conn.getOutputStream();
		head.writeTo(out);
		byte[] buf = new byte[8192];
		for (int i = 0; i < fileParams.size(); i++) {
			out.write(fileHeads.get(i));
			InputStream in = (InputStream) fileParams.get(i)[1];
			try {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(end);
		out.close();
	}
}
