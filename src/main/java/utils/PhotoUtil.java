/*
 * Turns a picked image Uri into a file path. A file Uri gives its path directly, a content Uri is
 * looked up through the DATA column, and any other scheme gives null.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具类
 */
public class PhotoUtil {

	/**
	 * 取选择结果(file:// 或 content://)对应的文件路径，取不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row or column was found.
				cursor.close();
			}
			return path;
		}
		return null;
	}
}
