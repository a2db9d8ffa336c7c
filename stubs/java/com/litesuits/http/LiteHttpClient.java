/*
 * Stand-in for the LiteHttp client library (not served by any registry): sends a request over
 * java.net.HttpURLConnection, so the JVM's http.proxyHost / https.proxyHost settings apply.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiteHttpClient {

	private LiteHttpClient() {
	}

	public static LiteHttpClient newApacheHttpClient(Context context) {
		return new LiteHttpClient();
	}

	/**
	 * Runs the request on the calling thread. Never throws: an IO error or a status other than 2xx
	 * is returned as the response's exception.
	 */
	public Response execute(Request request) {
		HttpURLConnection conn = null;
		try {
			if (request.isAborted()) {
				throw new IOException("Request aborted");
			}
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			request.setConnection(conn);
			conn.setRequestMethod(request.getMethod().name().toUpperCase(Locale.US));
			HttpBody body = request.getHttpBody();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body.getContentType());
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			String message = conn.getResponseMessage();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? null : readText(in, charsetOf(conn.getContentType()));

			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				// The null key holds the status line.
				if (entry.getKey() != null) {
					for (String value : entry.getValue()) {
						headers.add(new NameValuePair(entry.getKey(), value));
					}
				}
			}

			HttpException failure = null;
			if (code < 200 || code >= 300) {
				failure = new HttpException("HTTP " + code + " " + message);
			}
			return new Response(request, new HttpStatus(code, message),
					headers.toArray(new NameValuePair[headers.size()]), text, failure);
		} catch (IOException e) {
			return new Response(request, null, null, null, new HttpException(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.toLowerCase(Locale.US).startsWith("charset=")) {
					return param.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String readText(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(charset);
		} finally {
			in.close();
		}
	}
}
