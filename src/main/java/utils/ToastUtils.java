/*
 * Every overload ends in the three-argument form, which shows the toast directly when on the main
 * thread and otherwise posts it to the main looper.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类，可在任意线程调用：不在主线程时转到主线程显示
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		// The string is looked up on the calling thread, before any hand-off to the main thread.
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context context, final String msg,
			final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
