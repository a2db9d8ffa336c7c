/*
 * Copies text to the system clipboard and reads it back, using the clip-based API above Honeycomb
 * and the older text clipboard otherwise.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ClipboardUtil {

    @SuppressLint("NewApi")
    public static void copy(String hasCopyString, Context context) {

        // The comparison is strictly greater-than, so Honeycomb itself (API 11) takes the older
        // branch and only API 12 and up use ClipData.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", hasCopyString);
            c.setPrimaryClip(clipData);
        }else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(hasCopyString);
        }
        // Runs after either branch, so every copy shows the same confirmation toast.
        Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }
    /**
     * The return type depends on the branch: a ClipData on newer devices or a trimmed String on
     * older ones, so callers must check the type before using it.
     */
    @SuppressLint("NewApi")
    public static Object paste(Context context){
        Object clipData;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipData = c.getPrimaryClip();
        }else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipData = c.getText().toString().trim();
        }
        return clipData;
    }
}
