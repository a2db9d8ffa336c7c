/*
 * Collects intent extra keys, numeric status and filter codes, activity request codes and file
 * paths as static fields of one class.
 */
package utils;

import android.os.Environment;

import java.io.File;

/**
 *常用常量
 *
 */
public class Constant {
	/**
	 * intent传参用
	 */
	public static final String KEY_WORKDETAIL = "WorkDetail";
	public static final String KEY_If_zhuizong = "KEY_If_zhuizong";
	public static final String KEY_WORKTODORESPONDITEM="WorkToDoRespondItem";
	// 刷选条件中的按最新时间排序
	public static final String INTENT_ISAFTERNOW="isAfterNow";
	/**
	 * 后台参数
	 */
	/** 全部(0)、执行中(1)、已完成(4)*/
	// 全部
	public static final int TASK_PARAMS_ALL = 0;
	public static final int TASK_PARAMS_EXCECUTING = 1;
	public static final int TASK_PARAMS_FINISH = 4;
	// 任务状态(1执行中, 2任务完成，3逾期，4已完成，5暂停，6已取消)
	public static final int TASK_STATE_EXCUTING = 1;
	public static final int TASK_STATE_FINISH_PERSONAL = 2;
	public static final int TASK_STATE_OVERTIME = 3;
	public static final int TASK_STATE_FINISH = 4;
	public static final int TASK_STATE_PAUSE = 5;
	public static final int TASK_STATE_CANCEL = 6;
	
	public static final int TODO_TYPE_TASK= 1;
	public static final int TODO_TYPE_METTING= 2;
	
	/**
	 * intent
	 */ 
	public static final String APPLY_FLAG="apply";
	public static final int HAS_CHECK_APPLY =2;
	public static final int MY_ATTENTION_APPLY =5;
	//我发起的申请
	public static final int MY_APPLY =1;
	//我关注的申请
	public static final int MY_ATTENTION_APPLY_FLAG=3;
	
	
	/**
	 * Request codes 101 to 105 and 1005 are all distinct; keep any new ones distinct so that
	 * results matched by code stay unambiguous.
	 */
	public static final int REQUESTCODE_FOR_COMPERE = 101;
	public static final int REQUESTCODE_FOR_MEMBER = 102;
	public static final int REQUESTCODE_FOR_ATTENTION = 103;
	public static final int REQUESTCODE_FOR_SELECT_TIME = 104;
	public static final int GALLERY_REQUEST_CODE = 105;

	public static final int REQUESTCODE_FOR_SELECT_NOTIFYTIME = 1005;
	public static final String TASK_ID = "taskId";
	public static final String TASK_COMPLETE = "task_complete";
	/**
	 * Unlike its neighbours, this is not final: it is a mutable static, starting at 1, that every
	 * reader shares.
	 */
	public static int sid3 = 1;
	/**
	 * Equals MY_ATTENTION_APPLY_FLAG at 3, so a comparison against 3 matches both names.
	 */
	public static final int APPLY = 3;

	/**
	 * 文件路径
	 */
	public static String SDCARDDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Computed once from SDCARDDIR when the class loads. These paths are not final, yet
	 * reassigning SDCARDDIR later leaves BASEDIR, UPLOAD_DIR and OUTPUTDIR unchanged.
	 */
	public static String BASEDIR = SDCARDDIR + File.separator + "CytaNo";
	/**
	 * Ends with a slash, so a file name can be appended directly after Upload/.
	 */
	public static String UPLOAD_DIR = BASEDIR + File.separator + "Upload/";
	public static String OUTPUTDIR = BASEDIR + File.separator + "Compress/";

}
