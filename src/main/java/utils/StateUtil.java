/*
 * Defines task state codes and Chinese labels for those states and for actions, then derives which
 * actions apply. format turns a code into display text. getOpt chooses actions from an entry bean
 * and its task together, and getTrackOpt chooses them from a single state code plus flags.
 */
package utils;

import beans.TaskBean;
import beans.TeBean;

import java.util.ArrayList;
import java.util.List;

public class StateUtil {
	public static final int STATE_DOING = 1;
	public static final int STATE_COMPLETE = 2;
	public static final int STATE_OVERTIME = 3;
	public static final int STATE_FINISH = 4;
	public static final int STATE_PAUSE = 5;
	public static final int STATE_CANCLE = 6;

	public static final String OPT_DELETE = "删除";
	public static final String OPT_REMIND = "再次提醒";
	public static final String OPT_DELAYED = "延时";
	public static final String OPT_COMPLETE = "完成";
	public static final String OPT_EDIT = "编辑";
	public static final String OPT_PAUSE = "暂停";
	public static final String OPT_RESTRAT = "重启";
	public static final String OPT_CANCLE = "取消";
	public static final String OPT_SHARE = "分享";
	public static final String OPT_GOTO_MEET = "进入会议";

	/**
	 * Codes outside 1 to 6 read as "未知".
	 */
	public static String format(int state) {
		String status = "未知";
		if (state == StateUtil.STATE_DOING) {
			status = "进行中";
		} else if (state == StateUtil.STATE_COMPLETE) {
			status = "已完成(接收人设置完成)";
		} else if (state == StateUtil.STATE_OVERTIME) {
			status = "超时";
		} else if (state == StateUtil.STATE_FINISH) {
			status = "完成(发起人设置完成)";
		} else if (state == StateUtil.STATE_PAUSE) {
			status = "已暂停";
		} else if(state == StateUtil.STATE_CANCLE){
			status = "取消";
		}
		return status;
	}

	/**
	 * Returns null, never an empty array, when no action applies, including for null inputs. For
	 * example, entry and task both in state 1 with mettingId 5 give [完成, 进入会议], while an entry in
	 * state 1 under a paused task gives null.
	 */
	public static String[] getOpt(TeBean te, TaskBean task) {
		List<String> list = new ArrayList<String>();
		if (null != te && null != task) {
			if (te.status != StateUtil.STATE_OVERTIME && task.status != STATE_FINISH) {
				if (te.status==StateUtil.STATE_DOING&&task.status != StateUtil.STATE_PAUSE) {
					list.add(OPT_COMPLETE);
					if(task.mettingId>0){
						list.add(OPT_GOTO_MEET);
					}
				}
				if (te.status == StateUtil.STATE_COMPLETE&&te.del==0) {
					if(task.mettingId>0){
						list.add(OPT_GOTO_MEET);
					}
				}
			}
			// Overdue entries, which the block above excludes, can still enter the meeting when
			// they are not deleted and are linked to one.
			if ((te.status == StateUtil.STATE_OVERTIME)&&te.del==0&&task.mettingId>0) {
				list.add(OPT_GOTO_MEET);
			}
		}
		if (null==list||list.size()<=0) {
			return null;
		}
		String[] optArr = new String[] {};
		optArr = list.toArray(optArr);
		return optArr;
	}
	
	/**
	 * A nonzero is_cuidian drops "编辑". Completed, finished and cancelled states give an empty
	 * array, while unknown states give null, so callers must handle both.
	 */
	public static String[] getTrackOpt(int state,int is_cuidian,int evaluate){
		String[] opt = null;
		if (state == STATE_DOING) {
			if (is_cuidian == 0) {
				opt = new String[]{"完成","取消","暂停","编辑"};
			}else{
				opt = new String[]{"完成","取消","暂停"};
			}
		}else if(state == STATE_COMPLETE){
			opt = new String[]{};
		}else if(state == STATE_OVERTIME){
			if (is_cuidian == 0) {
				opt = new String[]{"完成","取消","暂停","编辑"};
			}else{
				opt = new String[]{"完成","取消","暂停"};
			}
		}else if(state == STATE_FINISH){
			opt = new String[]{};
		}else if (state == STATE_PAUSE) {
			opt = new String[]{"完成","取消","重启"};
		}else if(state == STATE_CANCLE){
			opt = new String[]{};
		}
		return opt;
	}
}
