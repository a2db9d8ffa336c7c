/*
 * Sizes a view to match an image resource's aspect ratio. readBounds gets the image's pixel size;
 * then one side is set as given and the other is scaled, reusing the view's existing layout
 * params, which must already be set.
 */
package utils;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片工具类。readBitMapFromSdcard 等继承自 com.cytano.loadimg.BitmapUtil
 */
public class BitmapUtil extends com.cytano.loadimg.BitmapUtil {

	/**
	 * 设置控件宽度为 w，高度按图片资源 resId 的宽高比例计算
	 */
	public static void setViewWidth(View v, int resId, int w) {
		BitmapFactory.Options options = readBounds(v, resId);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = w;
		// Integer math truncates: a 200x100 image with w 300 gives a height of 100*300/200 = 150.
		params.height = options.outHeight * w / options.outWidth;
		v.setLayoutParams(params);
	}

	/**
	 * 设置控件高度为 h，宽度按图片资源 resId 的宽高比例计算
	 */
	public static void setViewHeight(View v, int resId, int h) {
		BitmapFactory.Options options = readBounds(v, resId);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = h;
		params.width = options.outWidth * h / options.outHeight;
		v.setLayoutParams(params);
	}

	private static BitmapFactory.Options readBounds(View v, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(v.getResources(), resId, options);
		return options;
	}
}
