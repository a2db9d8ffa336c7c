/*
 * Shows a full-screen splash image, then after a fixed delay opens the login screen and closes
 * itself. onResume and onPause pass each lifecycle change on to JPushInterface before calling the
 * superclass.
 */
package com.cytano;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends InstrumentedActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView iv=new ImageView(this);
		// The image fills the screen, and CENTER_CROP scales it to cover the whole view, cropping
		// the overflow rather than leaving empty bars.
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setAdjustViewBounds(true);
		iv.setBackgroundResource(R.drawable.welcome);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(iv);
		
		// After 1500 ms the Handler opens LoginActivity and finishes this splash, so Back does not
		// return to it; a splash left by Back before then opens nothing.
		new Handler() {
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
			    Intent i= new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(i);
				
				finish();
			};
		}.sendEmptyMessageDelayed(0, 1500);
	}
	@Override
	protected void onResume() {
		// Each resume is passed to JPushInterface, paired with the onPause call below.
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
}
