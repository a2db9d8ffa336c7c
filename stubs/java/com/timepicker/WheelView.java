/*
 * Stand-in for the wheel picker widget library (not served by any registry): a vertical wheel
 * that draws its adapter's item views around the current item. Dragging it up or down turns it
 * an item at a time; a tap above or below the middle item moves one item that way.
 */
package com.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class WheelView extends View {

	/** Items shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private Drawable centerDrawable;

	/** Item views by their offset from the current item, reused between draws. */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private int itemHeight;

	private int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;
	/** How far the items are dragged from their resting place, in pixels. */
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Kept as given until an adapter is set; with an adapter it wraps round (cyclic) or stays in
	 * range.
	 */
	public void setCurrentItem(int index) {
		// Unlike the library, which ignores an out-of-range index on a wheel that is not cyclic
		// and does nothing while no adapter is set, this stub clamps the index and stores it even
		// without an adapter. It also has no changing listeners to tell.
		int count = getItemsCount();
		if (count > 0) {
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(count - 1, index));
			}
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * The drawable laid over the middle (current) item.
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The item at offset from the current item, or -1 past either end of a wheel that is not
	 * cyclic.
	 */
	private int itemIndex(int offset) {
		int count = getItemsCount();
		int index = currentItem + offset;
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/**
	 * The view of the item at offset from the current item, measured to the given width (0: its
	 * own width) and laid out.
	 */
	private View bindItem(int offset, int index, int width) {
		View view = viewAdapter.getItem(index, itemViews.get(offset), null);
		itemViews.put(offset, view);
		// Item views have no parent; a TextView needs layout params to take new text later.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (getItemsCount() > 0) {
			View item = bindItem(0, itemIndex(0) < 0 ? 0 : itemIndex(0), 0);
			width = item.getMeasuredWidth();
			height = item.getMeasuredHeight() * VISIBLE_ITEMS;
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() <= 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		View center = bindItem(0, itemIndex(0) < 0 ? 0 : itemIndex(0), width);
		itemHeight = center.getMeasuredHeight();
		if (itemHeight <= 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		int reach = centerTop / itemHeight + 2;
		for (int offset = -reach; offset <= reach; offset++) {
			int index = itemIndex(offset);
			if (index < 0) {
				continue;
			}
			View view = offset == 0 ? center : bindItem(offset, index, width);
			float top = centerTop + offset * itemHeight + scrollOffset;
			// Items away from the middle are drawn fainter.
			int alpha = Math.max(0x30, 0xff - Math.abs(offset) * 0x60);
			int saved = canvas.saveLayerAlpha(0, top, getWidth(), top + itemHeight, alpha);
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restoreToCount(saved);
		}
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
	}

	/**
	 * Moves the current item by steps if the wheel allows it; returns whether it moved.
	 */
	private boolean move(int steps) {
		int count = getItemsCount();
		int index = currentItem + steps;
		if (!cyclic && (index < 0 || index >= count)) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() <= 0 || itemHeight <= 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollOffset += y - lastY;
				// Dragging down brings the earlier items into the middle.
				while (scrollOffset > itemHeight / 2f && move(-1)) {
					scrollOffset -= itemHeight;
				}
				while (scrollOffset < -itemHeight / 2f && move(1)) {
					scrollOffset += itemHeight;
				}
				// At the end of a wheel that is not cyclic it gives by at most half an item.
				scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
				invalidate();
			}
			lastY = y;
			break;
		// Lifting the finger drops scrollOffset at once, with no fling and no eased settling as
		// the library's scroller gives.
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int centerTop = (getHeight() - itemHeight) / 2;
				if (y < centerTop) {
					move(-1);
				} else if (y > centerTop + itemHeight) {
					move(1);
				}
			}
			scrollOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
