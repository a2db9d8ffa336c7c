/*
 * Shows a count in a text view, hiding the view at zero while keeping its space, and showing 99+
 * for any count above 99.
 */
package utils;

import android.view.View;
import android.widget.TextView;

public class CountUtil {
    public static void setCount(TextView tv,int count){
        tv.setVisibility(count==0 ? View.INVISIBLE:View.VISIBLE);
        tv.setText(""+(count>99?"99+":count));
    }
}
