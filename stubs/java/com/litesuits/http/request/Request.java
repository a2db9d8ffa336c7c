/* Stand-in for the LiteHttp client library (not served by any registry): a request that can be aborted. */
package com.litesuits.http.request;

import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethod;

import java.net.HttpURLConnection;

public class Request {

	private String url;
	private HttpMethod method = HttpMethod.Get;
	private HttpBody httpBody;
	private boolean aborted;
	private HttpURLConnection connection;

	public Request(String url) {
		this.url = url;
	}

	public Request setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	/**
	 * Setting a body makes the request a POST.
	 */
	public Request setHttpBody(HttpBody httpBody) {
		this.httpBody = httpBody;
		this.method = HttpMethod.Post;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public HttpBody getHttpBody() {
		return httpBody;
	}

	/**
	 * Stops the request: an open connection is closed and no callback follows.
	 */
	public void abort() {
		HttpURLConnection conn;
		synchronized (this) {
			aborted = true;
			conn = connection;
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	public synchronized boolean isAborted() {
		return aborted;
	}

	/**
	 * Called by the client with the connection it opened for this request, so that abort can close it.
	 */
	public void setConnection(HttpURLConnection conn) {
		boolean closeNow;
		synchronized (this) {
			connection = conn;
			closeNow = aborted;
		}
		if (closeNow) {
			conn.disconnect();
		}
	}
}
