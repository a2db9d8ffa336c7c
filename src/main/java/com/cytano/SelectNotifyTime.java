/*
 * Shows a fixed list of eight reminder-interval labels and returns the tapped one to the caller.
 * Tapping a row puts its label in the result under "time" with RESULT_OK and closes the screen,
 * while the back arrow closes it with no result.
 */
package com.cytano;

import adapter.CommenBaseAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 选择通知的时间间隔
 *
 */
@ContentView(R.layout.activity_selectnotifytime)
public class SelectNotifyTime extends BaseActivity{
	@ViewInject(R.id.lv)
	ListView lv;
	
	@ViewInject(R.id.iv_back)
	ImageView back;
	@ViewInject(R.id.iv_title)
	ImageView ivTitle;
	@ViewInject(R.id.right)
	Button sure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_reminder_time);
		// The confirm button stays hidden because a row tap alone completes the choice.
		sure.setVisibility(View.GONE);
		
		ArrayList<String> data=new ArrayList<String>();
		data.add("半小时内");
		data.add("一小时内");
		data.add("二小时内");
		data.add("四小时内");
		data.add("明天此刻前");
		data.add("三天内");
		data.add("七天内");
		data.add("十天内");
		lv.setAdapter(new CommenBaseAdapter<String>(mActivity, data){
			@Override
			public View getMyView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call and convertView is not reused, so each row
				// is styled here from scratch.
				TextView tv=new TextView(mActivity);
				tv.setTextColor(SelectNotifyTime.this.getResources().getColor(R.color.commen_tv_color));
				tv.setText(getItem(position));
				tv.setPadding(20, 20, 20, 20);
				tv.setBackgroundResource(R.drawable.form_line_bg);
				MyApplication.changFonts(tv, mActivity);
				return tv;
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it=new Intent();
				// The extra is the label text itself, not a duration, so callers must match on
				// these exact strings.
				it.putExtra("time", (String) lv.getAdapter().getItem(position));
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	
	@OnClick(R.id.iv_back)
	private void cancel(View v){
		// No setResult is called here, so the caller receives RESULT_CANCELED.
		finish();
	}
}
