/*
 * Shows a level badge and a row of star images whose count grows with a progress percentage, built
 * from an inflated layout. The setters clamp and store values and request a layout. refreshLevel
 * runs once the view and the target child have a width, and the stored old values let it skip work
 * when nothing changed.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytano.R;

/**
 * 显示等级和星星进度的自定义View
 */
public class StarLevelView extends RelativeLayout
{
	private final int mLayout_For_GroupID = R.layout.layout_starlevel;
	private Context mContext = null;
	private View mRoot = null;
	/**
	 * Level and percent with the last values drawn; the -1 starting values force the first refresh
	 * to draw.
	 */
	private int mLevelNum = 1;
	private int mLevelNumOld = -1;
	private int mPrecent = 1;
	private int mPrecentOLd = -1;
	
	//最大值100%
	final int MAX_PRECENT = 100;
	

	/**
	 * 构造函数
	 */
	public StarLevelView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 */
	public StarLevelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 */
	public StarLevelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context)
	{
		mContext = context;
		// The inflated layout is the only child, filling the width.
		mRoot = LayoutInflater.from(context).inflate(
				mLayout_For_GroupID, null);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(0, 0, 0, 0);
		addView(mRoot, mLayoutParams);		
	}

	/**
	 * 设置等级
	 * @param level 1~18
	 */
	public void setLevel(int level)
	{
		// Level is kept in 1..18; drawing waits for the next layout because refreshLevel is not
		// called here.
		if (level <= 0)
		{
			level = 1;
		}
		
		mLevelNum = level > 18 ? 18 : level;
		
		requestLayout();
	}
	
	/**
	 * 设置初初进度
	 * @param precent 0~100 表示百分比
	 */
	public void setProgress(int precent)
	{
		if (precent <= 0)
		{
			precent = 0;
		}
		
		// Percent is kept in 0..100.
		mPrecent = precent > MAX_PRECENT ? MAX_PRECENT : precent;
		
		refreshLevel();
		
		requestLayout();
	}
	
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		// Skipped until the view has a size, since the star count depends on the row's width.
		if (getWidth() > 0 && getHeight() > 0)
		{
			refreshLevel();
		}
	}
	
	/**
	 * 刷新等级
	 */
	private void refreshLevel()
	{
		if (mRoot == null)
		{
			return;
		}
		
		//代表等级图片
		if (mLevelNumOld != mLevelNum)
		{
			ImageView imgNum = (ImageView) mRoot.findViewById(R.id.level_num);
			// 立即设置
			if (imgNum != null && imgNum.getWidth() > 0)
			{
				// 设置新的图片
				final int resImg[] = {
						R.drawable.integral_1, // 0
						R.drawable.integral_1, // 1
						R.drawable.integral_2, // 2
						R.drawable.integral_3, // 3
						R.drawable.integral_4, // 4
						R.drawable.integral_5, // 5
						R.drawable.integral_6, // 6
						R.drawable.integral_7, // 7
						R.drawable.integral_8, // 8
						R.drawable.integral_9, // 9
						R.drawable.integral_10, // 10
						R.drawable.integral_11, // 11
						R.drawable.integral_12, // 12
						R.drawable.integral_13, // 13
						R.drawable.integral_14, // 14
						R.drawable.integral_15, // 15
						R.drawable.integral_16, // 16
						R.drawable.integral_17, // 17
						R.drawable.integral_18, // 18
				};
				
				
				if (imgNum != null)
				{
					// The level is used directly as the index; entry 0 repeats entry 1, so levels
					// 1..18 map one to one.
					imgNum.setBackgroundResource(resImg[mLevelNum]);

					mLevelNumOld = mLevelNum;
				}
			}
		}
		
		//代表星星的个数
		if (mPrecent != mPrecentOLd)
		{
			LinearLayout content = (LinearLayout) mRoot.findViewById(R.id.level_star_content);
			// 立即设置
			if (content != null && content.getWidth() > 0)
			{
				
				Bitmap imgIntegral = BitmapFactory.decodeResource(getResources(),  R.drawable.main_integral2);
				
				// 添加新的圖片，刷新
				int w = imgIntegral.getWidth();
				if (w > 0)
				{
					// The row is rebuilt from scratch, so stars never pile up across refreshes.
					content.removeAllViews();
					
					//得到显示的最大宽度
					int total_width = content.getWidth() - 5 * 4;
					int need_width = (int) ((total_width * (float)mPrecent/MAX_PRECENT));
					// Width 420, percent 50 and star width 40 give (420 - 20) × 0.5 = 200, so 5
					// stars; percent 0 leaves the row empty.
					int num = need_width / w;
					
					for (int k = 0; k < num; k++)
					{
						//新建一个星星图片
						ImageView imageView_integral = new ImageView(mContext);
						imageView_integral.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						imageView_integral.setBackgroundResource(R.drawable.main_integral2);
				    	content.addView(imageView_integral);
					}

					mPrecentOLd = mPrecent;
				}					
			}			
		}
		
	}
}
