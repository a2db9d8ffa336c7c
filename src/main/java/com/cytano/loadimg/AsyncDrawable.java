/*
 * Placeholder bitmap that keeps a weak link to the task loading into its ImageView, so the
 * drawable can later tell which task owns it.
 */
package com.cytano.loadimg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 占位图，记住正在为 ImageView 加载图片的任务
 */
public class AsyncDrawable extends BitmapDrawable {
	/**
	 * The reference is weak so the drawable never keeps a finished task alive; the getter returns
	 * null once the task has been collected.
	 */
	private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap,
			BitmapWorkerTask bitmapWorkerTask) {
		super(res, bitmap);
		bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
				bitmapWorkerTask);
	}

	public BitmapWorkerTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference.get();
	}
}
