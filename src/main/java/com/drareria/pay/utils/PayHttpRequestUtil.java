/*
 * Both requests open a fresh HttpURLConnection with 15-second connect and read timeouts and hand
 * it to read for the body. They disconnect it in finally, whether the call returned or threw, and
 * any exception is printed and turned into null.
 */
package com.drareria.pay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP requests of the pay providers' steps; call them on worker threads only. Each
 * returns the response body, or null when the request fails.
 */
public class PayHttpRequestUtil {

	private static PayHttpRequestUtil instance;

	private PayHttpRequestUtil() {
	}

	/**
	 * Lazily created under the class lock; the instance holds no state, so every caller shares it.
	 */
	public static synchronized PayHttpRequestUtil getInstace() {
		if (instance == null) {
			instance = new PayHttpRequestUtil();
		}
		return instance;
	}

	/** GET url; params is not used. */
	public String sentGetRequestReturnString(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POST body (UTF-8) to url. */
	public String sentPostRequestReturnString(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body is written and the stream closed before read asks for the response code; a
			// null body throws here and comes back as null.
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String read(HttpURLConnection conn) throws Exception {
		// Any status other than 200, including other 2xx codes such as 204, gives null without
		// reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The whole body is buffered in memory in 4096-byte reads and decoded as UTF-8, whatever
		// charset the server declares.
		return bytes.toString("UTF-8");
	}
}
