/*
 * Collects a delay reason and a remind time, then posts them as a delay request for a work item.
 * The time picker and the notify-time picker both fill the remind view through onActivityResult.
 * OK validates both fields, shows a progress dialog and sends the request. The screen closes only
 * when the server answers with ret 0.
 */
package com.cytano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import beans.MyResponse;
import beans.RequestParameter;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import net.Req_Work_Opt_Delay;

import utils.CheckEmpty;
import utils.Constant;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_delay) 
public class DelayActivity extends BaseActivity{

	@ViewInject(R.id.btn_time)
	private Button mTimeBT;
	@ViewInject(R.id.et_delay_content) 
	private EditText mContentET;
	@ViewInject(R.id.bt_delay_ok) 
	private Button mOKBT;
	@ViewInject(R.id.bt_delay_cancle) 
	private Button mCancleBT;
	@ViewInject(R.id.tv_delay_remind) 
	private TextView mRemind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	 * The four controls get their click handling from the OnClick annotation, not from
	 * setOnClickListener calls.
	 */
	@OnClick({R.id.btn_time,R.id.bt_delay_ok,R.id.bt_delay_cancle,R.id.tv_delay_remind})
	public void clickBtnInvoked(View v) {
		switch (v.getId()) {
		case R.id.btn_time:
			startSelectTimeActivity(false, true);
			break;
		case R.id.bt_delay_ok:
			finishWork();
			break;
		case R.id.bt_delay_cancle:
			finish();
			break;
		case R.id.tv_delay_remind:
			startActivity(SelectNotifyTime.class,Constant.REQUESTCODE_FOR_SELECT_NOTIFYTIME);
			break;
		default:
			break;
		}
	}
	
	private void initData() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled without checking resultCode; only a null intent is skipped.
		switch (requestCode) {
		case Constant.REQUESTCODE_FOR_SELECT_TIME:
			if (data != null) {
				mRemind.setText(data.getStringExtra("time"));
			}
			break;
		case Constant.REQUESTCODE_FOR_SELECT_NOTIFYTIME:
			if (data != null) {
				mRemind.setText(data.getStringExtra("time"));
			}
			break;
		default:
			break;
		}
	}
	
	private void finishWork() {
		// 检查必填项
		if (CheckEmpty.checkEditText(mActivity, mContentET, mRemind))
			return;
		
		// This point is reached only when CheckEmpty found both the reason and the remind time
		// filled. Each callback dismisses the dialog again.
		showCustomDialog();
		req = new Request("http://server.example/app/waitWork/delay.do");
		
		// Builds the request from the current user's id, name and department, the remind text and
		// the trimmed reason.
		Req_Work_Opt_Delay RWOD = new Req_Work_Opt_Delay(user.UserId, user.UserName, user.DepartmentName, 0, mRemind.getText().toString(), mContentET.getText().toString().trim());
		req.setHttpBody(new JsonBody(new RequestParameter(RWOD)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				// Any other ret, or a null result, leaves the screen open without a message.
				if (api != null && api.ret == 0) {
					finish();
				}
			}
			
			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				// A failed request keeps the form filled, so OK can be pressed again.
				toast(R.string.net_load_error);
			}
		});
		
	}
	
}
