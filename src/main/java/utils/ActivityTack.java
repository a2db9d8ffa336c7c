package utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的 Activity 列表
 */
public class ActivityTack {
	private static ActivityTack tack = new ActivityTack();
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return tack;
	}

	/**
	 * 按类名查找，没有时返回 null
	 */
	public Activity getActivityByClassName(String className) {
		for (Activity activity : activityList) {
			if (activity.getClass().getName().equals(className)) {
				return activity;
			}
		}
		return null;
	}
}
