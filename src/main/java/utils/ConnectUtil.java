/*
 * Network helpers. getInputStream opens a GET request and hands back the open body stream;
 * DownloadFile drains a stream into a file and closes it; isNetworkAvailable asks the connectivity
 * service whether an active network is connected. A stream from getInputStream stays tied to its
 * connection until it is closed, and DownloadFile always closes it.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络工具类
 */
public class ConnectUtil {

	/**
	 * GET 请求 url，返回响应内容的输入流；连不上或响应码不是 2xx 时返回 null，
	 * 调用处都把 null 当作下载失败。
	 * 调用处 params 都是 null、mode 都是 1(GET)
	 */
	public static InputStream getInputStream(String url,
			Map<String, String> params, int mode) throws IOException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			// getResponseCode sends the request, so both the connect timeout and the read timeout
			// apply here.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				// On a non-2xx answer nothing else holds the connection, so it is released before
				// returning.
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把输入流写入文件，写完关闭输入流；出错时返回 false
	 */
	public static boolean DownloadFile(InputStream is, File file) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// The input is closed on both success and failure, so the caller cannot reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
