/*
 * Drives a form that creates a task under an existing meeting. The task has a theme, a due time, a
 * content text and three people lists: hosts, receivers and people to notify. Each list is a
 * DepartAndPeople holder shown in its own grid through its own DeptAndPeopleAdapter. Pickers and
 * voice input register the holders in SelectData with a role, and their results come back through
 * onActivityResult or update. On submit the fields are checked in order, packed into
 * MeetingTaskCreateParams and posted as JSON. A ret of 0 broadcasts a refresh event and closes the
 * screen.
 */
package com.cytano.meeting;

import adapter.DeptAndPeopleAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import beans.DepartAndPeople;
import beans.MeetingTaskCreateParams;
import beans.MyResponse;
import beans.RequestParameter;
import beans.SelectData;
import beans.SelectType;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.BaseVoiceActivity;
import com.cytano.R;

import org.simple.eventbus.EventBus;

import utils.CheckEmpty;
import utils.Constant;
import utils.CreateUtil;
import utils.L;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.GridViewForScrollView;

import xutils.view.annotation.event.OnClick;

/**
 * 创建会议工作
 * 
 * 
 */
@ContentView(R.layout.meeting_task_create_activity)
public class MeetingTaskCreateActivity extends BaseVoiceActivity implements AdapterView.OnItemLongClickListener {

	private final String TAG = "MeetingTaskCreateActivity";

	@ViewInject(R.id.iv_title)
	ImageView ivTitle;
	@ViewInject(R.id.meetingNameInput)
	EditText mTaskThemeInput;
	@ViewInject(R.id.meetingContentInput)
	EditText mTaskContentInput;
	@ViewInject(R.id.meetingTimeInput)
	EditText mTaskTimeInput;
	@ViewInject(R.id.scrollView)
	ScrollView mScollView;
	@ViewInject(R.id.meetingCompereGridview)
	// 主持人列
	GridViewForScrollView mTaskCompereGridview;
	@ViewInject(R.id.meetingMemberGridview)
	GridViewForScrollView mTaskMemberGridview;
	@ViewInject(R.id.meetingAttentionGridview)
	GridViewForScrollView mTaskAttentionGridview;
	@ViewInject(R.id.right)
	private Button mRightBtn;
	@ViewInject(R.id.timePickerBtn)
	ImageButton mTimePicker;
	/**
	 * Meeting the new task belongs to; it is read once in onCreate and sent as meetingId.
	 */
	private int mMeetingID;
	/**
	 * Last time string returned by the time picker; the request takes the time from the text
	 * field, not from this field.
	 */
	private String mFinishDate;
	private DeptAndPeopleAdapter mManagerListAdapter;
	private DeptAndPeopleAdapter mWorkListAdapter;
	private DeptAndPeopleAdapter mAttentionListAdapter;
	/**
	 * Selection holders shared by the adapters for display, by SelectData for pickers and voice,
	 * and by createMeetingTask for the request IDs. Each adapter is built over one of these
	 * objects, so replacing a holder would leave its adapter showing the old one.
	 */
	DepartAndPeople mManagerDp = new DepartAndPeople();
	DepartAndPeople mWorkDp = new DepartAndPeople();
	DepartAndPeople mAttentionDp = new DepartAndPeople();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras; Bundle.getInt yields 0 when the MeetingID key is
		// absent.
		mMeetingID = getIntent().getExtras().getInt("MeetingID");
		ivTitle.setBackgroundResource(R.drawable.xjhy_title);
		mRightBtn.setBackgroundResource(R.drawable.main_voice);
		mRightBtn.setVisibility(View.GONE);
		// The three people rows use this activity as their listener, so their taps go through
		// onClick below, which first clears any adapter's show state.
		findViewById(R.id.ll_principal).setOnClickListener(this);
		findViewById(R.id.ll_receiver).setOnClickListener(this);
		findViewById(R.id.ll_attention_people).setOnClickListener(this);
		setTouchDarkEffect(new View[] { mTaskThemeInput, mTimePicker, mTaskTimeInput, mTaskContentInput });
		setTouchDarkEffect(new int[] { R.id.ll_principal, R.id.ll_receiver, R.id.ll_attention_people });
		initData();
		int[] voiceIDs = new int[] { R.id.voiceBtnID1, R.id.voiceBtnID2, R.id.voiceBtnID3, R.id.voiceBtnID4, R.id.voiceBtnID5 };
		for (int i = 0; i < voiceIDs.length; i++) {
			findViewById(voiceIDs[i]).setOnClickListener(mVoiceListener);
		}

		// Tapping the time field opens the same picker as the time button, and both hide the
		// keyboard for the theme and content inputs first.
		mTaskTimeInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideSoftInput(mTaskThemeInput);
				hideSoftInput(mTaskContentInput);
				startSelectTimeActivity(false, true);
			}
		});
		initFocus(this, mTaskThemeInput);
		initFocus(this, mTaskContentInput);
	}

	@OnClick({ R.id.leftBtn })
	private void back(View v) {
		finish();
	}

	/**
	 * Binds each grid to its own adapter over its own holder, and routes long presses from all
	 * three grids to onItemLongClick.
	 */
	private void initData() {
		mManagerListAdapter = new DeptAndPeopleAdapter(this, mManagerDp);
		mWorkListAdapter = new DeptAndPeopleAdapter(this, mWorkDp);
		mAttentionListAdapter = new DeptAndPeopleAdapter(this, mAttentionDp);
		mTaskCompereGridview.setAdapter(mManagerListAdapter);
		mTaskMemberGridview.setAdapter(mWorkListAdapter);
		mTaskAttentionGridview.setAdapter(mAttentionListAdapter);
		mTaskCompereGridview.setOnItemLongClickListener(this);
		mTaskMemberGridview.setOnItemLongClickListener(this);
		mTaskAttentionGridview.setOnItemLongClickListener(this);
	}

	/**
	 * A long press turns on the show state only for the adapter of the grid that was pressed,
	 * found by the parent view ID; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		if (R.id.meetingCompereGridview == parent.getId()) {
			mManagerListAdapter.setShow(true);// 主持人 切换 显示状态
		}
		if (R.id.meetingMemberGridview == parent.getId()) {
			mWorkListAdapter.setShow(true);
		}
		if (R.id.meetingAttentionGridview == parent.getId()) {
			mAttentionListAdapter.setShow(true);
		}
		return false;
	}

	@OnClick({ R.id.timePickerBtn })
	private void pickTime(View v) {
		hideSoftInput(mTaskThemeInput);
		hideSoftInput(mTaskContentInput);
		startSelectTimeActivity(false, true);
	}

	/**
	 * Clears the show state on all three adapters, then checks theme, time, hosts, receivers and
	 * content in that order and stops at the first empty one with its own toast. Empty text fields
	 * also scroll the form to the top. For example, with theme and time filled but no host, only
	 * manager_cannot_empty is shown and nothing is sent; notify people are optional.
	 */
	@OnClick({ R.id.leftBarBtn })
	private void createMeetingTask(View v) {
		mManagerListAdapter.setShow(false);
		mWorkListAdapter.setShow(false);
		mAttentionListAdapter.setShow(false);
		if (CheckEmpty.checkEditText(this, mTaskThemeInput)) {
			mScollView.scrollTo(0, 0);
			toast(R.string.meeting_task_theme_input_hint);
		} else if (CheckEmpty.checkEditText(this, mTaskTimeInput)) {
			mScollView.scrollTo(0, 0);
			toast(R.string.meeting_task_time_input_hint);
		} else if (CheckEmpty.checkDp(mManagerDp)) {
			toast(R.string.manager_cannot_empty);
		} else if (CheckEmpty.checkDp(mWorkDp)) {
			toast(R.string.receiver_cannot_empty);
		} else if (CheckEmpty.checkEditText(this, mTaskContentInput)) {
			mScollView.scrollTo(0, 0);
			toast(R.string.meeting_task_content_input_hint);
		} else {

			// The progress dialog opened here is closed in both onSuccess and onFailure.
			showCustomDialog();
			MeetingTaskCreateParams params = new MeetingTaskCreateParams();
			// Sender identity comes from the user fields, and the time is the field's text as
			// picked.
			params.setEmpId(user.UserId);
			params.setCompanyId(user.CompanyId);
			params.setDeptId(user.DepartmentId);
			params.setDept_name(user.DepartmentName);
			params.setEmployeeName(user.RealName);
			params.setTime(mTaskTimeInput.getEditableText().toString());
			params.setManagerIds(CreateUtil.getUserIDs(mManagerDp.people));
			params.setName(getText(mTaskThemeInput));
			params.setContent(getText(mTaskContentInput));
			params.setWorkerIds(CreateUtil.getUserIDs(mWorkDp.people));
			params.setWorkerDeptIds(CreateUtil.getDepartmentIDs(mWorkDp.department));
			// Group IDs are sent as null for both receivers and notify people, and hosts
			// contribute only person IDs, not department IDs.
			params.setWorkerGroupIds(null);
			params.setAttentionIds(CreateUtil.getUserIDs(mAttentionDp.people));
			params.setAttentionDeptIds(CreateUtil.getDepartmentIDs(mAttentionDp.department));
			params.setAttentionGroupIds(null);
			params.setMeetingId(mMeetingID);
			req = new Request("http://app-server.example/app/createMeetingTask.do");
			req.setHttpBody(new JsonBody(new RequestParameter(params)));
			asyncExcutor.execute(req, new HttpResponseHandler() {

				@Override
				protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
					L.e(TAG, "onSuccess()");
					dismissCustomDialog();
					// A ret of 0 means the task was created: the tagged EventBus post asks
					// subscribers to refresh, and the screen closes. A null result or any other
					// ret only closes the dialog and leaves the form as it was.
					MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
					L.e("" + api);
					if (null != api && api.ret == 0) {
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
						finish();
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
	};

	/**
	 * A tap first closes whichever adapter is in show state, checked in the order host, receiver,
	 * notify, and does nothing else. Only when none is showing is the click passed to the base
	 * class and, for the three rows, on to a picker. The role set in SelectData tells the picker
	 * which holder it fills, and the string flag is "true" only for notify people.
	 */
	public void onClick(View view) {
		if (mManagerListAdapter.isShow()) {
			mManagerListAdapter.setShow(false);
			mManagerListAdapter.notifyDataSetChanged();
		} else if (mWorkListAdapter.isShow()) {
			mWorkListAdapter.setShow(false);
			mWorkListAdapter.notifyDataSetChanged();
		} else if (mAttentionListAdapter.isShow()) {
			mAttentionListAdapter.setShow(false);
			mAttentionListAdapter.notifyDataSetChanged();
		} else {
			super.onClick(view);
			switch (view.getId()) {
			case R.id.ll_principal:
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.RESPONSE);
				startPeopleChooseActivity("false", Constant.REQUESTCODE_FOR_COMPERE);
				break;
			case R.id.ll_receiver:
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.RECEIVE);
				startPeopleChooseActivity("false", Constant.REQUESTCODE_FOR_MEMBER);
				break;
			case R.id.ll_attention_people:
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.ATTEND);
				startPeopleChooseActivity("true", Constant.REQUESTCODE_FOR_ATTENTION);
			default:
				break;
			}
		}
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker leaves the holders and the time untouched.
	 * For the people pickers, setData reloads the holder before its adapter is told to redraw.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case Constant.REQUESTCODE_FOR_COMPERE:// 负责人
				mManagerDp.setData();
				mManagerListAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUESTCODE_FOR_MEMBER:// 接收人
				mWorkDp.setData();
				mWorkListAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUESTCODE_FOR_ATTENTION:// 知会人
				mAttentionDp.setData();
				mAttentionListAdapter.notifyDataSetChanged();
				break;
			case Constant.REQUESTCODE_FOR_SELECT_TIME:// 选完截止日期
				// A missing result intent leaves the time field unchanged.
				if (null != data) {
					mFinishDate = data.getStringExtra("time");
					mTaskTimeInput.setText(mFinishDate);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void update(VoiceType voiceType, String voice_str) {
		if (!TextUtils.isEmpty(voice_str)) {
			switch (voiceType) {
			case SENDTO:
				doSelect(voice_str, mWorkDp, mWorkListAdapter);
				break;
			case ATTENTION:// 知会人
				doSelect(voice_str, mAttentionDp, mAttentionListAdapter);
				break;
			case THEME: // 主题
				mTaskThemeInput.setText(mTaskThemeInput.getText().toString() + voice_str);
				break;
			case CONTENT:// 内容
				mTaskContentInput.setText(mTaskContentInput.getText().toString() + voice_str);
				break;
			case HOST:// 主持人
				doSelect(voice_str, mManagerDp, mManagerListAdapter);
				break;
			default:
				break;
			}
			// The reset to DEF happens only for non-empty text, so an empty result keeps the
			// pending target for the next recognition.
			type = VoiceType.DEF;// 还原
		}
	}

	/**
	 * Each button sets type before startSpeak so that update knows which field or list receives
	 * the recognised text.
	 */
	View.OnClickListener mVoiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.voiceBtnID1:
				type = VoiceType.THEME;
				startSpeak();
				break;
			case R.id.voiceBtnID2:
				// The role is registered before speaking so doSelect fills the right list.
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.RESPONSE);
				type = VoiceType.HOST;
				startSpeak();
				break;
			case R.id.voiceBtnID3:
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.RECEIVE);
				type = VoiceType.SENDTO;
				startSpeak();
				break;

			case R.id.voiceBtnID4:
				SelectData.setMeetingWork(mManagerDp, mWorkDp, mAttentionDp, SelectType.ATTEND);
				type = VoiceType.ATTENTION;
				startSpeak();
				break;
			case R.id.voiceBtnID5:
				type = VoiceType.CONTENT;
				startSpeak();
				break;
			default:
				break;
			}
		}
	};

}
