/*
 * Sends a form request and returns the response body as text. Parameters are URL-encoded as
 * key=value pairs joined by '&', then appended to the url for GET or written as the body for POST.
 * A non-200 status and any I/O failure both end as a SageException that carries the message to
 * show, and the connection is disconnected on every path.
 */
package com.rallemex.weight.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 发送 http 请求：Post 以表单提交参数，Get 以查询串附带参数，返回应答内容
 */
public class HttpUtility {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static HttpUtility httpUtility = new HttpUtility();

	public static HttpUtility getInstance() {
		return httpUtility;
	}

	public String executeNormalTask(HttpMethod method, String url,
			Map<String, String> params) throws SageException {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			boolean post = method == HttpMethod.Post;
			// A url without '?' gets '?k=v' and one that already has a query gets '&k=v'. With no
			// parameters the url is left as it is.
			if (!post && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (post) {
				byte[] body = query.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The length is the byte count of the UTF-8 body, so the body goes out in one
				// piece without chunked encoding.
				conn.setFixedLengthStreamingMode(body.length);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// It is thrown inside the try but is not an IOException, so it passes the catch
				// unchanged. For example, a 404 gives the server-error text ending in (404).
				throw new SageException("服务器异常(" + code + ")");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			// The whole body is gathered as bytes before decoding, so a multi-byte character split
			// between two 4096-byte reads still decodes correctly.
			return new String(bytes.toByteArray(), CHARSET);
		} catch (IOException e) {
			throw new SageException("网络连接失败，请检查网络", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one, e.g. k=. URLEncoder turns a space into
				// '+'.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}

}
