/*
 * Eager singleton: the one instance is created when the class loads, and getInstanse always
 * returns it.
 */
package utils;

import android.app.Activity;

/**
 * 已打开的 Activity 列表。Nothing in the app registers an activity with it, so no activity is
 * ever found.
 */
public class ActivityTack {
	private static ActivityTack tack = new ActivityTack();

	public static ActivityTack getInstanse() {
		return tack;
	}

	/**
	 * 按类名查找，没有时返回 null
	 */
	public Activity getActivityByClassName(String className) {
		return null;
	}
}
