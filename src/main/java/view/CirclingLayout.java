package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class CirclingLayout extends LinearLayout implements Runnable {
    private Paint mPaint;//画笔

    public int value;//振幅
    public int delay = 40;//延迟
    int x;
    int y;


    public CirclingLayout(Context context) {
        super(context, null, 0);
        init();
    }

    @SuppressLint("NewApi")
    public CirclingLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    @SuppressLint("NewApi")
    public CirclingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化画笔
     */
    void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        // Semi-transparent white, with alpha 150 of 255.
        int color = Color.argb(150, 255, 255, 255);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE); // 空心
    }

    /**
     * While this is true each draw schedules the next one, so the circles keep expanding.
     */
    private Boolean mShouldDoAnimation = false;

    /**
     * 画方法
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Each draw posts this Runnable after delay ms, and run() invalidates, which draws again.
        // At 40ms that is about 25 frames per second. Setting the flag false ends the loop after
        // at most one more queued redraw. An extra draw replaces the queued one, so one loop runs.
        if (mShouldDoAnimation) {
            drawCircles(canvas);
            removeCallbacks(this);
            postDelayed(this, delay);
        }
    }


    /**
     * The starting radii 100, 60 and 20 keep the rings 40px apart as they grow.
     */
    public MyCircle mCircle1 = new MyCircle(100, 10);
    public MyCircle mCircle2 = new MyCircle(60, 5);
    public MyCircle mCircle3 = new MyCircle(20, 15);
    public int add = 3;//半径增量
    public int MaxRadio = 160; // 最大半径

    /**
     * 画图信息包括圆
     */
    public void drawCircles(Canvas canvas) {
        canvas.save(); // 保存原先的matrix尺寸
        drawMyCircle(mCircle1, canvas);
        drawMyCircle(mCircle2, canvas);
        drawMyCircle(mCircle3, canvas);

        canvas.restore(); // 返回原先的matrix尺寸
        return;
    }


    /**
     * 画圆
     */
    public void drawMyCircle(MyCircle c, Canvas canvas) {
        // The radius grows by add each frame and wraps to 0 once past MaxRadio. For example, from
        // 100 in steps of 3 it reaches 163 after 21 frames, then resets to 0.
        c.radio += add;
        if (c.radio > MaxRadio) {
            c.radio = 0;
        }
        mPaint.setStrokeWidth(c.stoke);
        // The drawn radius adds the current volume, so louder input enlarges every ring. The
        // centre stays at (0, 0) until setPositon is called.
        canvas.drawCircle(x, y, c.radio + value, mPaint);
    }

    /**
     * 封装了圆特征
     *
     */
    public class MyCircle {
        public MyCircle(int r, int s) {
            radio = r;
            stoke = s;
        }

        public int radio;
        public int stoke;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch also schedules a redraw 40ms later.
        postInvalidateDelayed(40);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 尺寸变化时
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * postInvalidate makes the next draw see the new flag and start the loop.
     */
    public void setmShouldDoAnimation(Boolean b) {
        this.mShouldDoAnimation = b;
        postInvalidate();

    }


    @Override
    public void run() {
        // 重绘
        postInvalidate();
    }

    /**
     * Only stored here. It takes effect on the next animated draw.
     */
    public void setVoice(int volume) {
        // 更新振幅，动态变化
        this.value = volume;
    }


    public void setPositon(int x, int y) {
        // 设置xy坐标
        this.x = x;
        this.y = y;
    }
}
