/*
 * Shows a centered loading dialog with a message and a rotating image. The rotation starts each
 * time the dialog is shown, and the dialog dismisses itself as soon as its window loses focus.
 */
package view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

public class CustomProgressDialog extends Dialog {

    private ImageView ivLoading;
    // 动画
    private Animation operatingAnim;

    public CustomProgressDialog(Activity context, String strMessage) {
        // Uses the CustomProgressDialog style as the default theme.
        this(context, R.style.CustomProgressDialog, strMessage);
    }

    public CustomProgressDialog(Activity context, int theme, String strMessage) {
        super(context, theme);
        // Setting the content in the constructor lets the views be looked up right away.
        this.setContentView(R.layout.dialog_custom_progress);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tvMsg = (TextView) this.findViewById(R.id.tv_loadingmsg);
        MyApplication.changFonts(tvMsg, context);// 更改字体
        ivLoading = (ImageView) this.findViewById(R.id.iv_loading);
        //通过XML动画设置图标旋转的中心和速率
        operatingAnim = AnimationUtils.loadAnimation(context,
                R.anim.lj_progress_medium);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end.
        operatingAnim.setInterpolator(lin);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

    @Override
    public void show() {
        super.show();
        // The animation starts only after super.show(), so it runs each time the dialog appears.
        ivLoading.startAnimation(operatingAnim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of focus dismisses the dialog, for example when another window comes to the
        // front.
        if (!hasFocus) {
            dismiss();
        }
    }
}
