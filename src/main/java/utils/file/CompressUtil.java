/*
 * Shrinks an image file for upload: on a new thread it decodes the file at screen size, re-encodes
 * it as JPEG at falling quality until it is at most about 400 KB, writes it under
 * Constant.OUTPUTDIR with the original name, and hands an AttachmentInfo to the listener on the UI
 * thread. The listener must be added before compress finishes, since it is called without a null
 * check.
 */
package utils.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.BitmapUtil;
import utils.Constant;

public class CompressUtil {

	private String TAG = "CompressUtil";

	private Activity activity;

	private CompressFinishLister mCompressFinishLister;

	/** The quality at which compressImage met its target; the output file is written at it. */
	private int quality = 100;

	public void addCompressFinishLister(
			CompressFinishLister compressFinishLister) {
		this.mCompressFinishLister = compressFinishLister;
	}

	public interface CompressFinishLister {
		void onCompressFinish(AttachmentInfo mAttachmentInfo);
	}

	public CompressUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Nothing is reported when the file is missing, cannot be decoded or an IOException occurs;
	 * the listener then never hears of this path.
	 */
	public void compress(String localpath) {
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "localpath：" + localpath);
					final File file = new File(localpath);
					Log.d(TAG, "原图位置：" + file.getAbsolutePath());
					Log.d(TAG, "原图是否存在：" + file.exists());
					Log.d(TAG, "原图是否可读：" + file.canRead());
					// 如果文件存在
					if (file.exists()) {
						DisplayMetrics dm = activity.getResources()
								.getDisplayMetrics();
						// 按屏幕尺寸读取原图
						Bitmap bitmap = BitmapUtil.readBitMapFromSdcard(activity,
								file.getAbsolutePath(), dm.widthPixels,
								dm.heightPixels);
						Log.i(TAG, "读取到的原图bitmap: " + bitmap);
						if (bitmap != null) {
							// 压缩后的图片(目标大小400kb)
							Bitmap compressImage = compressImage(bitmap, file);
							Log.i(TAG, "压缩后的图片compressImage: " + compressImage);
							if (compressImage != null) {
								// 输出文件为输出目录加原文件名
								final File outFile = new File(Constant.OUTPUTDIR
										+ file.getName());
								FileOutputStream out = new FileOutputStream(
										outFile);
								// 将Bitmap输出到指定文件中
								compressImage.compress(Bitmap.CompressFormat.JPEG,
										quality, out);
								out.close();
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AttachmentInfo UpLoadInfo = new AttachmentInfo();
										UpLoadInfo.setFileName(outFile
												.getName());
										UpLoadInfo.setLocalPath(outFile
												.getAbsolutePath());
										UpLoadInfo.setFilesize(outFile.length()
												+ "");

										Log.i(TAG, "UpLoadInfo: " + UpLoadInfo.toString());
										mCompressFinishLister
												.onCompressFinish(UpLoadInfo);
									}
								});
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 压缩
	 */
	private Bitmap compressImage(Bitmap image, File file) {

		long oldsize = 40960000L;

		double newsize = 400;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 初始压缩质量，不超过100
		int ratio = (int) Math.floor(oldsize / file.length());
		Log.d(TAG, "floor: " + ratio);

		if (ratio > 100) {
			ratio = 100;
		}
		// 初始先按质量ratio压缩
		image.compress(Bitmap.CompressFormat.JPEG, ratio, baos);
		quality = ratio;

		int options = ratio;
		// 循环判断如果压缩后图片是否大于 newsize(即400kb)，大于继续压缩
		while (baos.toByteArray().length / 1024 > newsize) {
			// 重置baos即清空
			baos.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			quality = options;
			options--;
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}
}
