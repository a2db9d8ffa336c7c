/*
 * Turns a horizontal scroll view into a slide-out side menu: its single LinearLayout child holds
 * the menu first and the content second. The first measure pass sizes them to the screen, and the
 * first layout scrolls the menu out of sight. Touch handling decides when to take a gesture and,
 * on release, snaps fully open or closed, with mIsOpen recording the result. Every scroll change
 * then feeds the scroll offset into one of three menu animations.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

public class SliddingMenu extends HorizontalScrollView
{

	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;
	/**
	 * dp
	 */
	private int mMenuRightPadding = 100;

	/**
	 * 菜单的宽度
	 */
	private int mMenuWidth;

	/**
	 * Lets onMeasure pick up the child views and fix their widths once; later passes only measure.
	 */
	private boolean mIsOnce = true;
	/**
	 * Lets only the first changed layout force the menu closed.
	 */
	private boolean mIsOnceScroll = true;

	/**
	 * 菜单是否打开
	 */
	private boolean mIsOpen = true;

	private ViewGroup mMenuViewGroup;

	private ViewGroup mContentViewGroup;

	private LinearLayout mWapper;
	
	/**
	 * Each value selects one branch of onScrollChanged.
	 */
	private final int Effect_QQ = 0;  //记录滑动的效果
	private final int Effect_push = 1;
	private final int Effect_Rotate_right = 2;
	private int Effect = Effect_QQ;
	
	/**
	 * In pixels: a press on the visible content that moves less than this counts as a tap and
	 * closes the menu.
	 */
	private double safeDistance = 10;
	private double startx;
	private double starty;
	private double endx;
	private double endy;
	/**
	 * The largest distance from the down point during a gesture. It is reset on down and grown by
	 * moves in onTouchEvent.
	 */
	private double maxDistance;
	
	/**
	 * True when a gesture began on the visible content while the menu was open.
	 */
	private Boolean ifClickContent = false;
	
	

	public SliddingMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		mScreenWidth = outMetrics.widthPixels;

		// At density 3, 100 dp becomes 300 px.
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mMenuRightPadding, context.getResources()
				.getDisplayMetrics());// 100dp
	}

	public SliddingMenu(Context context)
	{
		this(context, null);
	}

	public SliddingMenu(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * 设置子View的宽和高 设置自己的宽和高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mIsOnce)
		{
			mWapper = (LinearLayout) getChildAt(0);
			mMenuViewGroup = (ViewGroup) mWapper.getChildAt(0);
			mContentViewGroup = (ViewGroup) mWapper.getChildAt(1);

			// On a 1080 px wide screen with 300 px padding, the menu is 780 px and the content a
			// full 1080 px.
			mMenuWidth = mMenuViewGroup.getLayoutParams().width = mScreenWidth - mMenuRightPadding;
			mContentViewGroup.getLayoutParams().width = mScreenWidth;
			mIsOnce = false;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 通过设置偏移量，将menu隐藏
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The first real layout closes the menu, so it starts hidden even though mIsOpen begins
		// true.
		if (changed && mIsOnceScroll)
		{

			mIsOnceScroll = false;
			// 将菜单隐藏

			mIsOpen = false;
		}

		// Re-applied on every layout, so a relayout keeps the menu where mIsOpen says it is.
		if (!mIsOpen)
		{
			this.scrollTo(mMenuWidth, 0);

		} else
		{
			this.scrollTo(0, 0);
		}

	}

	/**
	 * Only read by the first onMeasure, so it changes the menu width only if called before then.
	 */
	public void setmMenuRightPadding(Context context, int right) {
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources()
				.getDisplayMetrics());
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		//设置滑动的边界距离
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				endx = startx = ev.getX();
				endy = starty = ev.getY();
				maxDistance = 0;
			
				// With the menu open, a press right of the menu lands on content; returning true
				// sends the whole gesture to onTouchEvent.
				if (mIsOpen && ev.getX() > mMenuWidth) {
					ifClickContent = mIsOpen;
					return true;
				} else {
					ifClickContent = false;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				endx = ev.getX();
				endy = ev.getY();
				if (!mIsOpen) {
					// A closed menu takes a move only if it is over 81 px from the down point and
					// more than five times wider than tall. For example, dx 100 and dy 10 give
					// about 100.5 px, and 100 > 50, so it is intercepted.
					if ((Math.sqrt(Math.pow(endx - startx, 2) + Math.pow(endy - starty, 2)) > 9 * 9)
							&& Math.abs(endx - startx) > 5 * Math.abs(endy - starty))
						return true;// 由SliddingMenu拦截该事件
					else
						return false;
				}

			// With the menu open, ACTION_MOVE falls through here and the scroll view decides.
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_UP:
				// 隐藏在左边的宽度
				int scrollX = getScrollX();
				if(mIsOpen) {
					// A tap on the content closes the menu; otherwise a drag of more than 50 px
					// toward closed closes it.
					if (ifClickContent && maxDistance < safeDistance) {
						this.smoothScrollTo(mMenuWidth, 0);
						mIsOpen = false;
					} else if (scrollX > 50) {
						this.smoothScrollTo(mMenuWidth, 0);
						mIsOpen = false;
					} else {
						this.smoothScrollTo(0, 0);
						mIsOpen = true;
					}
				} else {
					// A closed menu reopens once dragged more than 50 px open; with width 780,
					// releasing at 700 (below 730) opens it.
					if (scrollX > mMenuWidth - 50)
					{
						this.smoothScrollTo(mMenuWidth, 0);
						mIsOpen = false;

					} else
					{
						this.smoothScrollTo(0, 0);
						mIsOpen = true;

					}
				}
				

				return true;

			case MotionEvent.ACTION_MOVE:
				endx = ev.getX();
				endy = ev.getY();
				// Falls through to the scroll view so the menu still follows the finger.
				maxDistance = Math.max(Math.sqrt(Math.pow(endx - startx, 2) + Math.pow(endy - starty, 2)), maxDistance);
			default:
				return super.onTouchEvent(ev);
		}

	}

	/**
	 * 切换菜单的打开/关闭状态
	 */
	public void toggleMenu()
	{
		if (mIsOpen)
		{
			this.smoothScrollTo(mMenuWidth, 0);
			mIsOpen = false;
		} else
		{
			this.smoothScrollTo(0, 0);
			mIsOpen = true;
		}

	}

	/**
	 * 设置滑动的效果
	 */
	public void setEffect(int effect) {
		// Only values above 2 are clamped.
		if (effect > 2) {
			effect = 2;
		}
		Effect = effect;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{

		super.onScrollChanged(l, t, oldl, oldt);

		// Zero when fully open and 1 when fully closed; at l = 390 of 780, scale is 0.5.
		float scale = l * 1.0f / mMenuWidth; // 1~0

		switch (Effect) {
		case Effect_QQ: {
			 // Content shrinks from 1.0 closed to 0.7 open around its left edge, and the menu
			 // grows from 0.7 to 1.0 while fading in from 0.2 to 1; at scale 0.5 both are 0.85 and
			 // alpha is 0.6.
			 float rightScale = 0.7f + 0.3f * scale;     
			
			ViewHelper.setPivotX(mContentViewGroup, 0);     
			ViewHelper.setPivotY(mContentViewGroup, mContentViewGroup.getHeight() / 2);     
			ViewHelper.setScaleX(mContentViewGroup, rightScale);     
			ViewHelper.setScaleY(mContentViewGroup, rightScale);  
			
			float leftScale = 1 - 0.3f * scale;     
			      
			float leftAlpha = 0.2f + (1 - scale) * 0.8f; 
			
			ViewHelper.setScaleX(mMenuViewGroup, leftScale);      
			ViewHelper.setScaleY(mMenuViewGroup, leftScale);  
			ViewHelper.setAlpha(mMenuViewGroup, leftAlpha);  
			 
			ViewHelper.setPivotX(mMenuViewGroup, mMenuViewGroup.getWidth() / 2);     
			ViewHelper.setPivotY(mMenuViewGroup, mMenuViewGroup.getHeight() / 2);
			ViewHelper.setRotationY(mMenuViewGroup, 0);    
		
			ViewHelper.setTranslationX(mMenuViewGroup, 0);  
			
			
		}

		break;
		
		case Effect_push: {
			
			// The menu narrows as it closes and is shifted right by half the offset, so it lags
			// behind the scroll. The other properties are reset in case another effect set them.
			ViewHelper.setScaleX(mMenuViewGroup, 1.0f-scale);
			ViewHelper.setTranslationX(mMenuViewGroup, l/2);
			ViewHelper.setPivotX(mMenuViewGroup, mMenuViewGroup.getWidth() / 2);     
			ViewHelper.setPivotY(mMenuViewGroup, mMenuViewGroup.getHeight() / 2);
			ViewHelper.setRotationY(mMenuViewGroup, 0);
			ViewHelper.setScaleY(mMenuViewGroup, 1.0f);
			ViewHelper.setAlpha(mMenuViewGroup, 1);
			

		}

		break;

		case Effect_Rotate_right: {

			ViewHelper.setPivotX(mMenuViewGroup, mMenuViewGroup.getWidth());     
			ViewHelper.setPivotY(mMenuViewGroup, mMenuViewGroup.getHeight() / 2);
			
			// The menu turns about its right edge, from 360 degrees open to 270 closed.
			ViewHelper.setRotationY(mMenuViewGroup, 360 - 90 *scale);   
			
			ViewHelper.setTranslationX(mMenuViewGroup, 0);    
			ViewHelper.setScaleX(mMenuViewGroup, 1.0f);  
			ViewHelper.setScaleY(mMenuViewGroup, 1.0f); 
			ViewHelper.setAlpha(mMenuViewGroup,1);
				
		}

		default:
			break;
		}

	}

}
