/* Stand-in for the LiteHttp client library (not served by any registry): the outcome of a request (status, headers, body text or the failure). */
package com.litesuits.http.response;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.Json;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;

import java.util.Arrays;

public class Response {

	private static final String TAG = "Response";

	private Request request;
	private HttpStatus httpStatus;
	private NameValuePair[] headers;
	private String string;
	private HttpException exception;

	public Response(Request request, HttpStatus httpStatus, NameValuePair[] headers, String string,
			HttpException exception) {
		this.request = request;
		this.httpStatus = httpStatus;
		this.headers = headers;
		this.string = string;
		this.exception = exception;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public NameValuePair[] getHeaders() {
		return headers;
	}

	/**
	 * The failure (an IO error or a status other than 2xx), or null when the request succeeded.
	 */
	public HttpException getException() {
		return exception;
	}

	/**
	 * The body text, or null when no body was read.
	 */
	public String getString() {
		return string;
	}

	/**
	 * The body parsed by Gson; null when the body is empty or not JSON of that shape.
	 */
	public <T> T getObject(Class<T> claxx) {
		if (string == null) {
			return null;
		}
		try {
			return Json.get().toObject(string, claxx);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public void printInfo() {
		Log.i(TAG, "url: " + request.getUrl() + " " + request.getMethod());
		Log.i(TAG, "status: " + httpStatus);
		Log.i(TAG, "headers: " + (headers == null ? null : Arrays.toString(headers)));
		Log.i(TAG, "body: " + string);
		if (exception != null) {
			Log.i(TAG, "exception: " + exception);
		}
	}
}
