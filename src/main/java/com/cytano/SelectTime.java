/*
 * Lets the user pick one date and time, or a start and an end, from wheels of day, hour and
 * minute, and returns them as "yyyy-MM-dd HH:mm" strings. The intent flag isSelectTwoTime decides
 * whether the second row is shown and whether the result holds "time" or "start" and "end", and
 * isAfterNow rejects a single time in the past. onCreate builds the adapters and sets the starting
 * hour and minute, and onWindowFocusChanged attaches the adapters once. The confirm handler reads
 * each wheel's current item back through its adapter to build and check the strings.
 */
package com.cytano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timepicker.AbstractWheelTextAdapter;
import com.timepicker.NumericWheelAdapter;
import com.timepicker.WheelView;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.DensityUtil;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 选择开始和结束提醒时间
 * 
 */
@SuppressLint("SimpleDateFormat")
@ContentView(R.layout.time2_layout)
public class SelectTime extends BaseActivity{

	@ViewInject(R.id.start)
	TextView mStart;
	@ViewInject(R.id.end)
	TextView mEnd;
	@ViewInject(R.id.content)
	LinearLayout content;
	@ViewInject(R.id.ll2)
	LinearLayout ll2;

	@ViewInject(R.id.hour1)
	WheelView mWvHours1;
	@ViewInject(R.id.mins1)
	WheelView mWvMins1;
	@ViewInject(R.id.day1)
	WheelView mWvDay1;
	@ViewInject(R.id.hour2)
	WheelView mWvHours2;
	@ViewInject(R.id.mins2)
	WheelView mWvMins2;
	@ViewInject(R.id.day2)
	WheelView mWvDay2;
	
	// Adapters are attached only on the first window focus
	Boolean isOnce = true;
	/**
	 * When false, only the first row is shown and the result carries a single "time"; when true,
	 * the start must not be after the end.
	 */
	Boolean mIsSelectTwoTime;
	Boolean mIsAfterNow;//选择的时间是否不能小于当前时间

	NumericWheelAdapter hourAdapter1;
	NumericWheelAdapter minAdapter1;
	DayArrayAdapter dayAdapter1;
	NumericWheelAdapter hourAdapter2;
	NumericWheelAdapter minAdapter2;
	DayArrayAdapter dayAdapter2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsSelectTwoTime = getIntent().getBooleanExtra("isSelectTwoTime", false);
		mIsAfterNow = getIntent().getBooleanExtra("isAfterNow", false);
		if(!mIsSelectTwoTime){
			mStart.setVisibility(View.GONE);
			mEnd.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
		}
		
		// The panel is forced to at least the screen width and the screen height minus the status
		// bar.
		content.setMinimumWidth(DensityUtil.WIDTH);
		content.setMinimumHeight(DensityUtil.HEIGHT
				-DensityUtil.getStatusBarHeight(mActivity));

		// 小时
		hourAdapter1 = new NumericWheelAdapter(this, 0, 23, "%02d");
		hourAdapter1.setItemResource(R.layout.wheel_text_item);
		hourAdapter1.setItemTextResource(R.id.text);
		// 分钟
		minAdapter1 = new NumericWheelAdapter(this, 0, 59, "%02d");
		minAdapter1.setItemResource(R.layout.wheel_text_item);
		minAdapter1.setItemTextResource(R.id.text);
		// 日期
		Calendar c = Calendar.getInstance(Locale.US);
		{
			// The wheels start at the current hour and minute, and the item index equals the value
			// because both adapters begin at 0.
			mWvHours1.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			mWvMins1.setCurrentItem(c.get(Calendar.MINUTE));
			dayAdapter1 = new DayArrayAdapter(this, c);
		}

		//小时
		hourAdapter2 = new NumericWheelAdapter(this, 0, 23, "%02d");
		hourAdapter2.setItemResource(R.layout.wheel_text_item);
		hourAdapter2.setItemTextResource(R.id.text);
		// 分钟
		minAdapter2 = new NumericWheelAdapter(this, 0, 59, "%02d");
		minAdapter2.setItemResource(R.layout.wheel_text_item);
		minAdapter2.setItemTextResource(R.id.text);
		// 日期
		Calendar c2 = Calendar.getInstance(Locale.US);
		{
			// HOUR plus 12 in the afternoon gives the same 0–23 value as HOUR_OF_DAY, so 3 PM
			// gives 3 + 12 = 15.
			mWvHours2.setCurrentItem(c2.get(Calendar.HOUR) + (c2.get(Calendar.AM_PM) == Calendar.AM ? 0 : 12));
			mWvMins2.setCurrentItem(c2.get(Calendar.MINUTE));
			mWvHours2.setWheelForeground(R.drawable.wheel_val_holo);
			mWvMins2.setWheelForeground(R.drawable.wheel_val_holo);
			mWvDay2.setWheelForeground(R.drawable.wheel_val_holo);
			dayAdapter2 = new DayArrayAdapter(this, c);
		}
		
		setTouchDarkEffect(new int[]{R.id.sure, R.id.cancel});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus && isOnce){
			isOnce = false;
			// 小时
			mWvHours1.setViewAdapter(hourAdapter1);
			mWvHours1.setCyclic(true);
			// 分钟
			mWvMins1.setViewAdapter(minAdapter1);
			mWvMins1.setCyclic(true);
			// 日期
			mWvDay1.setViewAdapter(dayAdapter1);
			// Item 360 is the middle of the 721 days, which is today.
			mWvDay1.setCurrentItem(360);

			// 小时
			mWvHours2.setViewAdapter(hourAdapter2);
			mWvHours2.setCyclic(true);
			// 分钟
			mWvMins2.setViewAdapter(minAdapter2);
			mWvMins2.setCyclic(true);
			
			mWvDay2.setViewAdapter(dayAdapter2);
		    mWvDay2.setCurrentItem(360);
		}
	}
	
	@OnClick(2131427534)
	private void cancel(View v){
		finish();
	}
	@OnClick(2131427533)
	private void sure(View v){
		// Each piece comes from the adapter's text for the wheel's current item, so hour item 7
		// and minute item 5 add " 07:05" after the day's yyyy-MM-dd text, matching the pattern
		// parsed below.
		String s_start = dayAdapter1.getItemText(mWvDay1.getCurrentItem()).toString() + " " +
			hourAdapter1.getItemText(mWvHours1.getCurrentItem()) + ":" +
			minAdapter1.getItemText(mWvMins1.getCurrentItem());
		String s_end = dayAdapter2.getItemText(mWvDay2.getCurrentItem()).toString() + " " +
			hourAdapter2.getItemText(mWvHours2.getCurrentItem()) + ":" +
			minAdapter2.getItemText(mWvMins2.getCurrentItem());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Timestamp timeStamp_start;
		Intent it=new Intent();
		try {
			timeStamp_start = new Timestamp(dateFormat
					.parse(s_start).getTime());
			if(mIsSelectTwoTime){
				Timestamp timeStamp_end = new Timestamp(dateFormat
						.parse(s_end).getTime());
				// after is strict, so equal start and end times are accepted.
				if(timeStamp_start.after(timeStamp_end)){
					toast("结束时间得大于开始时间");
					return;
				}
				it.putExtra("start", s_start);
				it.putExtra("end", s_end);
			}else{
				// The parsed time has zero seconds, so picking the current minute at 10:30:20
				// yields 10:30:00, which is before now and is rejected.
				if(mIsAfterNow && timeStamp_start.before(new Date())){
					toast("提醒时间不能小于当前时间");
					return;
				}else{
					it.putExtra("time", s_start);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Day adapter
	 */
	
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Days shown before and after today
		private final int daysCount = 360;

		/**
		 * Base date for every item; it is cloned before each shift, so this instance is never
		 * changed.
		 */
		Calendar calendar;

		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.time2_day, 0);
			this.calendar = calendar;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			Calendar newCalendar = (Calendar) calendar.clone();
			// Index minus 360 is the day offset: index 359 is yesterday, 361 is tomorrow and 0 is
			// 360 days back.
			newCalendar.add(Calendar.DAY_OF_YEAR, index - daysCount);

			View view = super.getItem(index, cachedView, parent);

			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			weekday.setTag(index);
			// The centre item shows "Today" with an empty weekday instead of a formatted date.
			if (index == daysCount) {
				weekday.setText("");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("EEE");
				weekday.setText(sdf.format(newCalendar.getTime()));
			}

			TextView monthday = (TextView) view
					.findViewById(R.id.time2_monthday);
			monthday.setTag(index);
			if (index == daysCount) {
				monthday.setText("Today");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
				monthday.setText(sdf.format(newCalendar.getTime()));
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			// 360 days on each side plus today gives 721 items, indices 0 to 720.
			return daysCount * 2 + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Returns the full yyyy-MM-dd date for the item, which sure parses, unlike the short
			// "MMM dd" label shown on the wheel.
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, index - daysCount);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(newCalendar.getTime());
		}
	}
}
