/*
 * Wraps children into rows. onMeasure and onLayout each walk the non-GONE children with the same
 * break rule: a child starts a new line when the line already holds something and gap plus the
 * child's margin box would pass the inner width. onMeasure uses the walk to size the view, and
 * onLayout uses it to record lines and place children. The two passes must keep that rule
 * identical, or the measured height will not match the rows drawn. Gap settings are read once in
 * the constructor. The layout-params overrides make sure every child has MarginLayoutParams, which
 * both passes cast to.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cytano.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * Attributes: fl_horizontalChildGap and fl_verticalChildGap are the gaps between children and
 * between lines; with fl_isDistributionWhiteSpacing the space left over in a full line is shared
 * out between its children. Children take MarginLayoutParams.
 */
public class BGAFlowLayout extends ViewGroup {
	private int mHorizontalChildGap;
	private int mVerticalChildGap;
	private boolean mIsDistributionWhiteSpacing;

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default gap is 10dp in pixels. For example, at density 2.0 it is 20 px.
		int defGap = (int) (10 * context.getResources().getDisplayMetrics().density);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BGAFlowLayout);
		mHorizontalChildGap = ta.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_horizontalChildGap, defGap);
		mVerticalChildGap = ta.getDimensionPixelSize(R.styleable.BGAFlowLayout_fl_verticalChildGap, defGap);
		mIsDistributionWhiteSpacing = ta.getBoolean(R.styleable.BGAFlowLayout_fl_isDistributionWhiteSpacing, false);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width means no limit, so every child goes on a single line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int maxWidth = 0;
		int totalHeight = 0;
		boolean firstLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child is measured against the parent's full specs with nothing counted as used,
			// so a child's size never depends on where it lands in a row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + mHorizontalChildGap + childWidth > maxLineWidth) {
				maxWidth = Math.max(maxWidth, lineWidth);
				// The vertical gap goes only between lines, never above the first line.
				totalHeight += (firstLine ? 0 : mVerticalChildGap) + lineHeight;
				firstLine = false;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += (lineWidth > 0 ? mHorizontalChildGap : 0) + childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// Closes the last open line. With no visible children, totalHeight stays 0 and only the
		// padding is measured.
		if (lineWidth > 0) {
			maxWidth = Math.max(maxWidth, lineWidth);
			totalHeight += (firstLine ? 0 : mVerticalChildGap) + lineHeight;
		}

		int width = maxWidth + getPaddingLeft() + getPaddingRight();
		// EXACTLY takes the given width. AT_MOST shrinks to the widest line plus padding, but
		// never beyond the limit.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Inner width comes from the final bounds. Under an EXACTLY width spec this is the same
		// value onMeasure wrapped against, so both passes break at the same children.
		int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();

		// split the children into lines the same way onMeasure did
		List<List<View>> lines = new ArrayList<List<View>>();
		// These are parallel lists: index i of lineWidths and of lineHeights belongs to
		// lines.get(i).
		List<Integer> lineWidths = new ArrayList<Integer>();
		List<Integer> lineHeights = new ArrayList<Integer>();
		List<View> line = new ArrayList<View>();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + mHorizontalChildGap + childWidth > maxLineWidth) {
				lines.add(line);
				lineWidths.add(lineWidth);
				lineHeights.add(lineHeight);
				line = new ArrayList<View>();
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += (lineWidth > 0 ? mHorizontalChildGap : 0) + childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			// The child is added after the break test, so a child that wrapped becomes the first
			// member of the new line.
			line.add(child);
		}
		if (!line.isEmpty()) {
			lines.add(line);
			lineWidths.add(lineWidth);
			lineHeights.add(lineHeight);
		}

		int top = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			List<View> views = lines.get(i);
			float gap = mHorizontalChildGap;
			// only lines that wrapped are full; the last one keeps the plain gap
			if (mIsDistributionWhiteSpacing && i < lines.size() - 1 && views.size() > 1) {
				// Spreads the unused width over the gaps between children. Example: inner width
				// 300 and a line of 240 with 4 children gives 60 / 3 = 20 extra per gap, so the
				// last child ends at the right edge.
				gap += (float) (maxLineWidth - lineWidths.get(i)) / (views.size() - 1);
			}
			float left = getPaddingLeft();
			for (View child : views) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				// left is a float so fractional extra gaps add up across the line. It is truncated
				// only when each child's position is taken.
				int childLeft = (int) left + lp.leftMargin;
				int childTop = top + lp.topMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
						childTop + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
			}
			// Each line advances by its tallest child, so shorter children sit at the top of their
			// line.
			top += lineHeights.get(i) + mVerticalChildGap;
		}
	}

	/**
	 * Together these overrides give every child MarginLayoutParams: children inflated from XML,
	 * children added in code, and children carrying other params. The casts in onMeasure and
	 * onLayout depend on this.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
