/*
 * Both public calls funnel into request, which sends a GET when the body is null and a POST
 * otherwise; readResponse then reads the whole answer as UTF-8 text. Every IO failure or non-2xx
 * code comes back as null and the connection is always disconnected, so callers only test for
 * null.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于 HttpURLConnection 的同步请求，须在子线程调用。失败时返回 null
 */
public class CustomHttpURLConnection {

	/**
	 * POST 请求，body 按 application/json(UTF-8)发送，返回响应文本
	 */
	public String PostFromWebByHttpURLConnection(String strUrl, String body) {
		// A null body becomes "", so it still goes out as a POST with zero length.
		return request(strUrl, body == null ? "" : body);
	}

	/**
	 * GET 请求，返回响应文本
	 */
	public String GetFromWebByHttpUrlConnection(String strUrl) {
		return request(strUrl, null);
	}

	/**
	 * body 为 null 时发 GET，否则 POST
	 */
	private String request(String strUrl, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			if (body == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/json; charset=UTF-8");
				byte[] data = body.getBytes("UTF-8");
				// Fixed-length mode sends the exact byte count up front, so "{}" is 2 bytes. The
				// length comes from the UTF-8 bytes, not the characters, so each common Chinese
				// character counts as 3.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			return readResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs after readResponse has read the whole body, so releasing here
				// loses nothing.
				conn.disconnect();
			}
		}
	}

	/**
	 * 响应码不是 2xx 时返回 null
	 */
	private String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}
}
