/*
 * Stand-in for the app's backend (test code only): a reply sent as it is, outside the envelope
 * (the bare version.json, upload ids, downloaded files).
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

public class Raw {

	final int status;
	final String contentType;
	final byte[] bytes;

	public Raw(int status, String contentType, byte[] bytes) {
		this.status = status;
		this.contentType = contentType;
		this.bytes = bytes;
	}

	public static Raw json(JsonElement json) {
		return new Raw(200, "application/json; charset=UTF-8",
				StandInServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	public static Raw text(String text) {
		return new Raw(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
