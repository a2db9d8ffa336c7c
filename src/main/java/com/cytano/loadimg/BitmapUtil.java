package com.cytano.loadimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/***
	 * 根据指定的图像路径和大小来获取缩略图。
	 * 第一次解析只读取宽度和高度，第二次按计算出的比例压缩读取。
	 * 
	 * @param imgPath
	 *            图像的路径
	 * @param reqWidth
	 *            指定输出图像的宽度，为0时不压缩
	 * @param reqHeight
	 *            指定输出图像的高度，为0时不压缩
	 * @return 生成的缩略图
	 */
	public static Bitmap readBitMapFromSdcard(Context context, String imgPath,
			int reqWidth, int reqHeight) {
		Log.i(TAG, "readBitMapFromSdcard: " + imgPath);
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			Options options = new Options();

			// If we have to resize this image, first get the natural bounds.
			if (reqWidth != 0 && reqHeight != 0) {
				// 解析图像大小
				options.inJustDecodeBounds = true;
				// Decodes only the bounds into outWidth/outHeight, with no pixels. Both sizes must
				// be nonzero, or the image is decoded at full size.
				BitmapFactory.decodeFile(imgPath, options);

				options.inSampleSize = BitmapUtil.calculateInSampleSize(
						options, reqWidth, reqHeight);
				// Must be reset, or the second decode would again return only bounds and a null
				// bitmap.
				options.inJustDecodeBounds = false;// false , 真正的解析图像
			}

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			is = new FileInputStream(imgPath);
			// Bounds came from the path; the pixels are read from a separate stream opened on the
			// same file.
			bitmap = BitmapFactory.decodeStream(is, null, options);

			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// Reached only when the file is missing, so the result is null.
		return bitmap;
	}

	/***
	 * 根据指定的资源id和大小来获取缩略图。
	 * 第一次解析只读取宽度和高度，第二次按计算出的比例压缩读取。
	 * 
	 * @param resId
	 *            图像的资源id
	 * @param reqWidth
	 *            指定输出图像的宽度，为0时不压缩
	 * @param reqHeight
	 *            指定输出图像的高度，为0时不压缩
	 * @return 生成的缩略图
	 */
	public static Bitmap readBitMapFromResource(Context context, int resId,
			int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			Options options = new Options();

			// If we have to resize this image, first get the natural bounds.
			if (reqWidth != 0 && reqHeight != 0) {
				// 解析图像大小
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId,
						options);

				options.inSampleSize = BitmapUtil.calculateInSampleSize(
						options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;// false , 真正的解析图像
			}

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, options);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * Example: 1000x800 image with 200x200 requested gives widthRatio 5 and heightRatio 4; the
	 * smaller, 4, yields 250x200. Both requested sizes must be nonzero.
	 */
	public static int calculateInSampleSize(Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		
		// Null when the view is null or its drawable is not an AsyncDrawable, meaning no task is
		// attached.
		return null;
	}
	
	/**
	 * data must not be null. Returns false when a task for the same path is already running; true
	 * means the caller should start a new one.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		// data指的是图片的本地路径
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.getData();
			// If bitmapData is not yet set or it differs from the new data
			if (!data.equals(bitmapData)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}

		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}
}
