/*
 * Stand-in for the wheel picker widget library (not served by any registry): an adapter whose
 * items are a layout with a text view showing getItemText.
 */
package com.timepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected LayoutInflater inflater;
	/** The item layout. */
	protected int itemResource;
	/** The id of the TextView in the item layout; 0 means the layout is itself the TextView. */
	protected int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public abstract int getItemsCount();

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// This stub always inflates itemResource and skips range checks. The library's adapter
		// builds a TextView in code for its text-view resource value and gives null for an index
		// out of range.
		View view = cachedView;
		if (view == null) {
			view = inflater.inflate(itemResource, parent, false);
		}
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}
}
