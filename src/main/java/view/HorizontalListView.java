/*
 * Creates a child for every adapter item and scrolls by moving those children, not by View
 * scrolling. onLayout rebuilds all children from the adapter only when the data or the size
 * changed. It then remeasures them, clamps mScrollX to the new range and places them starting at
 * -mScrollX. scrollToX afterwards shifts the existing children by the difference. mScrollX,
 * mTotalWidth and the children's positions must stay in step, so every scroll goes through
 * scrollToX and every rebuild through onLayout.
 */
package view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右拖动的列表。子项由 adapter 的 getView 生成，parent 参数为本控件(已测量)；
 * 点击交给子项自己处理，只有横向拖动超过 touchSlop 且内容超出宽度时才拦截
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 已向左滚动的距离 */
	private int mScrollX = 0;
	/** 全部子项宽度之和 */
	private int mTotalWidth = 0;
	/**
	 * Starts true so the first layout creates the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * -1 means no layout has happened yet, which forces the first rebuild.
	 */
	private int mLastWidth = -1;
	private int mLastHeight = -1;
	private float mLastX;
	private int mTouchSlop;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its changes from triggering layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection concept, so this always returns null.
		return null;
	}

	/**
	 * 滚动到第 position 项
	 */
	@Override
	public void setSelection(int position) {
		// position is a child index. Because every adapter item gets a child, it matches the
		// adapter position. Out-of-range values are ignored.
		if (position >= 0 && position < getChildCount()) {
			// getLeft is relative to the current scroll, so adding mScrollX gives the absolute
			// offset. scrollToX clamps it, so items near the end may not reach the left edge.
			scrollToX(getChildAt(position).getLeft() + mScrollX);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		if (mAdapter == null) {
			// With no adapter the view holds no children and cannot scroll.
			removeAllViewsInLayout();
			mTotalWidth = 0;
			return;
		}
		if (mDataChanged || width != mLastWidth || height != mLastHeight) {
			mDataChanged = false;
			mLastWidth = width;
			mLastHeight = height;
			// Every item is recreated with a null convertView and no old view is reused, so the
			// cost grows with the item count.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = generateDefaultLayoutParams();
				}
				// Passing true stops each addition from requesting another layout while this one
				// is running.
				addViewInLayout(child, -1, params, true);
			}
		}

		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mTotalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is applied exactly. WRAP_CONTENT or MATCH_PARENT, which are negative,
			// measure UNSPECIFIED and let the child pick its own width.
			int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(
					params.width, MeasureSpec.EXACTLY) : MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightSpec, 0, params.height));
			mTotalWidth += child.getMeasuredWidth();
		}
		// Clamps after the total width changes. Example: total 900 and width 400 give a maximum of
		// 500, so a saved 600 becomes 500.
		mScrollX = Math.max(0, Math.min(mScrollX, getMaxScrollX()));

		int childLeft = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(),
					child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	private int getMaxScrollX() {
		// This is zero when everything fits, which also turns off dragging in
		// onInterceptTouchEvent.
		return Math.max(0, mTotalWidth - getWidth());
	}

	private void scrollToX(int x) {
		int newScrollX = Math.max(0, Math.min(x, getMaxScrollX()));
		// dx is positive when scrolling back toward the start, because the children then move
		// right.
		int dx = mScrollX - newScrollX;
		if (dx != 0) {
			mScrollX = newScrollX;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal move past touch slop takes the gesture, so taps and short moves
			// stay with the children. Telling the parent not to intercept keeps an enclosing
			// scroller from taking over the drag.
			if (getMaxScrollX() > 0 && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				// Resetting the anchor here keeps the first scroll step from jumping by the slop
				// distance.
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down, so drags that start on empty space still
			// set the anchor.
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left raises mScrollX. For example, moving from x=300 to x=260
			// scrolls by 40.
			scrollToX(mScrollX + (int) (mLastX - ev.getX()));
			mLastX = ev.getX();
			break;
		}
		// Every event is consumed so the following moves keep arriving here.
		return true;
	}

	/**
	 * These three report mScrollX and mTotalWidth so a standard horizontal scroll bar matches the
	 * custom scrolling.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		return mTotalWidth;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return mScrollX;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}
}
