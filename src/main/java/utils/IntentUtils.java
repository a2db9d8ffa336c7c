/*
 * Routes taps on work-list items to detail screens and wraps the usual ways of starting an
 * activity. mainDoItemClick packs the item and a track flag into a Bundle. It then picks a target
 * from to-do or track mode, the past flag and the item's type, sometimes adding an "apply" mode
 * number, and each route ends in the Bundle overload of startActivity. ifCanDoClick keeps its call
 * times in static fields, so one throttle is shared by every caller.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import beans.WorkToDoRespondItem;

import com.cytano.CheckApplyActivity;
import com.cytano.MyApplyActivity;
import com.cytano.TrackWorkDetailActivity;
import com.cytano.WorkDetailActivity;
import com.cytano.meeting.MeetingDetailActivity;

import java.io.Serializable;

public class IntentUtils {
	protected static long lastBackTime = System.currentTimeMillis() - 2000;
	/**
	 * Both times start at class load, so the first call's gap is measured from then.
	 */
	protected static long nowBackTime = System.currentTimeMillis();

	/**
	 * Returns true when more than 300 ms passed since the previous call. Every call records its
	 * own time, even a rejected one, so calls 200 ms apart after the first all give false.
	 */
	public static Boolean ifCanDoClick() {
		lastBackTime = nowBackTime;
		nowBackTime = System.currentTimeMillis();
		if ((nowBackTime - lastBackTime) > 300) {
			return true;
		}
		return false;
	}

	public static void mainDoItemClick(Activity activity,WorkToDoRespondItem item, Boolean isToDo,
			Boolean isPast) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("WorkToDoRespondItem", item);
		// Both Boolean arguments are unboxed, so null for either throws NullPointerException.
		bundle.putSerializable("KEY_If_zhuizong", !isToDo);
		// A past to-do of type 3 opens MyApplyActivity in apply mode 2 instead of
		// CheckApplyActivity. A past item that is not a to-do falls to the track branch.
		if(isPast&&isToDo){
			if(item.type==3){
				bundle.putSerializable("apply", 2);
				startActivity(activity,MyApplyActivity.class,bundle);
			}else{
				startToDoActivity(activity, item, bundle);
			}
			
		}else{
			if (isToDo) {
				startToDoActivity(activity, item, bundle);
			} else {
				startTrackActivity(activity, item, bundle);
			}
		}
		
	}

	/**
	 * Handles types 1 to 4 only; any other type starts nothing.
	 */
	private static void startToDoActivity(Activity activity,WorkToDoRespondItem item, Bundle bundle) {
		if (item.type == 1) {
			IntentUtils.startActivity(activity, WorkDetailActivity.class, bundle);
		} else if (item.getType() == 2) {
			IntentUtils.startActivity(activity, MeetingDetailActivity.class,bundle);
		} else if (item.getType() == 3) {
			IntentUtils.startActivity(activity, CheckApplyActivity.class, bundle);
		} else if (item.getType() == 4) {
			bundle.putSerializable("apply", 3);
			IntentUtils.startActivity(activity, MyApplyActivity.class, bundle);
		}
	}

	/**
	 * Types 3 and 5 share MyApplyActivity and are told apart by apply mode 1 or 3; unknown types
	 * start nothing.
	 */
	private static void startTrackActivity(Activity activity,WorkToDoRespondItem item, Bundle bundle) {
		if (item.type == 1) {
			IntentUtils.startActivity(activity, TrackWorkDetailActivity.class, bundle);
		} else if (item.getType() == 2) {
			IntentUtils.startActivity(activity, MeetingDetailActivity.class,
					bundle);
		} else if (item.getType() == 3) {
			bundle.putSerializable("apply", 1);
			IntentUtils.startActivity(activity, MyApplyActivity.class, bundle);
		} else if (item.getType() == 4) {
			IntentUtils.startActivity(activity, TrackWorkDetailActivity.class,bundle);
		}else if(item.getType() == 5){
			bundle.putSerializable("apply", 3);
			IntentUtils.startActivity(activity, MyApplyActivity.class, bundle);
		}
	}

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls,
			String content) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls,
			String content, String tag) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("content", content);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException.
	 */
	public static void startActivityForResult(Context context, Class<?> cls,
			String content, int id) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("content", content);
		((Activity) context).startActivityForResult(intent, id);
	}


	/**
	 * The value is nested: the extra "content" is a Bundle that holds the value under "content"
	 * again.
	 */
	public static void startActivity(Context context, Class<?> cls,
			Serializable content) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("content", content);
		intent.putExtra("content", bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts the screen only when ActivityTack finds no activity under the class name.
	 */
	public static void startActivityIfNew(Context context, Class<?> cls) {
		if (null == ActivityTack.getInstanse().getActivityByClassName(
				cls.getName())) {
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
		}
	}

	public static void startActivityForResult(Activity activity, Class<?> cls,
			int requestCode) {
		Intent intent = new Intent(activity.getApplicationContext(), cls);
		activity.startActivityForResult(intent, requestCode);
	}
}
