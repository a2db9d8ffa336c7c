/* Stand-in for the LiteHttp client library's log helper (not served by any registry): hands over to android.util.Log. */
package com.litesuits.android.log;

public class Log {

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
