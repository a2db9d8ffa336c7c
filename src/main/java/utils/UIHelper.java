/*
 * Static helpers for screens: toast calls forward to ToastUtils, widths to DensityUtil and
 * millisecond formatting to CommonUtil, while date differences come back as MyDate.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import beans.MyDate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 界面常用工具：尺寸换算、Toast、日期
 */
public class UIHelper {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * density + 0.5f);
	}

	public static void ToastMessage(Context context, String msg) {
		ToastUtils.showToast(context, msg);
	}

	public static void ToastMessage(Context context, int resId) {
		ToastUtils.showToast(context, resId);
	}

	public static void ToastMessage(Context context, String msg, int duration) {
		ToastUtils.showToast(context, msg, duration);
	}

	/**
	 * 两个时间之差，second 减 first。无法解析的时间差为 0
	 */
	public static MyDate getDateDifferent(String first, String second,
			String pattern) {
		// A fresh formatter per call is never shared between threads, which SimpleDateFormat
		// requires.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		long diff = 0;
		try {
			// Example with the pattern "HH:mm": first "10:00" and second "11:30" give 5,400,000
			// ms, so getMinute() is 90; swapping them gives a negative span.
			diff = format.parse(second).getTime() - format.parse(first).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new MyDate(diff);
	}

	public static String getDate(long millis, String pattern) {
		return CommonUtil.getFormatTime(millis, pattern);
	}

	/**
	 * 毫秒数文本(可为 "1.42007E12" 这样的形式)格式化为日期；空文本返回 ""，不是数字时原样返回
	 */
	public static String getDate(String millis, String pattern) {
		if (StringUtils.isEmpty(millis)) {
			return "";
		}
		try {
			// longValue drops any fraction, and exponent text such as "1E3" becomes 1000 ms.
			return getDate(new BigDecimal(millis.trim()).longValue(), pattern);
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	public static String getDate(Date date) {
		// date must not be null; formatting goes through the one-argument
		// CommonUtil.getFormatTime.
		return CommonUtil.getFormatTime(date.getTime());
	}

	public static String getCurrentDate(String pattern) {
		return CommonUtil.getFormatTime(System.currentTimeMillis(), pattern);
	}

	/**
	 * 是否为 "yyyy-MM-dd HH:mm" 格式的时间
	 */
	public static boolean isValidDate(String str) {
		if (str == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Strict parsing rejects values such as month 13 instead of rolling them over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The parse must consume the whole text, so any characters after the minutes make it fail.
		return format.parse(str, pos) != null && pos.getIndex() == str.length();
	}

	public static int getWidth(Context context) {
		return DensityUtil.getWidth(context);
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 收起软键盘
	 */
	public static void collapseSoftInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened; v only supplies its window token.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
