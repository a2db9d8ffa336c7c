/*
 * Shows one meeting's details and its task list. It gets both from JSON POST requests built from
 * the meeting item passed in the launching intent. Two checkboxes filter the task list: one for
 * finished tasks, one for executing tasks, and all tasks when neither is checked. mCurrentStatus
 * holds the wanted filter and is shared by every request, so a late response for an old filter is
 * dropped. onRestart reloads both the details and the task list when the user comes back to this
 * screen, for example from task creation.
 */
package com.cytano.meeting;

import adapter.MeetingTaskListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import beans.MeetingDetailParams;
import beans.MeetingDetailResult;
import beans.MeetingDetailResultList;
import beans.MeetingTaskListParams;
import beans.MeetingTaskListResult;
import beans.MyResponse;
import beans.RequestParameter;
import beans.WorkToDoRespondItem;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.Json;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.BaseActivity;
import com.cytano.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import utils.CommonUtil;
import utils.Constant;
import utils.L;
import utils.SP_Util;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.ListViewForScrollView;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.meeting_detail_activity)
public class MeetingDetailActivity extends BaseActivity {
	private final String TAG = "MeetingDetailActivity";
	/**
	 * Read once in onCreate; its id keys both requests and the create-task bundle, so it must be
	 * set before any request is issued.
	 */
	private WorkToDoRespondItem mWorkToDoRespondItem;
	/**
	 * The adapter shares this list, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<MeetingTaskListResult> mList = new ArrayList<MeetingTaskListResult>();
	private ListViewForScrollView mListView;
	private MeetingTaskListAdapter mAdapter;
	/**
	 * Task filter currently wanted; task responses fetched for any other value are ignored.
	 */
	private int mCurrentStatus;
	@ViewInject(R.id.iv_title)
	ImageView ivTitle;
	@ViewInject(R.id.meetingDetailName)
	private TextView mMeetingDetailName;
	@ViewInject(R.id.meetingDetailTime)
	private TextView mMeetingDetailTime;
	@ViewInject(R.id.meetingDetailCompere)
	private TextView mMeetingDetailCompere;
	@ViewInject(R.id.meetingDetailMember)
	private TextView mMeetingDetailMember;
	@ViewInject(R.id.meetingDetailAttention)
	private TextView mMeetingDetailAttention;
	@ViewInject(R.id.right)
	private Button newTaskBtn;
	@ViewInject(R.id.meetingDetailContent)
	private TextView mMeetingDetailContent;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Marks the reload as user-driven so the task response does not scroll the page back up,
		// and no dialog is shown for this silent refresh.
		isClicked = true;
		getMeetingDetail(false);
		getTaskData(mCurrentStatus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so the activity must be started with extras
		// holding a Serializable under this key.
		mWorkToDoRespondItem = (WorkToDoRespondItem) getIntent().getExtras()
				.getSerializable("WorkToDoRespondItem");
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_meeting_info);
		initNewTaskBtn();
		// initListView sets mCurrentStatus to ALL and sends the first task request before the
		// checkbox listeners exist and before the detail request.
		initListView();
		initRadioGroup();
		getMeetingDetail(true);
	}

	private void initNewTaskBtn() {
		newTaskBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.meeting_new_icon2));
		// Stays hidden until a detail response reports canCreateTask.
		newTaskBtn.setVisibility(View.GONE);
		newTaskBtn.setTextColor(getResources().getColor(
				R.color.meetbtn_selector));
		newTaskBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("MeetingID", mWorkToDoRespondItem.id);
				startActivity(MeetingTaskCreateActivity.class, bundle);
			}
		});
	}

	/**
	 * False until the first filter change or restart; while false, each successful task load
	 * scrolls the page to the top.
	 */
	private boolean isClicked;

	/**
	 * The two checkboxes act as a radio group that can be fully cleared: at most one is checked,
	 * and clearing both shows all tasks.
	 */
	private void initRadioGroup() {
		final CheckBox finishTaskBtn = (CheckBox) findViewById(R.id.finishTaskBtn);
		final CheckBox excutingTaskBtn = (CheckBox) findViewById(R.id.excutingTaskBtn);
		finishTaskBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isClicked = true;
						if (isChecked) {
							mCurrentStatus = Constant.TASK_PARAMS_FINISH;
							getTaskData(mCurrentStatus);
							if (excutingTaskBtn.isChecked()) {
								// Unchecking the other box fires its listener with false, but this
								// box is already checked, so that listener's condition fails and
								// only one request is sent.
								excutingTaskBtn.setChecked(false);
							}
						} else {
							// Reached when the user unchecks this box directly; the status check
							// stops a second identical ALL request.
							if (!excutingTaskBtn.isChecked()
									&& mCurrentStatus != Constant.TASK_PARAMS_ALL) {
								mCurrentStatus = Constant.TASK_PARAMS_ALL;
								getTaskData(mCurrentStatus);
							}
						}

					}
				});
		excutingTaskBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isClicked = true;
						if (isChecked) {
							mCurrentStatus = Constant.TASK_PARAMS_EXCECUTING;
							getTaskData(mCurrentStatus);
							if (finishTaskBtn.isChecked()) {
								finishTaskBtn.setChecked(false);
							}
						} else {
							if (!finishTaskBtn.isChecked()
									&& mCurrentStatus != Constant.TASK_PARAMS_ALL) {
								mCurrentStatus = Constant.TASK_PARAMS_ALL;
								getTaskData(mCurrentStatus);
							}
						}
					}
				});
	}

	private void initListView() {
		mListView = (ListViewForScrollView) findViewById(R.id.meetingTaskListView);
		mAdapter = new MeetingTaskListAdapter(MeetingDetailActivity.this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity,
						MeetingTaskDetailActivity.class);
				// position indexes mList, which is the same list the adapter shows.
				intent.putExtra("MeetingTaskListResult", mList.get(position));
				mActivity.startActivity(intent);
			}
		});
		mCurrentStatus = Constant.TASK_PARAMS_ALL;
		getTaskData(mCurrentStatus);
	}

	private void bindData(MeetingDetailResultList result) {
		MeetingDetailResult detail = result.metting;
		// Create-task permission comes from the server with each detail response.
		if (result.canCreateTask) {
			newTaskBtn.setVisibility(View.VISIBLE);
		} else {
			newTaskBtn.setVisibility(View.GONE);
		}
		mMeetingDetailName.setText(detail.getName());
		// Shows the range as formatted start, the literal " 至 ", then formatted end.
		mMeetingDetailTime.setText(CommonUtil.getFormatTime(detail
				.getStartDate())
				+ " 至 "
				+ CommonUtil.getFormatTime(detail.getEndDate()));
		mMeetingDetailCompere.setText(detail.getPrincipals());
		mMeetingDetailMember.setText(detail.getMemberships());
		mMeetingDetailAttention.setText(detail.getAttentions());
		mMeetingDetailContent.setText(detail.getRemark());
	}

	/**
	 * 获取会议详情
	 */
	private void getMeetingDetail(boolean isShowDialog) {
		MeetingDetailParams meetingDetailParams = new MeetingDetailParams(
				user.UserId, mWorkToDoRespondItem.id);
		// req and asyncExcutor are inherited fields, not locals, so each detail call overwrites
		// the previous request object.
		req = new Request("http://app-server.example/app/getMettingDetail.do");
		req.setHttpBody(new JsonBody(new RequestParameter(meetingDetailParams)));
		if (isShowDialog)
			showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				L.e(TAG, "onSuccess()");
				// Dismissed on success and on failure alike, whether or not isShowDialog showed
				// it.
				dismissCustomDialog();
				MyResponse.ApiResult result = res.getObject(MyResponse.ApiResult.class);
				L.e("" + result);
				Log.e("result", "" + result);
				// Only ret 0 counts as success; another code or an unparsable body leaves the
				// screen unchanged with no toast.
				if (result != null && result.ret == 0) {
					MeetingDetailResultList detailResults = result
							.getData(MeetingDetailResultList.class);
					if (detailResults != null)
						bindData(detailResults);
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				L.e(TAG, "onFailure()");
				dismissCustomDialog();
				toast(R.string.fail);
			}
		});
	}

	@OnClick({ R.id.back_rl })
	private void back(View v) {
		finish();
	}

	private void getTaskData(int taskStatus) {
		/* 获取任务列表 */
		MeetingTaskListParams mParams = new MeetingTaskListParams();
		// The employee id is read from stored login data, while the detail request uses
		// user.UserId.
		mParams.setEmployeeId(SP_Util.getRes_Login(mActivity).UserId);
		// Always the first page of at most 100 tasks; later pages are never requested.
		mParams.setPageNo(1);
		mParams.setSize(100);
		mParams.setTaskStatus(taskStatus);
		mParams.setTaskType(0);
		mParams.setMeetingId(mWorkToDoRespondItem.id);
		mParams.setOnlyTop("false");
		Request req = new Request("http://app-server.example/app/getTaskOfMeeting.do");
		req.setHttpBody(new JsonBody(new RequestParameter(mParams)));
		// Each call makes its own client and executor, so several task requests can be in flight
		// at once.
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(mActivity);
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				L.e(TAG, "onSuccess()");
				MyResponse.ApiResult result = res.getObject(MyResponse.ApiResult.class);
				L.e("" + result);
				// A stale response is dropped. Example: ALL is requested at start, the user then
				// checks finished, and the late ALL reply is ignored because mCurrentStatus is now
				// FINISH.
				if (result != null && result.ret == 0 && taskStatus == mCurrentStatus) {
					try {
						ArrayList<MeetingTaskListResult> list = new ArrayList<MeetingTaskListResult>();
						// data must serialize to a JSON array; each element is turned back into
						// text and mapped to MeetingTaskListResult.
						JSONArray jsonArray = new JSONArray(
								result.data.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							MeetingTaskListResult entity = Json
									.get()
									.toObject(
											jsonArray.get(i).toString(),
											MeetingTaskListResult.class);
							list.add(entity);
							L.e("----------------" + i + "---------------");
							L.e("" + entity.toString());
						}
						// Replaced only after every element parsed, so a JSONException keeps the
						// old rows on screen.
						mList.clear();
						mList.addAll(list);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						if(!isClicked)
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mScrollView.scrollTo(0, 0);
							}
						}, 500);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				// Failures are only logged; the list keeps its previous content and no toast is
				// shown.
				L.e(TAG, "onFailure()");
			}
		});
	}

	/**
	 * Injected view used only by the delayed scroll-to-top after a task load.
	 */
	@ViewInject(R.id.scrollView)
	private ScrollView mScrollView;
}
