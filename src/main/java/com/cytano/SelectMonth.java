/*
 * Month picker with one wheel whose items are months around the current month. Confirming returns
 * the chosen month with RESULT_OK, as a "time" extra in yyyy-MM form. The wheel index alone holds
 * the choice: index 360 is the current month, and each step moves one month. sure() rebuilds the
 * month from a new Calendar using the same offset.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import utils.DensityUtil;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.month_layout)
@SuppressLint("SimpleDateFormat")
public class SelectMonth extends BaseActivity {

	@ViewInject(R.id.day1)
	WheelView mWvDay1;
	@ViewInject(R.id.hour1)
	WheelView mWvHours1;
	@ViewInject(R.id.mins1)
	WheelView mWvMins1;
	@ViewInject(R.id.content)
	LinearLayout content;
	DayArrayAdapter dayAdapter1;
	NumericWheelAdapter hourAdapter1;
	NumericWheelAdapter minAdapter1;

	DayArrayAdapter dayAdapter2;
	NumericWheelAdapter hourAdapter2;
	NumericWheelAdapter minAdapter2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stretches the layout to the full screen width and to the height below the status bar.
		content.setMinimumWidth(DensityUtil.WIDTH);
		content.setMinimumHeight(DensityUtil.HEIGHT - DensityUtil.getStatusBarHeight(mActivity));
		Calendar calendar = Calendar.getInstance(Locale.US);

		mWvDay1.setWheelForeground(R.drawable.wheel_val_holo);
		dayAdapter1 = new DayArrayAdapter(this, calendar);
		mWvDay1.setViewAdapter(dayAdapter1);
		// Index 360 is the centre of the 721 items, which is the current month.
		mWvDay1.setCurrentItem(360);

		setTouchDarkEffect(new int[] { R.id.sure, R.id.cancel });
	}

	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		/**
		 * Counts months on each side of the centre. getItemsCount and the offset in sure() both
		 * depend on this 360.
		 */
		private final int daysCount = 360;
		Calendar calendar;

		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.time2_day, 0);
			this.calendar = calendar;
			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			weekday.setVisibility(View.GONE);
			TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			monthday.setTag(index);
			monthday.setText(getItemText(index));
			return view;
		}

		@Override
		public int getItemsCount() {
			// 360 months back, 360 months forward and the current month make 721 items.
			return daysCount * 2 + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Works on a clone so the shared base calendar never moves. For example, index 358
			// gives the month two before the current one, shown as the year plus a short month
			// name.
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.MONTH, index - daysCount);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM");
			return dateFormat.format(newCalendar.getTime());
		}
	}

	@OnClick(R.id.cancel)
	private void cancel(View v) {
		finish();
	}

	@OnClick(R.id.sure)
	private void sure(View v) {
		Calendar curCalendar1 = Calendar.getInstance(Locale.US);
		Calendar newCalendar1 = (Calendar) curCalendar1.clone();
		// Same offset as getItemText, but measured from the time of the click, so index 362
		// returns the month two after the current one. Calendar.add clamps the day when the target
		// month is shorter, so the month itself always comes out right.
		newCalendar1.add(Calendar.MONTH, mWvDay1.getCurrentItem() - 360);
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM");
		String s_start = dateFormat1.format(newCalendar1.getTime());

		Intent it = new Intent();
		it.putExtra("time", s_start);
		setResult(RESULT_OK, it);
		finish();
	}

}
