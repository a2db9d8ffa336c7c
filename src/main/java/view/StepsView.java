/*
 * Draws a horizontal row of task steps, each an icon centred above two centred text lines, with
 * repeated copies of a line bitmap tiled between neighbouring icons, and reports taps on an icon
 * to a listener. Steps are appended with addStep and held in mVecSteps. onMeasure sets the shared
 * STEP_WIDTH from the first step's texts, and drawOwner lays each step into a STEP_WIDTH by
 * STEP_HEIGHT cell, storing the cell and the icon rectangle on the Step. onTouchEvent hit-tests
 * against those stored icon rectangles, so a step can only be tapped after it has been drawn. The
 * constructors call initLabelView for defaults before getAttributes overrides them from XML.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.Vector;

import utils.UIHelper;

public class StepsView extends View {
	
	/** 居中显示的时候使用的画笔过滤器,防止绘制的图形有毛刺*/
	private PaintFlagsDrawFilter mPaintDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	/**任务步骤的宽和高*/
	private int STEP_WIDTH;
	private int STEP_HEIGHT;
	/**
	 * Overwritten with the view's current size at every draw, so the dp values set in
	 * initLabelView only hold until the first draw.
	 */
	private int mWidth;
	private int mHeight;
	/**用来绘制多个任务步骤*/
	private Paint mPaintA;
	private Paint mPaintB;
	private Paint mPaintC;
	/**
	 * Icons for steps at index 0 to 4. A step past index 4 reuses mImgIcon5. mImgIcon1's size also
	 * positions every connector in drawLine.
	 */
	private Bitmap mImgIcon1 = null;
	private Bitmap mImgIcon2 = null;
	private Bitmap mImgIcon3 = null;
	private Bitmap mImgIcon4 = null;
	private Bitmap mImgIcon5 = null;
	/**
	 * Segment bitmap tiled between icons. drawLine draws nothing while it or mImgIcon1 is null.
	 */
	private Bitmap mImgLine = null;
	/**用来存放各个步骤*/
	private Vector<Step> mVecSteps = new Vector<Step>();
	/**
	 * Receives icon taps. While null, onTouchEvent notifies nobody.
	 */
	private OnClickStepsView mNotify = null;
	private Context mContext;
	public StepsView(Context context)
	{
		super(context);
		mContext = context;
		initLabelView();
	}
	public StepsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initLabelView();
		getAttributes(context, attrs);
	}
	public StepsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initLabelView();
		getAttributes(context, attrs);
	}
	/** 
     * 复杂属性的获取
     */
	private void getAttributes(Context context, AttributeSet attrS) 
	{	
		// Values are read by position in the StepsView styleable array: 3 to 5 are colours, 0 to 2
		// text sizes, 6 to 10 step icons and 11 the connector bitmap. Each setter below overrides
		// a default from initLabelView, so initLabelView must have run first.
		TypedArray array = context.obtainStyledAttributes(attrS, R.styleable.StepsView);
		int default_colorTextA = 0xA0FF0000;
        int colorTextA = array.getColor(3, default_colorTextA);
        setTextTitleColor(colorTextA);
        
        int default_colorTextB = 0xA00000FF;
        int colorTextB = array.getColor(4, default_colorTextB);
        setTextValueColor(colorTextB);
        
        int default_colorTextC = 0x80FFFFFF;
        int colorTextC = array.getColor(5, default_colorTextC);
        setTextUnitColor(colorTextC);
        
        int default_sizeA = 0;
        int sizeA = array.getDimensionPixelOffset(0, default_sizeA);
        // An absent size (default 0), or one that resolves to zero or less, keeps the
        // density-scaled default from initLabelView.
        if(sizeA > 0)
        {
        	setTextSizeA(sizeA);
        }
        
        int default_sizeB = 0;
        int sizeB = array.getDimensionPixelOffset(1, default_sizeB);
        if(sizeB > 0)
        {
        	setTextSizeB(sizeB);
        }
        
        int default_sizeC = 0;
        int sizeC = array.getDimensionPixelOffset(2, default_sizeC);
        if(sizeC > 0)
        {
        	setTextSizeC(sizeC);
        }
        
        int default_iconId1 = 0;
		int iconId1 = array.getResourceId(6, default_iconId1);
		// Resource id 0 means the attribute is absent, so the icon stays null and drawStep draws
		// that step as text only.
		if(iconId1 != default_iconId1)
		{
			mImgIcon1 = BitmapFactory.decodeResource(getResources(), iconId1);
		}
		int default_iconId2 = 0;
		int iconId2 = array.getResourceId(7, default_iconId2);
		if(iconId2 != default_iconId2)
		{
			mImgIcon2 = BitmapFactory.decodeResource(getResources(), iconId2);
		}
		int default_iconId3 = 0;
		int iconId3 = array.getResourceId(8, default_iconId3);
		if(iconId3 != default_iconId3)
		{
			mImgIcon3 = BitmapFactory.decodeResource(getResources(), iconId3);
		}
		int default_iconId4 = 0;
		int iconId4 = array.getResourceId(9, default_iconId4);
		if(iconId4 != default_iconId4)
		{
			mImgIcon4 = BitmapFactory.decodeResource(getResources(), iconId4);
		}
		int default_iconId5 = 0;
		int iconId5 = array.getResourceId(10, default_iconId5);
		if(iconId5 != default_iconId5)
		{
			mImgIcon5 = BitmapFactory.decodeResource(getResources(), iconId5);
		}
		int default_iconId6 = 0;
		int iconId6 = array.getResourceId(11, default_iconId6);
		if(iconId6 != default_iconId6)
		{
			mImgLine = BitmapFactory.decodeResource(getResources(), iconId6);
		}
        array.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
        canvas.drawColor(Color.TRANSPARENT);
		
		drawOwner(canvas);
	}
	
	/**画单个步骤*/
	private void drawStep(Canvas canvas, Step step) 
	{
		// Text offset used when the step's icon is null. With an icon, dy becomes the icon height
		// so the text starts below it.
		int dy = 80;
		Bitmap img = null;
		switch (step.index) {
		case 0:
			img = mImgIcon1;
			break;
		case 1:
			img = mImgIcon2;
			break;
		case 2:
			img = mImgIcon3;
			break;
		case 3:
			img = mImgIcon4;
			break;
		case 4:
			img = mImgIcon5;
			break;

		default:
			img = mImgIcon5;
			break;
		}
		
		if(img != null) 
		{
			Rect src = new Rect();
			Rect dst = new Rect();
	
			int iw = img.getWidth();
			int ih = img.getHeight();
			
			//画步骤图标,水平居中
			int left = 0;
			int top = 0;
			// Centres the icon horizontally in the cell and aligns it to the cell top. For
			// example, cell centerX 150 and icon width 60 give left 120 and right 180.
			left =  step.mrc.centerX() - iw / 2;
			top = step.mrc.top;
			src.set(0, 0, img.getWidth(), img.getHeight());
			dst.set(left , top, left + iw, top + ih);
			// Kept for onTouchEvent's hit test. A step whose icon is null keeps its earlier
			// rectangle, which is empty if it was never set.
			step.mrcImageview = dst;
			canvas.drawBitmap(img, src, dst, null);
			dy = dst.height();
		}
		
		FontMetricsInt fmA = mPaintA.getFontMetricsInt();
		mPaintA.setTextAlign(Align.CENTER);
		// Each baseline sits one full font height plus the top padding below the previous one.
		// With icon height 60, dyA 25 and dyB 19 in a cell at top 100, the first line is at 185
		// and the second at 204.
		int dyA = fmA.bottom - fmA.top + getPaddingTop();
		canvas.drawText(step.mTextA, step.mrc.centerX(), step.mrc.top + dy + dyA, mPaintA);
		
		FontMetricsInt fmB = mPaintB.getFontMetricsInt();
		mPaintB.setTextAlign(Align.CENTER);
		int dyB = fmB.bottom - fmB.top + getPaddingTop();
		canvas.drawText(step.mTextB, step.mrc.centerX(), step.mrc.top + dy + dyA + dyB, mPaintB);
	}
	
	//画步骤之间的连接线
	private void drawLine(Canvas canvas)
	{
		if(mImgLine != null && mImgIcon1 != null)
		{
			// Joins each pair of neighbouring steps, so n steps get n-1 connectors. With fewer
			// than two steps the loop never runs.
			for (int j = 1; j < mVecSteps.size(); j++) 
			{
				Step step_begin = mVecSteps.get(j - 1);
				Step step_end = mVecSteps.get(j);
				// The gap runs from the right edge of the earlier icon to the left edge of the
				// next, using mImgIcon1's width for every step.
				int left = step_begin.mrc.centerX() + mImgIcon1.getWidth() / 2;
				int right = step_end.mrc.centerX() - mImgIcon1.getWidth() / 2;
				// Centres the segment vertically on the icon height.
				int top = step_begin.mrc.top + (mImgIcon1.getHeight() - mImgLine.getHeight()) / 2;
				
				// Counts how many segments fit, each taking its width plus a 2dp gap. A 100px gap
				// with 10px segments and 2dp = 4px gives count 7, using 98px.
				int count = (right - left) / (mImgLine.getWidth() + UIHelper.dp2px(mContext, 2));
				// Shifts the start by half the leftover space plus one gap. With the numbers
				// above, the 2px leftover moves left by 1 + 4 px.
				left = left + (right - left - (mImgLine.getWidth() + UIHelper.dp2px(mContext, 2)) * count) / 2 + UIHelper.dp2px(mContext, 2);
				Rect src = new Rect();
				src.set(0, 0, mImgLine.getWidth() + UIHelper.dp2px(mContext, 1), mImgLine.getHeight());
				// A count of zero or less, from a gap narrower than one segment, draws nothing.
				for (int i = 0; i < count; i++) 
				{
					Rect dst = new Rect();
					dst.set(left, top, left + mImgLine.getWidth(), top + mImgLine.getHeight());
					canvas.drawBitmap(mImgLine, src, dst, null);
					left = left + mImgLine.getWidth() + UIHelper.dp2px(mContext, 2);
				}
			}
		}
	}
	
	private void drawOwner(Canvas canvas) 
	{
		// The draw filter is set after save, so restore removes it again.
		canvas.save();
		
		canvas.setDrawFilter(mPaintDrawFilter);
		
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		int width = mVecSteps.size() * STEP_WIDTH;
		// With no steps, one placeholder step with fixed texts is drawn centred. It is not added
		// to mVecSteps, so it can never be tapped.
		if(mVecSteps.size() <= 0)
		{
			Step step = new Step();
			step.index = 0;
			int left = (mWidth - STEP_WIDTH) / 2;
			int top = (mHeight - STEP_HEIGHT) / 2;
			step.mrc.set(left, top, left + STEP_WIDTH, top + STEP_HEIGHT);
			step.mTextA = "还未添加任步骤";
			step.mTextB = "2015-05-12 11:30";
			drawStep(canvas, step);
			
			Rect r = new Rect();
			r.set(left, top, left + STEP_WIDTH, top + STEP_HEIGHT);
		}
		else if(width <= mWidth)
		{
			// The row fits, so it is centred. For example, 3 cells of 100px in a 500px view start
			// at 100.
			int left = (mWidth - width) / 2;
			int top = (mHeight - STEP_HEIGHT) / 2;	
			for (int i = 0; i < mVecSteps.size(); i++) 
			{
				Rect r = new Rect();
				r.set(left, top, left + STEP_WIDTH, top + STEP_HEIGHT);
				Step step = mVecSteps.get(i);
				// Index is reset from the list position on every draw and picks the icon in
				// drawStep.
				step.index = i;
				step.mrc = r;
				drawStep(canvas, step);
				
				left = r.right;
			}
			
		} 
		else 
		{
			// The row is wider than the view, so it starts at the left edge and later cells extend
			// past the right edge.
			int left = 0;
			int top = (mHeight - STEP_HEIGHT) / 2;	
			for (int i = 0; i < mVecSteps.size(); i++) 
			{
				Rect r = new Rect();
				r.set(left, top, left + STEP_WIDTH, top + STEP_HEIGHT);
				Step step = mVecSteps.get(i);
				step.index = i;
				step.mrc = r;
				drawStep(canvas, step);
				
				left = r.right;
			}
		}
		
		// Runs after the steps because it reads the mrc rectangles set above.
		drawLine(canvas);
		
		canvas.restore();
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureHeight(int measureSpec) 
	{
		
		int result = 0;
		// Get the height mode and size
		int mode_height = MeasureSpec.getMode(measureSpec);
		int sizeHeight = MeasureSpec.getSize(measureSpec);
		if (mode_height == MeasureSpec.EXACTLY) 
		{
			// We were told how big to be
			result = sizeHeight;
		} 
		else 
		{
			// When not EXACTLY, the height is one cell plus 20px, and the spec size is ignored
			// even under AT_MOST.
			result = STEP_HEIGHT + 20;
		}
		return result;
	}
	
	private int measureWidth(int measureSpec)
	{
		int result = 0;
		// Get the width mode and size
		int mode_width = MeasureSpec.getMode(measureSpec);
		int sizeWidth = MeasureSpec.getSize(measureSpec);
		// STEP_WIDTH becomes the wider of the first step's two text widths plus 10dp, shared by
		// all cells. With no steps it keeps its last value, initially 100dp.
		int step_size = mVecSteps.size();
		if(step_size != 0)
		{
			Step step = mVecSteps.get(0);
			String step_textA = step.mTextA;
			String step_textB = step.mTextB;
			Rect r = new Rect();
			mPaintA.getTextBounds(step_textA, 0, step_textA.length(), r);
			int width_a = r.width();
			mPaintB.getTextBounds(step_textB, 0, step_textB.length(), r);
			int width_b = r.width();
			if(width_a > width_b)
			{
				STEP_WIDTH = width_a + UIHelper.dp2px(mContext, 10);
			}
			else 
			{
				STEP_WIDTH = width_b + UIHelper.dp2px(mContext, 10);
			}
		}
		if (mode_width == MeasureSpec.EXACTLY) 
		{
			// We were told how big to be
			result = sizeWidth;
		}
		else 
		{
			DisplayMetrics dm;
			dm = getResources().getDisplayMetrics();
			int screenwidth = dm.widthPixels;
			// At least the screen width minus 20dp, growing to the full row width when the cells
			// need more.
			result = Math.max(STEP_WIDTH * mVecSteps.size(), screenwidth - UIHelper.dp2px(mContext, 20));
		}
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Redraws after each layout with a non-zero size, so cells follow a new STEP_WIDTH or view
		// size.
		if(this.getWidth() > 0 && this.getHeight() > 0)
		{
			postInvalidate();
		}
	}

	/**
	 * Sets density-scaled defaults before getAttributes can override them: text sizes of 16, 12
	 * and 16 times the density and 3px padding on every side. getPaddingTop feeds the text spacing
	 * in drawStep.
	 */
	private final void initLabelView() 
	{
		STEP_WIDTH = UIHelper.dp2px(mContext, 100);
		STEP_HEIGHT = UIHelper.dp2px(mContext, 75);
		mWidth = UIHelper.dp2px(mContext, 50);
		mHeight = UIHelper.dp2px(mContext, 15);
		mPaintA = new Paint();
		mPaintA.setAntiAlias(true);
		int default_size_a = 16;
		mPaintA.setTextSize(default_size_a * getResources().getDisplayMetrics().density);
		mPaintA.setTypeface(MyApplication.getTypefae(mContext));
		mPaintA.setColor(mContext.getResources().getColor(R.color.title_color));
		int padding = 3;
		setPadding(padding, padding, padding, padding);
		
		mPaintB = new Paint();
		mPaintB.setAntiAlias(true);
		int default_size_b = 12;
		mPaintB.setTextSize(default_size_b * getResources().getDisplayMetrics().density);
		mPaintB.setTypeface(MyApplication.getTypefae(mContext));
		mPaintB.setColor(mContext.getResources().getColor(R.color.title_color));
		padding = 3;
		setPadding(padding, padding, padding, padding);
		
		mPaintC = new Paint();
		mPaintC.setAntiAlias(true);
		int default_size_c = 16;
		mPaintC.setTextSize(default_size_c * getResources().getDisplayMetrics().density);
		mPaintC.setTypeface(MyApplication.getTypefae(mContext));
		mPaintC.setColor(mContext.getResources().getColor(R.color.title_color));
		padding = 3;
		setPadding(padding, padding, padding, padding);
	}
	
	public void setTextTitleColor(int color) 
	{
		mPaintA.setColor(color);
		invalidate();
	}
	
	public void setTextValueColor(int color) 
	{
		mPaintB.setColor(color);
		invalidate();
	}
	
	public void setTextUnitColor(int color) 
	{
		mPaintC.setColor(color);
		invalidate();
	}
	
	/**
	 * Requests layout as well as a redraw, because text widths drive STEP_WIDTH in measureWidth.
	 */
	public void setTextSizeA(int size)
	{
		mPaintA.setTextSize(size);
		requestLayout();
		invalidate();
	}
	
	public void setTextSizeB(int size)
	{
		mPaintB.setTextSize(size);
		requestLayout();
		invalidate();
	}
	
	public void setTextSizeC(int size)
	{
		mPaintC.setTextSize(size);
		requestLayout();
		invalidate();
	}
	
	/**
	 * Texts must be non-null, since measureWidth calls length() on the first step's texts.
	 * requestLayout re-measures so STEP_WIDTH and the view width follow the new step.
	 */
	public void addStep(String textA, String textB) 
	{
		Step step = new Step();
		step.mTextA = textA;
		step.mTextB = textB;
		mVecSteps.add(step);
		
		requestLayout();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Only ACTION_UP acts. Returning true for every event keeps the gesture, so the UP event
		// still arrives.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				int y = (int) event.getY();
				int size = mVecSteps.size();
				int imgageRangeXLeft;
				int imgageRangeXRight;
				int imgageRangeYTop;
				int imgageRangeYBottom;
				for (int i = 0; i < size; i++) 
				{
					Step step = mVecSteps.get(i);
					imgageRangeXLeft = step.mrcImageview.left;
					imgageRangeXRight = step.mrcImageview.right;
					imgageRangeYTop = step.mrcImageview.top;
					imgageRangeYBottom = step.mrcImageview.bottom;
					// Strict comparisons leave out the icon's edges. An empty rect, for a step
					// never drawn, never matches. Without a listener a tap does nothing.
					if(mNotify != null && x > imgageRangeXLeft && x < imgageRangeXRight && y > imgageRangeYTop && y < imgageRangeYBottom)
					{
						// Passes the step's list position, the icon's bottom-centre point and the
						// raw tap point. An icon spanning 120 to 180 with bottom 160 gives 150,
						// 160. Overlapping icons would each be notified.
						mNotify.onClickStepsNumber(this, i, imgageRangeXLeft + (imgageRangeXRight - imgageRangeXLeft) / 2, imgageRangeYBottom, x, y);
					}
				}
				Log.e("x+y", x+","+y);
				break;
		default:
			break;
		}
		
		return true;
	}
	
	public void setOnClickedListener(OnClickStepsView ref) 
	{
		this.mNotify = ref;
	}
	
	public interface OnClickStepsView 
	{
		public void onClickStepsNumber(View v, int position, int bottomX, int bottomY, int clickX, int clickY);
	}
	
	/**
	 * After clearing, the next draw shows the placeholder step.
	 */
	public void RemoveAll()
	{
		this.mVecSteps.clear();
		this.requestLayout();
	}
	
	/**
	 * Per-step data. The texts come from addStep, while index, mrc and mrcImageview are written
	 * during drawing.
	 */
	class Step 
	{
		public int index = 0;
		public Rect mrc = new Rect();
		public Rect mrcImageview = new Rect();
		public String mTextA = "";
		public String mTextB = "";
		public String mTextC = "";
	}
}
