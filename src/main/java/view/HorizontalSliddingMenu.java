/*
 * Turns a horizontal scroll view into a two-panel slide menu: its single wrapper child holds a
 * menu panel and a content panel, both first sized to DensityUtil.WIDTH. Scrolling to x = 0 shows
 * the menu and scrolling to the view's width shows the content, with mIsOpen recording which one
 * is meant to be showing. After the first non-empty layout it moves to the content panel. On
 * finger lift the touch code snaps to one side, and closing an open menu by dragging calls the
 * refresh listener.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import utils.DensityUtil;

@SuppressLint("ClickableViewAccessibility")
public class HorizontalSliddingMenu extends HorizontalScrollView {

	/**
	 * Set from DensityUtil.WIDTH on the first measure, then replaced by the real view width on
	 * every layout.
	 */
	private int mWidth;
	private ViewGroup mMenuViewGroup;
	private ViewGroup mContentViewGroup;
	private boolean mIsOnce = true;
	/**
	 * True means the menu (scroll 0) is meant to be showing.
	 */
	private boolean mIsOpen = true;
	Boolean ifFirst = true;
	public RefreshListener refreshListener;

	private double startx;
	private double starty;
	private double endx;
	private double endy;
	private double maxDistance;
	/**
	 * Gestures whose largest move is under this many pixels count as a tap.
	 */
	private double safeDistance = 10;

	private LinearLayout mWapper;
	private Boolean ifClickContent = false;

	public HorizontalSliddingMenu(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HorizontalSliddingMenu(Context context) {
		this(context, null);
	}

	public HorizontalSliddingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs once because it rewrites the children's layout params; child 0 must be a
		// LinearLayout whose first two children are ViewGroups.
		if (mIsOnce) {
			mWapper = (LinearLayout) getChildAt(0);
			mMenuViewGroup = (ViewGroup) mWapper.getChildAt(0);
			mContentViewGroup = (ViewGroup) mWapper.getChildAt(1);

			mWidth = DensityUtil.WIDTH;
			mContentViewGroup.getLayoutParams().width = mWidth;
			mMenuViewGroup.getLayoutParams().width = mWidth;
			mIsOnce = false;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mWidth = r - l;
		// Waits for a non-zero width so the first jump to the content panel lands at the right
		// offset.
		if (mWidth > 0) {
			if (ifFirst) {
				ifFirst = false;
				this.smoothScrollTo(mWidth, 0);
				mIsOpen = false;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean touch;
		int action = ev.getAction();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			startx = ev.getX();
			starty = ev.getY();
			// With the menu closed, downs and moves are not intercepted so the content's children
			// get them; with it open the scroll view takes them.
			if (!mIsOpen) {
				touch = false;
			} else {
				touch = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsOpen) {
				touch = false;
			} else {
				touch = true;
			}
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			touch = super.onInterceptTouchEvent(ev);
			break;
		default:
			touch = super.onInterceptTouchEvent(ev);
			break;
		}
		return touch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touch;
		int action = ev.getAction();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			touch = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			endx = ev.getX();
			endy = ev.getY();
			// Distance from the down point saved in onInterceptTouchEvent; e.g. down at (0,0) and
			// move to (6,8) gives 10, which is not below safeDistance.
			double distance = Math.sqrt(Math.pow((endx - startx), 2)
					+ (Math.pow((endy - starty), 2)));
			maxDistance = Math.max(distance, maxDistance);

			touch = super.onTouchEvent(ev);

			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			int scrollX = getScrollX();

			if (mIsOpen) {
				// A tap on the content while the menu is open closes it without calling refresh.
				if (ifClickContent && maxDistance < safeDistance) {
					this.smoothScrollTo(mWidth, 0);
					mIsOpen = false;
					touch = true;
					break;
				}
				// Past the midpoint closes and refreshes; with width 1080, scrollX 600 is over 540
				// and closes, 500 reopens the menu.
				if (scrollX > mWidth / 2) {
					this.smoothScrollTo(mWidth, 0);
					mIsOpen = false;
					if (refreshListener != null) {
						refreshListener.refresh();
					}
				} else {
					this.smoothScrollTo(0, 0);
					mIsOpen = true;
				}
			} else {
				// A closed menu opens after a drag of more than 50 pixels; with width 1080,
				// scrollX 1040 stays closed and 1000 opens.
				if (scrollX > (mWidth - 50)) {
					this.smoothScrollTo(mWidth, 0);
					mIsOpen = false;
				} else {
					this.smoothScrollTo(0, 0);
					mIsOpen = true;
				}
			}
			// Returning true without calling super keeps the base scroll view from handling the
			// lift itself.
			touch = true;
			break;
		default:
			touch = super.onTouchEvent(ev);
			break;
		}
		return touch;
	}

	/**
	 * Unlike a drag, toggling never calls refresh.
	 */
	public void toggleMenu() {
		if (mIsOpen) {
			this.smoothScrollTo(mWidth, 0);
			mIsOpen = false;
		} else {
			this.smoothScrollTo(0, 0);
			mIsOpen = true;
		}
	}

	public void hideLeft(Boolean hide) {
		// True shows the content panel, false shows the menu.
		if (hide) {
			this.smoothScrollTo(mWidth, 0);
			mIsOpen = false;
		} else {
			this.smoothScrollTo(0, 0);
			mIsOpen = true;
		}

	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface RefreshListener {
		void refresh();
	}

}
