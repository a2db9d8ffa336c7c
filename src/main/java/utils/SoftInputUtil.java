/*
 * Hides the on-screen keyboard for an activity's focused view.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {
    /**如果软键盘显示，则隐藏*/
    public static void hideSoftInput(Activity activity){
       InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs an active input manager, a focused view and its window token; if any is missing,
        // nothing happens. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        if(imm.isActive()&&activity.getCurrentFocus()!=null){
            if (activity.getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                      InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
