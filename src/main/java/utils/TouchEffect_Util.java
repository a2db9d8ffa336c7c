/*
 * Builds View.OnTouchListener objects that give visual press feedback: scaling, text color,
 * background resource, text and background color, or a color-matrix filter on the background. Most
 * getters look up a shared static map by a string key built from their arguments and create the
 * listener only on the first request, so views asking for the same effect share one instance.
 * Every listener changes the view on ACTION_DOWN, reverts on ACTION_UP or ACTION_CANCEL, and
 * returns false so the view's own touch handling and click listeners still run.
 */
package utils;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class TouchEffect_Util {

	/**
	 * Cache shared by all getters; the literal parts of each key keep the effects apart, e.g.
	 * getTouchColorEffect(5, 7) stores "5color7" while getTouchBackEffect(5, 7) stores "5back7".
	 */
	static HashMap<String, OnTouchListener> map = new HashMap<String, OnTouchListener>();

	// 按下有大小变化，适用于Button也可以用在其它的view上
	public static OnTouchListener getTouchScaleEffect(float scale) {
		String key = "scale" + scale;
		OnTouchListener touch;
		if (map.containsKey(key)) {
			touch = map.get(key);
		} else {
			touch = new MyTouchScaleEffect(scale);
			map.put(key, touch);
		}
		return touch;
	}

	// 文字颜色变化效果
	public static OnTouchListener getTouchColorEffect(int dowm, int up) {
		String key = dowm + "color" + up;
		OnTouchListener touch;
		if (map.containsKey(key)) {
			touch = map.get(key);
		} else {
			touch = new MyTouchColorEffect(dowm, up);
			map.put(key, touch);
		}
		return touch;
	}

	// 图片按下效果，不消费事件
	public static OnTouchListener getPressEffect(int dowm) {
		// Key "5back" for id 5 has no suffix, so it stays apart from getTouchBackEffect keys,
		// which always end in the up id.
		String key = dowm + "back";
		OnTouchListener touch;
		if (map.containsKey(key)) {
			touch = map.get(key);
		} else {
			touch = new MyPressEffect(dowm);
			map.put(key, touch);
		}
		return touch;
	}

	public static OnTouchListener getTouchBackEffect(int dowm, int up) {
		String key = dowm + "back" + up;
		OnTouchListener touch;
		if (map.containsKey(key)) {
			touch = map.get(key);
		} else {
			touch = new MyTouchBackEffect(dowm, up);
			map.put(key, touch);
		}
		return touch;
	}

	public static OnTouchListener getTouchColorAndBackgroundEffect(int dowm,
			int up, int downback, int upback) {
		String key = dowm + "color" + up + " " + downback + "back" + upback;
		OnTouchListener touch;
		if (map.containsKey(key)) {
			touch = map.get(key);
		} else {
			touch = new MyTouchColorAndBackgroundEffect(dowm, up, downback,
					upback);
			map.put(key, touch);
		}
		return touch;
	}

	public static OnTouchListener getTouchColorEffectOther(int dowm, int up,
			View v) {
		// Each target view gets its own listener. It is not cached: it holds its target view,
		// which the static map would keep, with its activity.
		return new MyTouchColorEffectOther(dowm, up, v);
	}

	public static OnTouchListener getTouchDarkEffect(float x1, float y1,
			float z1, float c1) {
		String key = "x" + x1 + "y" + y1 + "z" + z1 + "c" + c1;
		// Unlike the cached getters, a new listener is built on every call and stored under its
		// key, replacing any earlier entry; the map is not read here.
		OnTouchListener touch = new MyTouchDarkEffect(x1, y1, z1, c1);
		map.put(key, touch);
		return touch;
	}

	private static class MyTouchScaleEffect implements OnTouchListener {

		private float scale;

		public MyTouchScaleEffect(float scale) {
			this.scale = scale;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The pivot is the view's centre in pixels and setFillAfter keeps the last frame, so
			// with scale 0.9 the view stays at 90% while pressed and the up branch animates 0.9
			// back to 1.0.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScaleAnimation sa = new ScaleAnimation(1.0f, scale, 1.0f,
						scale, (float) v.getWidth() / 2,
						(float) v.getHeight() / 2);
				sa.setFillAfter(true);
				v.setAnimation(sa);
				v.startAnimation(sa);
			} else if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				ScaleAnimation sa = new ScaleAnimation(scale, 1.0f, scale,
						1.0f, (float) v.getWidth() / 2,
						(float) v.getHeight() / 2);
				sa.setFillAfter(true);
				v.setAnimation(sa);
				v.startAnimation(sa);
			}
			// Returning false means the UP and CANCEL branches see the rest of the gesture only
			// when the view itself takes the DOWN, as a clickable view does.
			return false;
		}
	}

	private static class MyTouchColorEffect implements OnTouchListener {
		private int downColor;
		private int upColor;

		public MyTouchColorEffect(int dowm, int up) {
			downColor = dowm;
			upColor = up;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The view must be a TextView (Button is one); any other view makes the cast throw
			// ClassCastException. CANCEL restores the up color so a gesture taken by a parent does
			// not leave the pressed color.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				((v instanceof Button) ? (Button) v : (TextView) v)
						.setTextColor(downColor);
				break;
			}
			case MotionEvent.ACTION_UP:{
				((v instanceof Button) ? (Button) v : (TextView) v)
						.setTextColor(upColor);
				break;
			}
			case MotionEvent.ACTION_CANCEL:{
				((v instanceof Button) ? (Button) v : (TextView) v)
						.setTextColor(upColor);
				break;
			}
			default:
				break;
			}
			return false;
		}

	}

	@SuppressWarnings("deprecation")
	private static class MyPressEffect implements OnTouchListener {
		private int downColor;
		/**
		 * Background saved on DOWN and put back on UP or CANCEL; it lives in the listener, which
		 * getPressEffect shares among callers passing the same id.
		 */
		Drawable upColor;

		public MyPressEffect(int dowm) {
			downColor = dowm;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				upColor = v.getBackground();
				// downColor is a resource id, not a color value.
				v.setBackgroundResource(downColor);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(upColor);
				break;
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundDrawable(upColor);
				break;
			}
			default:
				break;
			}
			return false;
		}

	}

	private static class MyTouchBackEffect implements OnTouchListener {
		private int downColor;
		private int upColor;

		public MyTouchBackEffect(int dowm, int up) {
			downColor = dowm;
			upColor = up;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Both ids are resources, so releasing sets the up resource rather than whatever
				// background the view had before.
				v.setBackgroundResource(downColor);
				break;
			}
			case MotionEvent.ACTION_UP: {
				v.setBackgroundResource(upColor);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundResource(upColor);
				break;
			}
			default:
				break;
			}
			return false;
		}

	}

	private static class MyTouchColorAndBackgroundEffect implements
			OnTouchListener {
		private int downColor;
		private int upColor;
		private int downBack;
		private int upBack;

		public MyTouchColorAndBackgroundEffect(int dowm, int up, int downback,
				int upback) {
			downColor = dowm;
			upColor = up;
			downBack = downback;
			upBack = upback;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			// Here the values are color ints: setBackgroundColor replaces any drawable background
			// with a plain color.
			case MotionEvent.ACTION_DOWN: {
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(downColor);
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setBackgroundColor(downBack);

				break;
			}
			case MotionEvent.ACTION_UP: {
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(upColor);
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setBackgroundColor(upBack);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(upColor);
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setBackgroundColor(upBack);
				break;
			}
			default:
				break;
			}
			return false;
		}

	}
	
	private static class MyTouchColorEffectOther implements OnTouchListener {
		private int downColor;
		private int upColor;
		private View view;

		public MyTouchColorEffectOther(int dowm, int up, View v) {
			downColor = dowm;
			upColor = up;
			view = v;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Colors the view given to the constructor, not the touched view v, so touching one
			// view can recolor another; that target must be a TextView.
			case MotionEvent.ACTION_DOWN: {
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(downColor);
				break;
			}
			case MotionEvent.ACTION_UP:{
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(upColor);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				((view instanceof Button) ? (Button) view : (TextView) view)
						.setTextColor(upColor);
				break;
			}
			default:
				break;
			}
			return false;
		}

	}
	private static class MyTouchDarkEffect implements OnTouchListener {

		private float c, x, y, z;
		/**
		 * Field initializers run before the constructor body, while x, y, z and c are still 0, so
		 * this array is all zeros until the constructor rebuilds it.
		 */
		public float[] BT_SELECTED = new float[] { x, 0, 0, 0, 0, 0, y, 0, 0, 0,
				0, 0, z, 0, 0, 0, 0, 0, c, 0 };
		private Drawable background;

		public MyTouchDarkEffect(float x1, float y1, float z1, float c1) {
			c = c1;
			x = x1;
			y = y1;
			z = z1;
			// A 4x5 ColorMatrix whose diagonal multiplies red, green, blue and alpha by x, y, z
			// and c; with (1, 1, 1, 0.5) colors stay and alpha halves.
			BT_SELECTED = new float[] { x, 0, 0, 0, 0, 0, y, 0, 0, 0, 0, 0, z,
					0, 0, 0, 0, 0, c, 0 };
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				background = v.getBackground();
				if (background != null) {
					// mutate gives this drawable its own state, so the filter does not tint other
					// views that share the same drawable resource.
					background.mutate();
					background.setColorFilter(new ColorMatrixColorFilter(
							BT_SELECTED));
					v.setBackgroundDrawable(background);
				}
			} else if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				if (background != null) {
					background.clearColorFilter();
				}
				// Runs even when background is null, leaving the view with no background as
				// before.
				v.setBackgroundDrawable(background);
			}
			return false;
		}
	}
}
