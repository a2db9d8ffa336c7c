/*
 * Searches employees by name and shows the matches through a SearchPeopleAdapter. A search starts
 * from the search button or the Enter key, and blank input is rejected. It then goes through
 * getAuth, which in the NEW_WORK/RECEIVE mode fetches the user's authority once before calling
 * getPeople. Confirming calls addData on the result adapter, posts "SURE_SEARCH" so
 * PeopleChooseActivity refreshes and closes, and then finishes this screen. The request object is
 * built on the first search and reused afterwards, with only its key updated.
 */
package com.cytano;

import adapter.SearchPeopleAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import beans.DoType;
import beans.EmployeeDepartmentList_search;
import beans.MyResponse;
import beans.Req_SearchPeople;
import beans.Req_getEmployeeAuth;
import beans.RequestParameter;
import beans.Res_getEmployeeAuth;
import beans.SelectData;
import beans.SelectType;

import com.litesuits.android.log.Log;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import org.simple.eventbus.EventBus;

import utils.SoftInputUtil;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 人员选择
 *
 */
@ContentView(R.layout.activity_searchpeople)
public class PeopleSearchActivity extends BaseActivity {
	@ViewInject(R.id.et_search)
	EditText mEtSearch;
	@ViewInject(R.id.lv_child)
	ListView mLvChild;
	@ViewInject(R.id.right)
	Button mBtnSure;
	@ViewInject(R.id.iv_back)
	Button mBtnBack;
	@ViewInject(R.id.rl_title)
	RelativeLayout rlTitle;

	@ViewInject(R.id.rl_content)
	LinearLayout rl_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnSure.setBackgroundResource(R.drawable.done_nomal);
		mBtnSure.setVisibility(View.VISIBLE);
		rlTitle.setVisibility(View.GONE);
		// Minimum sizes are given in pixels.
		rl_content.setMinimumWidth(1000);
		rl_content.setMinimumHeight(2000);
		// PeopleChooseActivity sends this as a boolean parsed from its string extra. It defaults
		// to false.
		isAttention = getIntent().getBooleanExtra("isAttention", false);

		// Same rule as the chooser screen. It is read only when the reusable request is first
		// built in getPeople.
		if (SelectData.doType == DoType.APPLY && SelectData.selectType == SelectType.SP) {
			permissionFlag = "SYS_APPROVAL";
		} else {
			permissionFlag = "";
		}
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					// Enter sends a key down and a key up: one search, on the key up.
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					}
					// The text is trimmed first, so input of only spaces is rejected just like
					// empty input.
					if (TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
						toast(R.string.please_input);
					} else {
						getAuth();
					}
					return true;
				}
				// Other keys return false, so the EditText still handles normal typing.
				return false;
			}
		});
	}

	/**
	 * 确定
	 *
	 */
	@OnClick(R.id.right)
	private void sure(View v) {
		SoftInputUtil.hideSoftInput(mActivity);
		// The cast expects a SearchPeopleAdapter, which is the only adapter getPeople sets.
		// addData runs before the event is posted, so its work is done by the time the chooser
		// handles SURE_SEARCH.
		if (mLvChild.getAdapter() != null) {
			SearchPeopleAdapter childAdapter = (SearchPeopleAdapter) mLvChild.getAdapter();
			if (childAdapter != null) {
				childAdapter.addData();
			}
		}
		// Empty payload; the chooser's SURE_SEARCH subscriber ignores it and returns RESULT_OK.
		EventBus.getDefault().post("", "SURE_SEARCH");
		finish();
	}

	/**
	 * 关闭
	 *
	 */
	@OnClick(R.id.iv_close)
	private void close(View v) {
		SoftInputUtil.hideSoftInput(mActivity);
		// Only clears the field; the last results stay in the list.
		mEtSearch.setText("");
	}

	/**
	 * 搜索
	 *
	 */
	@OnClick(R.id.search)
	private void search(View v) {
		SoftInputUtil.hideSoftInput(mActivity);
		if (TextUtils.isEmpty(mEtSearch.getText().toString().trim())) {
			toast(R.string.please_input);
		} else {
			getAuth();
		}
	}

	/**
	 * 返回
	 *
	 */
	@OnClick(R.id.iv_back)
	private void back(View v) {
		SoftInputUtil.hideSoftInput(mActivity);
		finish();
	}

	Boolean isAttention = false;

	/**
	 * 获取数据权限
	 */
	public void getAuth() {
		// isGetAuth makes the authority request happen only once per screen. Later searches go
		// straight to getPeople with the stored authType.
		if (SelectData.doType == DoType.NEW_WORK && SelectData.selectType == SelectType.RECEIVE && !isGetAuth) {
			showCustomDialog();
			req = new Request("http://www.app-server.example/app/getEmployeeAuth.do");
			Req_getEmployeeAuth getEmployeeAuth = new Req_getEmployeeAuth("SYS_WORK", 0, user.UserId);
			req.setHttpBody(new JsonBody(new RequestParameter(getEmployeeAuth)));
			asyncExcutor.execute(req, new HttpResponseHandler() {

				@Override
				protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
					dismissCustomDialog();
					MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
					// A null API result dismisses the dialog and ends without a message or a
					// search. isGetAuth stays false, so the next search tries again.
					if (api != null) {
						Res_getEmployeeAuth auth = api.getData(Res_getEmployeeAuth.class);
						if (auth != null) {
							isGetAuth = true;
							authType = auth.authType;
							getPeople();
						} else {
							toast("获取权限失败");
						}
					}
				}

				@Override
				protected void onFailure(Response res, HttpException e) {
					dismissCustomDialog();
					toast("获取权限失败");
				}
			});
		} else {
			getPeople();
		}
	}

	int authType = 3;
	String permissionFlag = "";
	int depId = 0;

	/**
	 * 获取人
	 */
	private void getPeople() {
		// Recalculated on every call, but only used when searchPeople is first built.
		depId = user.DepartmentId;
		if (authType == 3 || authType == 4) {
			depId = 0;
		}
		req = new Request("http://www.app-server.example/app/searchEmployeeByRealname.do");
		// Built once, so company, depId, authType, permissionFlag and isAttention keep their
		// values from the first search. Only key is updated on each call: two searches with
		// different text send the same object with a new key.
		if (searchPeople == null) {
			searchPeople = new Req_SearchPeople(user.CompanyId + "", mEtSearch.getText().toString().trim(), depId, user.UserId, isAttention, authType, permissionFlag);
		}
		searchPeople.key = mEtSearch.getText().toString().trim();
		req.setHttpBody(new JsonBody(new RequestParameter(searchPeople)));
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
					Log.v("test", "搜索人员；"+res.getString());
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api == null) {
					PeopleSearchActivity.this.toast("获取数据失败");
					return;
				}

				EmployeeDepartmentList_search employeeDepartmentList = api.getData(EmployeeDepartmentList_search.class);
				// Null data, a null list or zero matches clear the list instead of leaving older
				// results on screen.
				if (employeeDepartmentList == null || employeeDepartmentList.employeeList == null || employeeDepartmentList.employeeList.size() <= 0) {
					mLvChild.setAdapter(null);
					PeopleSearchActivity.this.toast("未找到相关人员");
				}
				else 	mLvChild.setAdapter(new SearchPeopleAdapter(mActivity, employeeDepartmentList.employeeList));
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				PeopleSearchActivity.this.toast("获取数据失败");
			}
		});
	}

	private Req_SearchPeople searchPeople;
	Boolean isGetAuth = false;
}
