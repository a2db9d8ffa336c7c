/*
 * Stand-in for the app's backend (test code only): one request as a route sees it: the JSON body
 * and its "data" part, paging, query parameters and multipart parts.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

	private final HttpExchange exchange;
	private final byte[] bytes;
	private JsonObject body;
	private Map<String, String> query;
	private List<Part> parts;

	Call(HttpExchange exchange, byte[] bytes) {
		this.exchange = exchange;
		this.bytes = bytes;
	}

	/** The body as a JSON object; an empty object when the body is empty or not a JSON object. */
	public JsonObject body() {
		if (body == null) {
			try {
				JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
				body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				body = new JsonObject();
			}
		}
		return body;
	}

	/** The "data" object of the app's {"head":..,"data":..} envelope, else the body itself. */
	public JsonObject data() {
		JsonObject b = body();
		if (b.has("head") && b.has("data") && b.get("data").isJsonObject()) {
			return b.getAsJsonObject("data");
		}
		return b;
	}

	/** A member of data() as an int: 0 when absent or null; numbers and texts like "10" or "31.0". */
	public int num(String key) {
		JsonElement e = data().get(key);
		if (e == null || e.isJsonNull() || e.getAsString().trim().length() == 0) {
			return 0;
		}
		return (int) Double.parseDouble(e.getAsString().trim());
	}

	/** A member of data() as text: null when absent or null. */
	public String str(String key) {
		JsonElement e = data().get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** One page of all: data()'s pageNo (from 1) and sizeKey (all of them when 0 or absent). */
	public <T> List<T> page(List<T> all, String sizeKey) {
		int size = num(sizeKey) > 0 ? num(sizeKey) : all.size();
		int from = Math.min(all.size(), (Math.max(1, num("pageNo")) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** A query parameter (decoded), or null. */
	public String query(String name) {
		if (query == null) {
			query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		return query.get(name);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The parts of a multipart/form-data body (empty for any other body). */
	public List<Part> parts() {
		if (parts == null) {
			parts = new ArrayList<Part>();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (type != null && type.toLowerCase().startsWith("multipart/") && at >= 0) {
				String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
				byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
				byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
				int pos = indexOf(bytes, delimiter, 0);
				while (pos >= 0) {
					int start = pos + delimiter.length;
					if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') {
						break; // closing delimiter
					}
					int next = indexOf(bytes, delimiter, start);
					int headEnd = indexOf(bytes, blank, start);
					if (next < 0 || headEnd < 0 || headEnd > next) {
						break;
					}
					Part part = new Part();
					String head = new String(bytes, start, headEnd - start, StandardCharsets.UTF_8);
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-disposition:")) {
							part.fileName = param(line, "filename");
						}
					}
					int contentStart = headEnd + blank.length;
					int contentEnd = next - 2; // the CRLF before the delimiter
					part.bytes = java.util.Arrays.copyOfRange(bytes, contentStart, Math.max(contentStart, contentEnd));
					parts.add(part);
					pos = next;
				}
			}
		}
		return parts;
	}

	private static String param(String header, String name) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(name + "=")) {
				return piece.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** One multipart part: its file name (null for a plain field) and bytes. */
	public static class Part {
		public String fileName;
		public byte[] bytes;
	}
}
