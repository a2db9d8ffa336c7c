/*
 * Stateless checks against precompiled patterns; null always fails.
 */
package utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Patten_Util {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits: eleven in all, with no spaces or
	 * prefix.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 11 位手机号
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
