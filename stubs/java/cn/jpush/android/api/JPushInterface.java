/*
 * Stand-in for the JPush push-service library (not served by any registry). The push service is a
 * device service that can't be had here, so this is a plain stand-in: no messages ever arrive. It
 * keeps whether push is stopped (stopPush / resumePush / isPushStopped agree), and setAlias always
 * succeeds: the callback gets code 0 on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static volatile boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * This does nothing in the stub, whereas JPush's init starts the SDK and its push-service
	 * connection.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}
}
