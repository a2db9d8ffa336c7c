/*
 * Null-tolerant text helpers: toInt builds on getInt, which builds on isEmpty, and none of them
 * throws for empty input.
 */
package utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null 返回 ""，其它返回 toString()。Gson 解析出的数字是 Double，所以 0 会得到 "0.0"
	 */
	public static String getString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * 去掉数字文本的小数部分，如 "5.0" 得到 "5"。空或不是数字时返回 "0"
	 */
	public static String getInt(String str) {
		if (isEmpty(str)) {
			return "0";
		}
		try {
			// BigDecimal accepts exponents and toBigInteger truncates toward zero, so "-2.7" gives
			// "-2" and "1E3" gives "1000".
			return new BigDecimal(str.trim()).toBigInteger().toString();
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * null 或只含空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转成 int，接受 Number 和 "3"、"3.0" 这样的文本；null 或无法转换时为 0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			// Number values lose their fraction, so the Double 3.9 gives 3.
			return ((Number) obj).intValue();
		}
		return Integer.parseInt(getInt(obj.toString()));
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm"(或 "yyyy-MM-dd")格式的时间转成毫秒，无法解析时为 0
	 */
	public static long getTimeInMillis(String time) {
		if (isEmpty(time)) {
			return 0;
		}
		// Only the trimmed length picks the pattern: more than 10 characters uses the
		// date-and-time form, 10 or fewer the date-only form. The parse uses the default time
		// zone.
		String pattern = time.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		try {
			return new SimpleDateFormat(pattern).parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
