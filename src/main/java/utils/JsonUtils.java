/*
 * Wraps Gson in two lenient parsers that never throw on bad text: keyMaps returns null and
 * getListMaps returns an empty list.
 */
package utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON 转 Map/List。数字为 Double，对象为 Map，数组为 List
 */
public class JsonUtils {

	/**
	 * 空文本或不是 JSON 对象时返回 null
	 */
	public static Map<String, Object> keyMaps(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Example: {"id":3,"tags":["a"]} gives id as the Double 3.0 and tags as a List.
			return new Gson().fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * JSON 数组转 List，不会返回 null：空文本或不是 JSON 数组时返回空 List
	 */
	public static List<Map<String, Object>> getListMaps(String json) {
		List<Map<String, Object>> list = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				list = new Gson().fromJson(json,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
			} catch (JsonParseException e) {
				list = null;
			}
		}
		// Null also covers the text "null", which Gson parses to null, so callers never need to
		// test for null.
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		return list;
	}
}
