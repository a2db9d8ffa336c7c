/*
 * Screen metrics. init copies one activity's display size and density into static fields that stay
 * 0 until it is called, while getWidth reads the current resources on every call and so reflects
 * the present configuration.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类。WIDTH、HEIGHT、DENSITY 在 init 之后才有值
 */
public class DensityUtil {
	/** 屏幕宽度(px) */
	public static int WIDTH;
	/** 屏幕高度(px) */
	public static int HEIGHT;
	/** 屏幕密度 */
	public static float DENSITY;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// An identifier of 0 means the platform has no such dimen, which is reported as a height
		// of 0.
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
