/*
 * Exit confirmation screen: a full-width overlay holding an exit image sized to the screen width.
 * Tapping the image logs out, while tapping anywhere else only closes the screen.
 */
package com.cytano;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.litesuits.android.log.Log;

import org.simple.eventbus.EventBus;

import utils.DensityUtil;
import utils.SP_Util;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exit)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExitAct extends BaseActivity {
	@ViewInject(R.id.ll)
	RelativeLayout ll;
	@ViewInject(R.id.iv1)
	ImageView iv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from setting the minimum size is swallowed, and layout continues.
		try {
			ll.setMinimumWidth(1000);
			ll.setMinimumHeight(2000);
		} catch (Exception e) {
		}
		int totalWidth = DensityUtil.getWidth(this);
		LayoutParams params = ll.getLayoutParams();
		params.width = totalWidth;
		Log.v("test", "totalWidth=" + totalWidth);
		// 获取图片的原始高度宽度等信息
		int totalHeight;

		// 下面是计算点击退出之后显示的图片背景的实际宽度和高度
		Bitmap bitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.exit_button_normal);
		// The height keeps the image's aspect ratio at screen width. A 720x300 bitmap on a
		// 1080-pixel screen gives 300*1080/720 = 450.
		totalHeight = bitmap.getHeight() * totalWidth / bitmap.getWidth();
		// 设置显示宽度和高度
		LayoutParams params2 = iv1.getLayoutParams();
		params2.height = totalHeight;

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path closes the screen without stopping push or clearing the password.
				finish();
			}
		});
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出登录，并不接收pusn 消息
				JPushInterface.stopPush(mActivity);
				// 将密码设置为空
				SP_Util.setPw("", mActivity);
				// 发送退出事件
				EventBus.getDefault().post("", "exit");
				finish();
			}
		});
	}
}
