/*
 * Shows an image in an ImageView, taking it from the memory cache when possible. On a cache miss
 * it starts a BitmapWorkerTask. The task is skipped if one for the same local path is already
 * bound to the view, and a task for another path is cancelled. The task is tied to the view
 * through an AsyncDrawable set before execute. The task decodes or downloads on a background
 * thread.
 */
package com.cytano.loadimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cytano.BaseActivity;

import java.io.File;

import utils.Constant;

/**
 * @desc 加载图片帮助类
 */
public class ImageLoader {
	private static String TAG = "ImageLoader";
	
	/***
	 * 加载图片
	 * @param context
	 * @param filename
	 * @param imgview
	 * @param url
	 * @param isLocal 是否直接使用filename作为图片本地路径
	 */
	public static void loadBitmap(Activity context, String filename,
			ImageView imgview, String url,  boolean isLocal) {
		// Creates the parent folders of filename when the file is missing, so a later download has
		// a folder to write into.
		File file = new File(filename);
		if(!file.exists()) {
			file.getParentFile().mkdirs();
		}
		String path = null;
		if(isLocal) {
			path = filename;
		} else{
			String imgName = url.substring(url.lastIndexOf(File.separator) + 1);
			path = Constant.UPLOAD_DIR + imgName;
		}
		// 第一次从缓存中获取
		Bitmap mBitmap = BaseActivity.getBitmapFromMemCache(path);
		if (mBitmap != null) {
			imgview.setImageBitmap(mBitmap);
			imgview.setBackgroundResource(0);
		} else { // 第二次从本地获取
			if (BitmapUtil.cancelPotentialWork(path, imgview)) {
				DisplayMetrics metric = context.getResources()
						.getDisplayMetrics();
				// 按一屏显示5列计算宽度
				int width = (metric.widthPixels - (int) (30 * metric.density)) / 5;
				final BitmapWorkerTask task = new BitmapWorkerTask(context,
						imgview, url, width, width);

				// Set before execute, so cancelPotentialWork and onPostExecute can find this task
				// through the view.
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						context.getResources(), null, task);
				imgview.setImageDrawable(asyncDrawable);

				// The task gets the URL in its constructor but decodes and caches under the local
				// path passed here.
				task.execute(path);
			}
		}
	}
	
	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param filename
	 *            特定的路径
	 * @param imgview
	 *            要加载到的控件
	 * @param url 加载图片的网络地址
	 */
	public static void loadBitmap(Activity context, String filename,
			ImageView imgview, String url) {
		// Derives the local path from the URL's file name.
		loadBitmap(context, filename, imgview, url, false);
	}
	
	/***
	 * 以filename作为图片本地路径加载图片
	 * @param context
	 * @param filename
	 * @param imgview
	 * @param url
	 */
	public static void loadCircleBitmap(Activity context, String filename,
			ImageView imgview, String url) {
		// Uses filename itself as the local path.
		loadBitmap(context, filename, imgview, url, true);
	}
}
