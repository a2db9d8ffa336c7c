/* Stand-in for the LiteHttp client library (not served by any registry): a body holding the Gson JSON of an object. */
package com.litesuits.http.request.content;

import com.litesuits.http.data.Json;

import java.io.IOException;
import java.io.OutputStream;

public class JsonBody extends HttpBody {

	private String json;

	public JsonBody(Object data) {
		// Gson serialises the runtime class of data.
		json = Json.get().toJson(data);
	}

	@Override
	public String getContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(json.getBytes("UTF-8"));
	}
}
