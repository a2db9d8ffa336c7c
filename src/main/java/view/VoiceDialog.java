/*
 * Shows a dialog holding an image with a frame animation, starting the animation shortly after
 * show and stopping it on dismiss. When an activity has been set with setActivity, dismissing also
 * calls its stopSpeak and resets its type to VoiceType.DEF.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytano.BaseVoiceActivity;
import com.cytano.R;

public class VoiceDialog extends Dialog {
    private ImageView mLoadingIV;//加载控件

    private AnimationDrawable mAnimatiionDrawable;
    private BaseVoiceActivity mActivity;
    protected VoiceDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public VoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public VoiceDialog(Context context) {
        super(context);
    }
    
    public void setActivity(BaseVoiceActivity a) {
        mActivity = a;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_voice_loading, null);
        mLoadingIV = (ImageView)v.findViewById(R.id.iv_voice);
        // The layout's image drawable must be an AnimationDrawable. This field stays null until
        // onCreate runs on the first show.
        mAnimatiionDrawable = (AnimationDrawable) mLoadingIV.getDrawable();
        setContentView(v);
    }

    @Override
    public void show() {
        super.show();
        // The start is posted 10 ms later on the calling thread's looper rather than run directly
        // inside show.
        Handler handler = new Handler() {
            
        };
        handler.postDelayed(new Runnable() {
            public void run() {
                if(mAnimatiionDrawable != null)
                    mAnimatiionDrawable.start();
            }
        }, 10);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers a dismiss before onCreate has created the animation.
        if(mAnimatiionDrawable != null)
            mAnimatiionDrawable.stop();
        if (mActivity != null) {
            mActivity.stopSpeak();
            mActivity.type = BaseVoiceActivity.VoiceType.DEF;
        }
    }
}
