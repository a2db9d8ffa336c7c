/*
 * Collects a meeting's name, time range, principals, members, attention people and content, then
 * posts them as JSON to a create endpoint. Each of the three people selections is a
 * DepartAndPeople object shown in a grid through its own DeptAndPeopleAdapter. A long press puts
 * an adapter into show mode, and the next click handled by onClick only leaves that mode.
 * Selections are filled either by a chooser whose result is read back in onActivityResult, or by
 * voice input routed through update to doSelect. A server ret of 0 posts a refresh event and
 * closes the screen.
 */
package com.cytano.meeting;

import adapter.DeptAndPeopleAdapter;

import android.app.Activity;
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
import beans.MeetingCreateRequestParams;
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
import utils.CommonUtil;
import utils.Constant;
import utils.DensityUtil;
import utils.L;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.GridViewForScrollView;

import xutils.view.annotation.event.OnClick;

/**
 * onCreate dereferences these injected views right after super.onCreate, so they must be bound by
 * then.
 */
@ContentView(R.layout.meeting_create_activity)
public class MeetingCreateActivity extends BaseVoiceActivity implements AdapterView.OnItemLongClickListener  {

	@ViewInject(R.id.iv_title)
	ImageView ivTitle;
	@ViewInject(R.id.right)
	private Button mRightBtn;
	@ViewInject(R.id.meetingNameInput)
	EditText mMeetingNameInput;
	@ViewInject(R.id.meetingTimeInput)
	EditText mMeetingTimeInput;
	@ViewInject(R.id.timePickerBtn)
	ImageButton mTimePicker;
	@ViewInject(R.id.meetingCompereGridview)
	GridViewForScrollView mMeetingCompereGridview;
	@ViewInject(R.id.meetingMemberGridview)
	GridViewForScrollView mMeetingMemberGridview;
	@ViewInject(R.id.meetingAttentionGridview)
	GridViewForScrollView mMeetingAttentionGridview;
	@ViewInject(R.id.meetingContentInput)
	EditText mMeetingContentInput;
	@ViewInject(R.id.scrollView)
	ScrollView mScollView;
	
	
	
	/**
	 * Created in initData from the three DepartAndPeople fields below; onClick and createMeeting
	 * call them, so initData must have run first.
	 */
	private DeptAndPeopleAdapter mAttentionListAdapter;
	private DeptAndPeopleAdapter mCompereListAdapter;
	private DeptAndPeopleAdapter mMemberListAdapter;

	/**
	 * Set only from the select-time result and sent as they are; createMeeting checks the time
	 * text field, not these strings.
	 */
	private String mStartDate;
	private String mEndDate;
	private final String TAG = "MeetingCreateActivity";
	

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRightBtn.setBackgroundResource(R.drawable.main_voice);
		mRightBtn.setVisibility(View.GONE);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_create_meeting);
		
		// The activity itself handles these clicks, so a tap on an empty layout first cancels any
		// adapter show mode before it can open a chooser.
		findViewById(R.id.ll_compereEmptyLayout).setOnClickListener(this);
		findViewById(R.id.ll_memberEmptyLayout).setOnClickListener(this);
		findViewById(R.id.ll_attentionEmptyLayout).setOnClickListener(this);
		
		
		// init
		setTouchDarkEffect(new View[]{mMeetingNameInput,mTimePicker,mMeetingTimeInput,mMeetingContentInput});
		setTouchDarkEffect(new int[]{R.id.ll_compereEmptyLayout,R.id.ll_memberEmptyLayout,R.id.ll_attentionEmptyLayout});
		// Tapping the time field does the same as the picker button: it hides the keyboard for
		// both text inputs, then opens time selection.
		mMeetingTimeInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput(mMeetingContentInput);
				hideSoftInput(mMeetingNameInput);
				startSelectTimeActivity(true,true);
			}
		});
		initFocus(this,mMeetingNameInput);
		initFocus(this,mMeetingContentInput);
		// All five voice buttons share mVoiceListener, which picks the target by view id.
		int [] voiceIDs = new int[]{R.id.voiceBtnID1,R.id.voiceBtnID2,R.id.voiceBtnID3,
				R.id.voiceBtnID4,R.id.voiceBtnID5};
		for(int i=0;i<voiceIDs.length;i++){
			findViewById(voiceIDs[i]).setOnClickListener(mVoiceListener);
		}
		initData();
	}

    
    @OnClick(R.id.iv_back_btn)
    private void back(View v){
    	finish();
    }
    
	private void initData() {
		mCompereListAdapter = new DeptAndPeopleAdapter(this, mCompereDp);
		mMemberListAdapter = new DeptAndPeopleAdapter(this, mMemberDp);
		mAttentionListAdapter = new DeptAndPeopleAdapter(this, mAttentionDp);
		
		
		mMeetingCompereGridview.setAdapter(mCompereListAdapter);
		mMeetingMemberGridview.setAdapter(mMemberListAdapter);
		mMeetingAttentionGridview.setAdapter(mAttentionListAdapter);
		
		mMeetingCompereGridview.setOnItemLongClickListener(this);
		mMeetingMemberGridview.setOnItemLongClickListener(this);
		mMeetingAttentionGridview.setOnItemLongClickListener(this);
	}
	
	/**
	 * Only the adapter whose grid id matches the parent gets setShow(true). Returning false
	 * reports the long press as not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(R.id.meetingCompereGridview == parent.getId()){
			mCompereListAdapter.setShow(true);
		}
		if(R.id.meetingMemberGridview == parent.getId()){
			mMemberListAdapter.setShow(true);
		}
		if(R.id.meetingAttentionGridview == parent.getId()){
			mAttentionListAdapter.setShow(true);
		}
		
		return false;
	}

	@OnClick(R.id.timePickerBtn)
	private void pickTime(View v){
		hideSoftInput(mMeetingContentInput);
		hideSoftInput(mMeetingNameInput);
		startSelectTimeActivity(true,true);
	}

	// 创建会议
	@OnClick(R.id.createMeetBtn)
	private void createMeeting(View v) {
		// Show mode is cleared on every submit attempt, including ones that fail validation.
		mCompereListAdapter.setShow(false);
		mMemberListAdapter.setShow(false);
		mAttentionListAdapter.setShow(false);
		// Checks run in order and stop at the first failure. Name scrolls to the top, while time
		// and content scroll to DensityUtil.HEIGHT. The principal and member checks only toast,
		// and attention people are not required.
		if (CheckEmpty.checkEditText(this,mMeetingNameInput)) {
			mScollView.scrollTo(0, 0);
			toast(R.string.meeting_name_hint);
			return;
		}
		
		if (CheckEmpty.checkEditText(this,mMeetingTimeInput)) {
			mScollView.scrollTo(0, DensityUtil.HEIGHT);
			toast(R.string.meeting_time_hint);
			return;
		}

		if (CheckEmpty.checkDp(mCompereDp)) {
			toast(R.string.pricipal_cannot_empty);
			return;
		}
		if (CheckEmpty.checkDp(mMemberDp)) {
			toast(R.string.participation_cannot_empty);
			return;
		}// "参与人不能为空！";
		if (CheckEmpty.checkEditText(this,mMeetingContentInput)) {
			toast(R.string.meeting_content_hint);
			mScollView.scrollTo(0, DensityUtil.HEIGHT);
			return;
		}
		// The dialog is shown before the request, and both callbacks dismiss it.
		showCustomDialog();
		MeetingCreateRequestParams params = new MeetingCreateRequestParams();
		params.setCreatorId(user.UserId);
		params.setCompanyId(user.CompanyId);
		params.setDeptId(user.DepartmentId);
		params.setDept_name(user.DepartmentName);

		params.setName(getText(mMeetingNameInput));
		params.setStartDateStr(mStartDate);
		params.setEndDateStr(mEndDate);

		// People become user id lists. Members and attention also send department ids, and both
		// group fields are always sent empty.
		params.setPrincipals(CommonUtil.getUserIDs(mCompereDp.people));
		params.setMemberships(CommonUtil.getUserIDs(mMemberDp.people));
		params.setMembershipDepts(CommonUtil.getDepartmentIDs(mMemberDp.department));
		params.setMembershipGroups("");
		params.setAttentions(CommonUtil.getUserIDs(mAttentionDp.people));
		params.setAttentionDepts(CommonUtil.getDepartmentIDs(mAttentionDp.department));
		params.setAttentionGroups("");
		params.setRemark(getText(mMeetingContentInput));

		// req is replaced on every submit that passes validation.
		req = new Request("http://meeting.example/app/createMeeting.do");
		req.setHttpBody(new JsonBody(new RequestParameter(params)));
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				dismissCustomDialog();
				// Only ret == 0 closes the screen. A null result or any other ret just dismisses
				// the dialog and leaves the form as it is, with no toast.
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if(api != null)
					L.e(TAG, api.toString());
				if (api != null) {
					if(api.ret == 0) {		
						// The event carries an empty string payload; listeners match on the tag.
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
						L.e(TAG, "onSuccess()");
						finish();
					}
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



	/**
	 * A click that finds any adapter in show mode only clears the first such adapter, checked in
	 * compere, member, attention order, and opens nothing. The chooser opens only on a later
	 * click.
	 */
	@Override
	public void onClick(View view) {
		if (mCompereListAdapter.isShow()) {
			mCompereListAdapter.setShow(false);
			mCompereListAdapter.notifyDataSetChanged();
		} else if (mMemberListAdapter.isShow()) {
			mMemberListAdapter.setShow(false);
			mMemberListAdapter.notifyDataSetChanged();
		} else if (mAttentionListAdapter.isShow()) {
			mAttentionListAdapter.setShow(false);
			mAttentionListAdapter.notifyDataSetChanged();
		} else {
			switch (view.getId()) {
			case R.id.ll_compereEmptyLayout:
				// All three selections and the role are handed to SelectData before the chooser
				// starts. The attention chooser gets "true" while the other two get "false".
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.MANAGE);
				startPeopleChooseActivity("false", Constant.REQUESTCODE_FOR_COMPERE);
				break;
			case R.id.ll_memberEmptyLayout:
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.PARTICIPANT);
				startPeopleChooseActivity("false", Constant.REQUESTCODE_FOR_MEMBER);
				break;
			case R.id.ll_attentionEmptyLayout:
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.ATTEND);
				startPeopleChooseActivity("true", Constant.REQUESTCODE_FOR_ATTENTION);
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the three people codes, RESULT_OK reloads that selection through setData and redraws
		// its grid. Any other result leaves the selection unchanged.
		switch (requestCode) {
		case Constant.REQUESTCODE_FOR_COMPERE:
			
			if (resultCode == Activity.RESULT_OK) {
				mCompereDp.setData();
				mCompereListAdapter.notifyDataSetChanged();
			}
			break;
		case Constant.REQUESTCODE_FOR_MEMBER:
			if (resultCode == Activity.RESULT_OK) {
				mMemberDp.setData();
				mMemberListAdapter.notifyDataSetChanged();;
			}
			break;
		case Constant.REQUESTCODE_FOR_ATTENTION:
			if (resultCode == Activity.RESULT_OK) {
				mAttentionDp.setData();
				mAttentionListAdapter.notifyDataSetChanged();
			}
			break;
		case Constant.REQUESTCODE_FOR_SELECT_TIME:
			if (resultCode == Activity.RESULT_OK) {
				// With no intent data, the previous start and end values and the displayed text
				// are kept.
				if (data == null)
					return;
				mStartDate = data.getStringExtra("start");
				mEndDate = data.getStringExtra("end");

				// Start and end are shown on two lines, as "从 " plus the start, then a newline,
				// then "到 " plus the end.
				mMeetingTimeInput.setText("从 " + mStartDate + "\n" + "到 "
						+ mEndDate);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void update(VoiceType voiceType,String voice_str) {
		// THEME and CONTENT append the recognised text to whatever is already typed. HOST, SENDTO
		// and ATTENTION pass it to doSelect with the matching selection and adapter.
		if(!TextUtils.isEmpty(voice_str)){// 语音转文本结果为空，当作取消处理
			switch (voiceType) {
			case THEME:
				mMeetingNameInput.setText(mMeetingNameInput.getText().toString()+voice_str);
				break;
			case HOST:
				doSelect(voice_str,mCompereDp,mCompereListAdapter);
				break;
			case SENDTO:
				doSelect(voice_str,mMemberDp,mMemberListAdapter);
				break;
			case ATTENTION:
				doSelect(voice_str,mAttentionDp,mAttentionListAdapter);
				break;
			case CONTENT:
				mMeetingContentInput.setText(mMeetingContentInput.getText().toString()+voice_str);
				break;
			default:
				break;
			}
			// type is reset to DEF only after a non-empty result. An empty result leaves the last
			// target in place.
			type = VoiceType.DEF;
		}
	}

	/**
	 * Built at field initialisation, so they exist before onCreate calls initData. They are shared
	 * with SelectData and refreshed in place by setData, so the adapters keep pointing at the same
	 * objects.
	 */
	DepartAndPeople mCompereDp = new DepartAndPeople();
	DepartAndPeople mMemberDp = new DepartAndPeople();
	DepartAndPeople mAttentionDp = new DepartAndPeople();

	/**
	 * Buttons 2 to 4 register the same SelectData roles as the matching chooser paths in onClick
	 * before speaking. Buttons 1 and 5 only choose a text field as the target.
	 */
	View.OnClickListener mVoiceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.voiceBtnID1:
				type = VoiceType.THEME;
				startSpeak();
				break;
			case R.id.voiceBtnID2:
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.MANAGE);
				type = VoiceType.HOST;
				startSpeak();
				break;
			case R.id.voiceBtnID3:
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.PARTICIPANT);
				type = VoiceType.SENDTO;
				startSpeak();
				break;
			case R.id.voiceBtnID4:
				SelectData.setMeeting(mCompereDp, mMemberDp, mAttentionDp, SelectType.ATTEND);
				type = VoiceType.ATTENTION;
				startSpeak();
				break;
			case R.id.voiceBtnID5:
				type = VoiceType.CONTENT;
				startSpeak();
				break;

			}
		}
	};
}
