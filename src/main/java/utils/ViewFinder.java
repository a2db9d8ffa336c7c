/*
 * Finds typed views in a View or Activity and binds click or press listeners to many views at
 * once.
 */
package utils;

import android.app.Activity;
import android.view.View;

/**
 * view查找器，支持View和Activity
 * 
 */
public final class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Object vf, int id) {
		// Any non-View container is cast to Activity, so other types throw ClassCastException.
		if (vf instanceof View) {
			return (T) ((View) vf).findViewById(id);
		}
		return (T) ((Activity) vf).findViewById(id);
	}

	/**
	 * 批量绑定点击监听
	 * 
	 * @param listener
	 *            监听对象
	 */
	public static void bindClickListener(View.OnClickListener listener,
			View... views) {
		for (View v : views) {
			v.setOnClickListener(listener);
		}
	}

	/**
	 * 对指定的多个view进行点击变黑处理
	 */
	public static void bindDarkTouchListener(final View... views) {
		for (View v : views) {
			// Each call creates a new listener that halves the background's alpha while pressed.
			v.setOnTouchListener(TouchEffect_Util.getTouchDarkEffect(1, 1,
					1, 0.5f));
		}
	}

}
