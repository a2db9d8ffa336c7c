/* Stand-in for the LiteHttp client library (not served by any registry): why a request failed. */
package com.litesuits.http.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
