/*
 * Shows one meeting task. onCreate reads the list item passed in the launching Intent, and
 * refreshData posts that item's id with the current user's id. When the reply's ret is 0,
 * refreshData stores the decoded detail in mResult and hands it to bindData. bindData fills the
 * text views, then chooses the status text and buttons from the task status, the user's own
 * sub-task and whether the user is a manager or the creator; changeMarginAndOrientation then lays
 * those controls out. Each of the three button handlers posts one action for the loaded task and
 * calls refreshData on success, so the screen is rebuilt from the server's new state.
 */
package com.cytano.meeting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.FinishPersonalParams;
import beans.MeetingTaskDetailParams;
import beans.MeetingTaskDetailResult;
import beans.MeetingTaskListResult;
import beans.MeetingTaskUser;
import beans.MyResponse;
import beans.RequestParameter;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.BaseActivity;
import com.cytano.R;

import java.util.ArrayList;
import java.util.Arrays;

import net.Req_Work_Opt_End;
import net.Req_Work_Opt_Finish;

import utils.CommonUtil;
import utils.DensityUtil;
import utils.L;
import utils.StateUtil;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 任务详情页面
 */
@ContentView(R.layout.meeting_task_detail_activity)
public class MeetingTaskDetailActivity extends BaseActivity {
	@ViewInject(R.id.meetingDetailName)
	private TextView mMeetingTaskTheme;
	@ViewInject(R.id.meetingDetailAttention)
	private TextView mMeetingTaskAttention;
	@ViewInject(R.id.meetingDetailMember)
	private TextView mMeetingTaskReceiver;
	@ViewInject(R.id.meetingDetailTime)
	private TextView mMeetingTaskTime;
	@ViewInject(R.id.meetingDetailContent)
	private TextView mMeetingTaskContent;
	@ViewInject(R.id.meetingDetailCompere)
	private TextView mMeetingTaskManager;
	@ViewInject(R.id.meetingTaskCreator)
	private TextView mMeetingTaskCreator;
	/**
	 * Shared status label. showState makes it visible, and its visibility later decides both
	 * whether controlLayout is hidden and the top margin of mBtnLayout.
	 */
	@ViewInject(R.id.personalTaskStatus)
	private TextView mPersonalTaskStatus;

	@ViewInject(R.id.btnLayout)
	LinearLayout mBtnLayout;
	@ViewInject(R.id.finishTaskBtn)
	private Button mFinishTaskBtn;
	@ViewInject(R.id.cancelTaskBtn)
	private Button mCancelTaskBtn;
	@ViewInject(R.id.finishPersonalTaskBtn)
	private Button mFinishPersonalTaskBtn;
	@ViewInject(R.id.controlLayout)
	private LinearLayout mControlLayout;
	@ViewInject(R.id.iv_title)
	ImageView ivTitle;

	/**
	 * Item handed over by the list screen; only its id is read here, to request the detail.
	 */
	private MeetingTaskListResult mMeetingTaskListResult;
	/**
	 * Last successfully loaded detail. The action methods read myTaskId and taskInfo.id from it,
	 * so they need a prior successful refreshData; that holds because their buttons only become
	 * visible inside bindData.
	 */
	private MeetingTaskDetailResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra under this key is put by TaskListView's item click; without it, getExtras() or
		// the cast fails before any request is made.
		mMeetingTaskListResult = (MeetingTaskListResult) getIntent()
				.getExtras().getSerializable("MeetingTaskListResult");
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_work_info);
		findViewById(R.id.right).setVisibility(View.GONE);
		refreshData();
	}

	private void refreshData() {
		MeetingTaskDetailParams params = new MeetingTaskDetailParams(
				mMeetingTaskListResult.getId(), user.UserId);
		req = new Request(
				"https://www.taskhub.example/app/showTaskDetail.do");
		req.setHttpBody(new JsonBody(new RequestParameter(params)));
		showCustomDialog();
		// The progress dialog shown above is dismissed in both callbacks; a reply whose ret is not
		// 0 leaves the old views in place and shows no message.
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				L.e("onSuccess()");
				dismissCustomDialog();
				MyResponse.ApiResult api = res
						.getObject(MyResponse.ApiResult.class);
				Log.e("时间", String.valueOf(api));
				if (api != null && api.ret == 0) {
					mResult = api.getData(MeetingTaskDetailResult.class);
					L.e(mResult.taskInfo.toString());
					bindData(mResult);
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				L.e("onFailure()");
				dismissCustomDialog();
				toast(R.string.fail);
			}
		});
	}

	/**
	 * Writes every text field, then rebuilds the action area from scratch. The steps must run in
	 * this order, because the final visibility check and changeMarginAndOrientation read the
	 * visibilities set just before them.
	 */
	private void bindData(MeetingTaskDetailResult detail) {
		mMeetingTaskTheme.setText(detail.taskInfo.theme);
		mMeetingTaskCreator.setText(detail.creator.realname);
		{
			// Joins manager names with commas and no trailing comma, as getUserNames does: names
			// A, B, C give "A,B,C", and an empty list gives an empty label.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < detail.mgrList.size(); i++) {
				sb.append(detail.mgrList.get(i).realname);
				if (i != detail.mgrList.size() - 1) {
					sb.append(",");
				}
			}
			mMeetingTaskManager.setText(sb.toString());
		}
		mMeetingTaskReceiver.setText(getUserNames(detail.joinList));
		mMeetingTaskAttention.setText(getUserNames(detail.attendList));
		mMeetingTaskTime.setText(CommonUtil
				.getFormatTime(detail.taskInfo.createTime)
				+ " 至 "
				+ CommonUtil.getFormatTime(detail.taskInfo.completeTime));
		mMeetingTaskContent.setText(detail.taskInfo.content);

		// Starting from all-hidden means a rebind after an action does not keep buttons that were
		// shown for the previous status.
		resetViewVisivibleState();

		// 当前任务是否可完成或取消
		if (detail.taskInfo.status == StateUtil.STATE_DOING || detail.taskInfo.status == StateUtil.STATE_OVERTIME) {
			// A null myTaskId means the user holds no personal part of the task, so neither the
			// personal button nor its finished text appears.
			if (detail.myTaskId != null) {
				if (detail.myTaskStatus != StateUtil.STATE_COMPLETE) {
					mFinishPersonalTaskBtn.setVisibility(View.VISIBLE);
				} else {
					showState(R.string.task_personal_finish);
				}
			}
			{
				// Managers (ids in mrgIdSet) and the creator get both task-wide buttons together,
				// and only while the task is in progress or overtime.
				if (Arrays.asList(detail.mrgIdSet).contains(user.UserId)
						|| detail.creator.id == user.UserId) {
					mCancelTaskBtn.setVisibility(View.VISIBLE);
					mFinishTaskBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		// These checks only set the status text, so a status outside the five handled here leaves
		// both the label and the buttons hidden.
		if (detail.taskInfo.status == StateUtil.STATE_COMPLETE) {
			showState(R.string.task_personal_finish);
		}

		if (detail.taskInfo.status == StateUtil.STATE_FINISH) {
			showState(R.string.task_finish);
		}

		if (detail.taskInfo.status == StateUtil.STATE_CANCLE) {
			showState(R.string.task_cancel);
		}

		if (detail.taskInfo.status == StateUtil.STATE_PAUSE) {
			showState(R.string.task_pause);
		}

		// With no label and no button visible, the whole control area is hidden; a paused task,
		// for example, shows its label, so this branch is skipped.
		if (mPersonalTaskStatus.getVisibility() != View.VISIBLE
				&& mCancelTaskBtn.getVisibility() != View.VISIBLE
				&& mFinishTaskBtn.getVisibility() != View.VISIBLE
				&& mFinishPersonalTaskBtn.getVisibility() != View.VISIBLE) {
			findViewById(R.id.controlLayout).setVisibility(View.GONE);
		}

		changeMarginAndOrientation();
	}

	// 根据可见按钮的数量调整边距和排列方向
	private void changeMarginAndOrientation() {
		// count is the number of visible buttons, from 0 to 3.
		int count = 0;
		if (mCancelTaskBtn.getVisibility() == View.VISIBLE) {
			count++;
		}

		if (mFinishTaskBtn.getVisibility() == View.VISIBLE) {
			count++;
		}

		if (mFinishPersonalTaskBtn.getVisibility() == View.VISIBLE) {
			count++;
		}

		LinearLayout.LayoutParams btnLayoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 10 dp gap between the status label and the buttons applies only when the label and
		// at least one button are both visible; otherwise the margin is 0.
		if (mPersonalTaskStatus.getVisibility() == View.VISIBLE) {
			btnLayoutparams.topMargin = (int) (10 * DensityUtil.DENSITY);
			if (mCancelTaskBtn.getVisibility() != View.VISIBLE
					&& mFinishTaskBtn.getVisibility() != View.VISIBLE
					&& mFinishPersonalTaskBtn.getVisibility() != View.VISIBLE) {
				btnLayoutparams.topMargin = 0;
			}
			mBtnLayout.setLayoutParams(btnLayoutparams);

		} else {
			btnLayoutparams.topMargin = 0;
			mBtnLayout.setLayoutParams(btnLayoutparams);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (100 * DensityUtil.DENSITY),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only all three buttons (count 3) stack vertically, each task-wide button 10 dp below the
		// view before it. One or two buttons stay in a row, spaced 10 dp on the left. Both
		// branches give the two task-wide buttons a width of 100 dp times DensityUtil.DENSITY, and
		// the personal button keeps its own params.
		if (count > 2) {
			mBtnLayout.setOrientation(LinearLayout.VERTICAL);
			params.topMargin = (int) (10 * DensityUtil.DENSITY);
			params.leftMargin = 0;
			mFinishTaskBtn.setLayoutParams(params);
			mCancelTaskBtn.setLayoutParams(params);
		} else {
			mBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
			params.topMargin = 0;
			params.leftMargin = (int) (10 * DensityUtil.DENSITY);
			mFinishTaskBtn.setLayoutParams(params);
			mCancelTaskBtn.setLayoutParams(params);
		}
	}

	private void resetViewVisivibleState() {
		mPersonalTaskStatus.setVisibility(View.GONE);
		mCancelTaskBtn.setVisibility(View.GONE);
		mFinishTaskBtn.setVisibility(View.GONE);
		mFinishPersonalTaskBtn.setVisibility(View.GONE);
	}

	private void showState(int id) {
		mPersonalTaskStatus.setVisibility(View.VISIBLE);
		mPersonalTaskStatus.setText(id);
	}

	/**
	 * Returns the names joined by commas; an empty list yields an empty string.
	 */
	private String getUserNames(ArrayList<MeetingTaskUser> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).realname);
			if (i != list.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@OnClick({ R.id.left})
	private void back(View v) {
		finish();
	}

	/**
	 * These public (View) entry points only forward to the private request methods below.
	 */
	public void finishPersonalTask(View v) {
		finishPersonalTask();
	}

	public void finishTask(View v) {
		finishTaskForOther();
	}

	public void cancelTask(View v) {
		endTask();
	}

	private void finishPersonalTask() {
		L.e("finishPersonalTask()");
		// The identity fields come from the logged-in user and teId from the loaded detail. The
		// file fields and content are sent empty or zero, so no attachment or remark goes with the
		// completion.
		FinishPersonalParams params = new FinishPersonalParams();
		params.empId = user.UserId;
		params.companyId = user.CompanyId;
		params.isJudege = 0;
		params.empName = user.RealName;
		params.deptName = user.DepartmentName;
		params.teId = mResult.myTaskId;
		params.fileids = "";
		params.upfilesizes = "";
		params.upfileSize = 0L;
		params.file_status = 0;
		params.content = "";
		req = new Request(
				"https://www.taskhub.example/app/waitWork/complete.do");
		req.setHttpBody(new JsonBody(new RequestParameter(params)));
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				L.e("onSuccess()");
				dismissCustomDialog();
				MyResponse.ApiResult api = res
						.getObject(MyResponse.ApiResult.class);
				L.e(String.valueOf(api));
				// On success the detail is fetched again, and bindData then shows the new personal
				// status instead of this callback editing views itself.
				if (api != null && api.ret == 0) {
					refreshData();
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				L.e("onFailure()");
				dismissCustomDialog();
				toast(R.string.fail);
			}
		});
	}

	/**
	 * Finishes the whole task by taskInfo.id. A failure here toasts net_load_error rather than the
	 * fail text used by the detail and personal calls.
	 */
	private void finishTaskForOther() {
		L.e("finishTaskForOther()");
		req = new Request(
				"https://www.taskhub.example/app/finishTask.do");
		Req_Work_Opt_Finish finish = new Req_Work_Opt_Finish(
				mResult.taskInfo.id);
		req.setHttpBody(new JsonBody(new RequestParameter(finish)));
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res
						.getObject(MyResponse.ApiResult.class);
				L.e(String.valueOf(api));
				if (api != null && api.ret == 0) {
					refreshData();
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				toast(R.string.net_load_error);
			}
		});
	}

	/**
	 * Posts taskInfo.id wrapped in Req_Work_Opt_End and, on ret 0, reloads the detail like the
	 * other actions.
	 */
	private void endTask() {
		req = new Request("https://www.taskhub.example/app/endTask.do");
		Req_Work_Opt_End end = new Req_Work_Opt_End(mResult.taskInfo.id);
		req.setHttpBody(new JsonBody(new RequestParameter(end)));
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res
						.getObject(MyResponse.ApiResult.class);
				L.e(String.valueOf(api));
				if (api != null && api.ret == 0) {
					refreshData();
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				toast(R.string.net_load_error);
			}
		});
	}
}
