/* Stand-in for the LiteHttp client library (not served by any registry): the body of a request, written to the connection. */
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {

	public abstract String getContentType();

	public abstract void writeTo(OutputStream out) throws IOException;
}
