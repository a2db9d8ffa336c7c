/*
 * Opens a local file in an installed app that can view it. openFile tests the file name against
 * the image, audio and video suffix lists from app resources, in that order, and otherwise asks
 * getContentType's fixed suffix table for a MIME type. It then sends an ACTION_VIEW intent with a
 * file URI. If no app accepts it, the error is caught and a toast is shown instead.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cytano.R;

import java.io.File;

public class OperateFile {

	private static String TAG = "OperateFile";
	
	
	/** 
	 * 打开文件 
	 * @param f 要打开的文件 
	 */ 
	public static void openFile(File f, Context context) { 
		Intent intent = new Intent(); 
		//设置intent的Action属性 
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// This flag lets the start succeed even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		//按文件后缀设置intent的data和Type属性。 
		String fileName = f.getName();
		// A suffix found in several lists takes the first match: image, then audio, then video.
		if (checkFileType(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {
			intent.setDataAndType(Uri.fromFile(f), "image/*");
		}else if(checkFileType(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))){
			intent.setDataAndType(Uri.fromFile(f), "audio/*");
		}else if (checkFileType(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {
			intent.setDataAndType(Uri.fromFile(f), "video/*");
		}else {
			// getContentType never returns null, so setDataAndType always gets a type.
			intent.setDataAndType(Uri.fromFile(f), getContentType(fileName));
		}
		//跳转 
		try {
			//如果没有找到能打开附件的程序Toast提示
			context.startActivity(intent);
		} catch (Exception e) {
			// Any exception from startActivity ends here, not only a missing viewer.
			e.printStackTrace();
			ToastUtils.showToast(context, "找不到查看该附件的程序");
		}
	} 
	
	
	/*---------------------根据文件后缀名-----------------------------*/
	/** 遍历数组中字符串一一匹配 */
	private static boolean checkFileType(String fileName, String[] extendName) {
		// endsWith is case-sensitive, so an entry matches only a name ending in the same case; an
		// empty list gives false.
		boolean result = false;
		for (String ext : extendName) {
			if (fileName.endsWith(ext)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private static String getContentType(String fileName) {
		String type = "application/octet-stream";
		// 获取后缀名前的分隔符"."在fileName中的位置。
		int dotIndex = fileName.lastIndexOf(".");
		// No dot means no suffix, so the generic binary type is returned.
		if (dotIndex < 0) {
			return type;
		}
		/* 获取文件的后缀名 */
		String end = fileName.toLowerCase();
		end = end.substring(end.lastIndexOf(".") + 1);// 结果可能是"java"，

		// Only the text after the last dot counts, so "a.tar.gz" is matched on "gz", which is
		// unlisted and stays application/octet-stream.
		if (end.equals("html") || end.equals("htm") || end.equals("shtml")) {
			type = "text/html";
		} else if (end.equals("css")) {
			type = "text/css";
		} else if (end.equals("xml")) {
			type = "text/xml";
		} else if (end.equals("gif")) {
			type = "image/gif";
		} else if (end.equals("js")) {
			type = "application/x-javascript";
		} else if (end.equals("atom")) {
			type = "application/atom+xml";
		} else if (end.equals("rss")) {
			type = "application/rss+xml";
		} else if (end.equals("mml")) {
			type = "text/mathml";
		} else if (end.equals("txt")) {
			type = "text/plain";
		} else if (end.equals("jad")) {
			type = "text/vnd.sun.j2me.app-descriptor";
		} else if (end.equals("wml")) {
			type = "text/vnd.wap.wml";
		} else if (end.equals("htc")) {
			type = "text/x-component";
		} else if (end.equals("tif") || end.equals("tiff")) {
			type = "image/tiff";
		} else if (end.equals("wbmp")) {
			type = "image/vnd.wap.wbmp";
		} else if (end.equals("ico")) {
			type = "image/x-icon";
		} else if (end.equals("jng")) {
			type = "image/x-jng";
		} else if (end.equals("bmp")) {
			type = "image/x-ms-bmp";
		} else if (end.equals("svg")) {
			type = "image/svg+xml";
		} else if (end.equals("jar") || end.equals("var") || end.equals("ear")) {
			type = "application/java-archive";
		} else if (end.equals("doc")) {
			type = "application/msword";
		} else if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("rtf")) {
			type = "application/rtf";
		} else if (end.equals("xls")) {
			type = "application/vnd.ms-excel";
		} else if (end.equals("ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.equals("7z")) {
			type = "application/x-7z-compressed";
		} else if (end.equals("rar")) {
			type = "application/x-rar-compressed";
		} else if (end.equals("swf")) {
			type = "application/x-shockwave-flash";
		} else if (end.equals("rpm")) {
			type = "application/x-redhat-package-manager";
		} else if (end.equals("der") || end.equals("pem")
				|| end.equals("crt")) {
			type = "application/x-x509-ca-cert";
		} else if (end.equals("xhtml")) {
			type = "application/xhtml+xml";
		} else if (end.equals("zip")) {
			type = "application/zip";
		} else if (end.equals("mid") || end.equals("midi")
				|| end.equals("kar")) {
			type = "audio/midi";
		} else if (end.equals("mp3")) {
			type = "audio/mpeg";
		} else if (end.equals("ogg")) {
			type = "audio/ogg";
		} else if (end.equals("m4a")) {
			type = "audio/x-m4a";
		} else if (end.equals("ra")) {
			type = "audio/x-realaudio";
		} else if (end.equals("3gpp") || end.equals("3gp")) {
			type = "video/3gpp";
		} else if (end.equals("mp4")) {
			type = "video/mp4";
		} else if (end.equals("mpeg") || end.equals("mpg")) {
			type = "video/mpeg";
		} else if (end.equals("mov")) {
			type = "video/quicktime";
		} else if (end.equals("flv")) {
			type = "video/x-flv";
		} else if (end.equals("m4v")) {
			type = "video/x-m4v";
		} else if (end.equals("mng")) {
			type = "video/x-mng";
		} else if (end.equals("asx") || end.equals("asf")) {
			type = "video/x-ms-asf";
		} else if (end.equals("wmv")) {
			type = "video/x-ms-wmv";
		} else if (end.equals("avi")) {
			type = "video/x-msvideo";
		}
		// Unlisted suffixes fall through every branch and return the default set at the start.
		return type;
	}

	
	
}
