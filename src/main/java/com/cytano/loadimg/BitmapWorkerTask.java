/*
 * Loads an image for an ImageView on a background thread. It first decodes the local file at the
 * path passed to execute. If that fails, it downloads the image from the URL into that file and
 * decodes it again. A decoded bitmap is put in BaseActivity's memory cache under the local path.
 * On the main thread, the bitmap is shown only if the ImageView still holds this task's
 * AsyncDrawable.
 */
package com.cytano.loadimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cytano.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import utils.ConnectUtil;
import utils.L;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private String mUrlPath;
	private Activity mContext;
	private int mWidth;
	private int mHeight;
	/**
	 * Weak, so a pending task does not keep a discarded ImageView alive.
	 */
	private final WeakReference<ImageView> imageViewReference;
	/**
	 * Stays null until doInBackground runs; getData returns this value to cancelPotentialWork.
	 */
	private String mDirPath; // 文件本地路径

	public BitmapWorkerTask(Activity context, ImageView imageView, String path,
			int width, int height) {
		this.mContext = context;
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.mUrlPath = path;
		this.mWidth = width;
		this.mHeight = height;
	}

	@Override
	// 运行在子线程
	protected Bitmap doInBackground(String... params) {
		mDirPath = params[0];
		L.d("mDirPath: " + mDirPath);
		// 从sdcard获取图片
		Bitmap mBitmap = BitmapUtil.readBitMapFromSdcard(mContext, mDirPath,
				mWidth, mHeight);
		// 如果sdcard中获取图片失败，就从服务器下载图片
		if (mBitmap == null) {
			L.d("第一次获取图片失败,开始下载");
			// Any file already at the path is replaced by a new empty one, which the download then
			// fills.
			File file = new File(mDirPath);
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				// 下载文件
				InputStream is = ConnectUtil.getInputStream(mUrlPath, null, 1);
				if (is != null) {
					boolean isSuccess = ConnectUtil.DownloadFile(is, file);
					if (isSuccess) {
						// 第二次获取图片
						Bitmap mBitmap2 = BitmapUtil.readBitMapFromSdcard(
								mContext, mDirPath, mWidth, mHeight);
						// 如果二次获取失败
						if (mBitmap2 == null) {
							L.d("第二次获取图片失败");
							// The file is deleted after any failed download or decode, so that
							// path is not left holding unreadable data.
							file.delete();
						} else {
							mBitmap = mBitmap2;
							BaseActivity.addBitmapToMemoryCache(mDirPath,
									mBitmap);
							L.d("第二次获取图片成功");
						}
					} else {
						file.delete();
					}
				} else {
					file.delete();
				}

			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		} else {
			// 第一次获取成功后将图片缓存到内存中
			L.d("第一次获取图片成功: " + mBitmap.hashCode());
			BaseActivity.addBitmapToMemoryCache(mDirPath, mBitmap);
		}

		// Returns null when both the first decode and the download path fail, and onPostExecute
		// then shows nothing.
		return mBitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			// A cancelled task's result is dropped even if decoding succeeded.
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = BitmapUtil
					.getBitmapWorkerTask(imageView);
			// Change bitmap only if this process is still associated with it
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
				// Resource 0 removes any background, so only the loaded image shows.
				imageView.setBackgroundResource(0);
			}
		}
	}

	public String getData() {
		return mDirPath;
	}

	public void setData(String path) {
		this.mDirPath = path;
	}
}
