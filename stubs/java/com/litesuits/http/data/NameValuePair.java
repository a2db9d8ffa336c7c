/* Stand-in for the LiteHttp client library (not served by any registry): one response header. */
package com.litesuits.http.data;

public class NameValuePair {

	private String name;
	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}
