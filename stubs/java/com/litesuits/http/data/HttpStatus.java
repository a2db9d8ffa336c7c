/* Stand-in for the LiteHttp client library (not served by any registry): the status line of a response. */
package com.litesuits.http.data;

public class HttpStatus {

	private int code;
	private String reasonPhrase;

	public HttpStatus(int code, String reasonPhrase) {
		this.code = code;
		this.reasonPhrase = reasonPhrase;
	}

	@Override
	public String toString() {
		return code + " " + reasonPhrase;
	}
}
