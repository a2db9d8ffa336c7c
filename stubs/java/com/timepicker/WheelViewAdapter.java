/* Stand-in for the wheel picker widget library (not served by any registry): what a WheelView shows. */
package com.timepicker;

import android.view.View;
import android.view.ViewGroup;

/**
 * The library's interface also asks for an empty item view and data set observers; this one has
 * neither.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of item index, reusing cachedView when it is not null.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
