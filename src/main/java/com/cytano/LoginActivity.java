/*
 * Login screen that pre-fills the saved credentials and, on tap, sends both fields encrypted with
 * AESUtils to the login endpoint. The activity sets up its own LiteHttp executor and progress
 * dialog, and cancelling the dialog aborts the in-flight request. A response with ret 0 stores the
 * entered credentials and the returned Res_Login as JSON, then opens MainActivity and closes this
 * screen. Any other response shows the server's message or a generic failure string.
 */
package com.cytano;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import beans.MyResponse;
import beans.Req_Login;
import beans.RequestParameter;
import beans.Res_Login;

import cn.jpush.android.api.InstrumentedActivity;

import com.google.gson.Gson;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import utils.AESUtils;
import utils.CheckEmpty;
import utils.IntentUtils;
import utils.SP_Util;
import utils.ToastUtils;
import utils.ViewFinder;

import view.CustomProgressDialog;

/** 登录 */
public class LoginActivity extends InstrumentedActivity {

	Button button_user_login;

	EditText txtUserName;

	EditText txtPassword;

	ImageView login_header;

	LoginActivity mActivity;

	/**
	 * Loaded from SP_Util at startup; this class never reads it.
	 */
	protected Res_Login user;

	private LiteHttpClient client;

	protected HttpAsyncExecutor asyncExcutor;

	/**
	 * Holds the most recent login request, so the dialog's cancel listener knows what to abort.
	 */
	protected Request req;

	protected CustomProgressDialog customProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mActivity = this;
		user = SP_Util.getRes_Login(this);

		// 初始化请求实例
		client = LiteHttpClient.newApacheHttpClient(mActivity);
		asyncExcutor = HttpAsyncExecutor.newInstance(client);

		// 初始化请求等待dialog
		customProgressDialog = new CustomProgressDialog(this, getResources()
				.getString(R.string.loading));
		// Only back or cancel can close the dialog, and that path aborts req through the listener
		// below.
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (req != null)
					req.abort();
			}
		});

		// 改變全局字體
		MyApplication.changFonts(getWindow().getDecorView(),
				mActivity);

		button_user_login = (Button) ViewFinder.findViewById(this,
				R.id.btn_user_login);
		txtUserName = (EditText) ViewFinder.findViewById(this,
				R.id.et_userName);
		txtPassword = (EditText) ViewFinder
				.findViewById(this, R.id.et_password);
		login_header = (ImageView) ViewFinder.findViewById(this,
				R.id.login_header);

		txtUserName.setText(SP_Util.getUserName(mActivity));
		txtPassword.setText(SP_Util.getPw(mActivity));
		// The cursor is placed at the end of the pre-filled username, and the next line does the
		// same for the password.
		txtUserName.setSelection(txtUserName.getText().toString().length());
		txtPassword.setSelection(txtPassword.getText().toString().length());

		button_user_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request starts only when CheckEmpty accepts both fields.
				if (!CheckEmpty.checkEditText(getApplicationContext(),
						txtUserName)
						&& !CheckEmpty.checkEditText(getApplicationContext(),
								txtPassword)) {
					showCustomDialog();
					req = new Request("https://www.server.example/app/login.do");

					try {
						req.setHttpBody(new JsonBody(new RequestParameter(
								new Req_Login(AESUtils.Encrypt(txtUserName
										.getText().toString(), "YOUR_AES_KEY_16B"), AESUtils
										.Encrypt(txtPassword.getText()
												.toString(), "YOUR_AES_KEY_16B")))));
					} catch (Exception e1) {
						// An encryption failure is only logged here, and execution goes on to the
						// execute call below.
						e1.printStackTrace();
					}
					asyncExcutor.execute(req, new HttpResponseHandler() {
						@Override
						protected void onSuccess(Response res,
								HttpStatus status, NameValuePair[] headers) {
							dismissCustomDialog();
							MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
							if (api != null && api.ret == 0) {
								// The values stored are the ones typed into the fields, not the
								// encrypted forms that were sent.
								SP_Util.setUserName(txtUserName.getText()
										.toString(), mActivity);
								SP_Util.setPw(txtPassword.getText().toString(),
										mActivity);
								Res_Login res_login = api
										.getData(Res_Login.class);
								SP_Util.setRes_Login(
										new Gson().toJson(res_login),
										mActivity);
								startActivity(MainActivity.class);
								// Finishing removes the login screen from the back stack once
								// MainActivity starts.
								finish();
							} else {
								// A parsed result with a nonzero ret shows the server's msg. An
								// unparsable response falls back to the login_faild string.
								if (api != null) {
									toast(api.msg);
								} else
									toast(R.string.login_faild);
							}
						}

						@Override
						protected void onFailure(Response res, HttpException e) {
							dismissCustomDialog();
							toast(R.string.login_faild);
						}
					});

				}

			}
		});

	}

	public void toast(String s) {
		ToastUtils.showToast(mActivity, s);
	}

	public void toast(int s) {
		ToastUtils.showToast(mActivity, s);
	}

	/**
	 * Starts an activity from a class object through IntentUtils, with no extras.
	 */
	public void startActivity(Class c) {
		IntentUtils.startActivity(mActivity, c);
	}

	/**
	 * 显示请求dialog
	 */
	public void showCustomDialog() {
		// The isShowing check stops a second show when a request starts while the dialog is
		// already up.
		if (customProgressDialog != null && !customProgressDialog.isShowing()) {
			customProgressDialog.show();
		}
	}

	/**
	 * dismiss请求dialog
	 */
	public void dismissCustomDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			// The Handler binds to the calling thread's looper and dismisses after 300 ms. The
			// dialog is checked for null again at that point because the field could change during
			// the delay.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (customProgressDialog != null) {
						customProgressDialog.dismiss();
					}
				}
			}.sendEmptyMessageDelayed(0, 300);
		}
	}
}
