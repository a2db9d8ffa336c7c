/*
 * Lets the user pick people by walking a department tree. The left list (mParentData) is a
 * breadcrumb of visited departments, and the right list shows the current department's children.
 * Every navigation goes through getPeople, which sends the department id with authType,
 * permissionFlag and isAttention. On success it pushes the department onto the breadcrumb and
 * replaces the child adapter. Adapters and the search screen drive this screen through event-bus
 * tags for child clicks, breadcrumb clicks and confirmed searches. Both confirm paths return
 * RESULT_OK with an empty Intent.
 */
package com.cytano;

import adapter.ChooseChildAdapter;
import adapter.ChooseChildPeopleAdapter;
import adapter.ChooseParentAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import beans.Department_choose;
import beans.DoType;
import beans.EmployeeDepartmentList_choose;
import beans.MyResponse;
import beans.Req_GetPeople;
import beans.Req_getEmployeeAuth;
import beans.RequestParameter;
import beans.Res_getEmployeeAuth;
import beans.SelectData;
import beans.SelectType;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import ioc.BaseInject;

import java.util.ArrayList;

import org.simple.eventbus.Subcriber;

import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 人员选择
 * 
 * 
 */
@ContentView(R.layout.activity_choosepeople)
@BaseInject(eventbus = true)
public class PeopleChooseActivity extends BaseActivity {
	@ViewInject(R.id.lv_parent)
	ListView mLvParent;
	@ViewInject(R.id.lv_child)
	ListView mLvChild;

	@ViewInject(R.id.iv_back)
	ImageView ivBack;
	@ViewInject(R.id.ll_search)
	LinearLayout mLlSearch;
	@ViewInject(R.id.right)
	Button mBtnSure;
	@ViewInject(R.id.search)
	Button mBtnSearch;
	@ViewInject(R.id.rl_title)
	RelativeLayout rlTitle;

	/**
	 * Breadcrumb of the departments opened so far, oldest first. mParentAdapter shares this list,
	 * so changes only appear after notifyDataSetChanged.
	 */
	ArrayList<Department_choose> mParentData;
	ChooseParentAdapter mParentAdapter;

	/**
	 * Kept as a string from the intent extra. search() converts it with Boolean.parseBoolean, so
	 * any value other than "true" (in any case) becomes false.
	 */
	String isAttention = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnSure.setBackgroundResource(R.drawable.done_nomal);
		mBtnSure.setVisibility(View.VISIBLE);
		rlTitle.setVisibility(View.GONE);

		mParentData = new ArrayList<Department_choose>();
		mParentAdapter = new ChooseParentAdapter(mActivity, mParentData);
		mLvParent.setAdapter(mParentAdapter);
		mBtnSure.setText(getString(R.string.sure));

		if (getIntent().getStringExtra("isAttention") != null) {
			isAttention = getIntent().getStringExtra("isAttention");
		}
		// Must be set before the first getPeople call, which puts it into the request.
		if (SelectData.doType == DoType.APPLY && SelectData.selectType == SelectType.SP) {
			permissionFlag = "SYS_APPROVAL";
		} else {
			permissionFlag = "";
		}

		// In this mode the user's authority is fetched first and decides the starting department.
		// In every other mode the tree starts at department 0 with the default authType of 3.
		if (SelectData.doType == DoType.NEW_WORK && SelectData.selectType == SelectType.RECEIVE) {
			showCustomDialog();
			req = new Request("http://www.app-server.example/app/getEmployeeAuth.do");
			Req_getEmployeeAuth getEmployeeAuth = new Req_getEmployeeAuth("SYS_WORK", 0, user.UserId);
			req.setHttpBody(new JsonBody(new RequestParameter(getEmployeeAuth)));
			asyncExcutor.execute(req, new HttpResponseHandler() {

				@Override
				protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
					dismissCustomDialog();
					MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
					Res_getEmployeeAuth auth = api == null ? null : api.getData(Res_getEmployeeAuth.class);
					if (auth != null) {
						authType = auth.authType;
						int depId = PeopleChooseActivity.this.user.DepartmentId;
						// Auth types 3 and 4 start from department 0 instead of the user's own
						// department.
						if (authType == 3 || authType == 4) {
							depId = 0;
						}
						getPeople(new Department_choose(1, depId, "0", 0, ""));
					} else {
						PeopleChooseActivity.this.toast("获取权限失败");
					}
				}

				@Override
				protected void onFailure(Response res, HttpException e) {
					dismissCustomDialog();
					PeopleChooseActivity.this.toast("获取权限失败");
				}
			});
		} else {
			getPeople(new Department_choose(1, 0, "0", 0, ""));
		}
	}

	/**
	 * 确定搜索
	 */
	@Subcriber(tag = "SURE_SEARCH")
	private void sureSearch(String s) {
		// Reached when the search screen confirms. The child list is refreshed only if it
		// currently holds a ChooseChildPeopleAdapter, and then this screen also closes with
		// RESULT_OK.
		if (mLvChild.getAdapter() != null && mLvChild.getAdapter() instanceof ChooseChildPeopleAdapter) {
			ChooseChildPeopleAdapter childAdapter = (ChooseChildPeopleAdapter) mLvChild.getAdapter();
			if (childAdapter != null) {
				childAdapter.notifyDataSetChanged();
			}
		}
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	@OnClick(R.id.right)
	private void sure(View v) {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/** 返回 */
	@OnClick(R.id.iv_back)
	private void back(View v) {
		finish();
	}

	/** 搜索 */
	@OnClick(R.id.search)
	private void search(View v) {
		startActivity(new Intent(this, PeopleSearchActivity.class).putExtra("isAttention", Boolean.parseBoolean(isAttention)));
	}

	/**
	 * 获取人
	 * 
	 * @param d
	 */
	private void getPeople(final Department_choose d) {
		showCustomDialog();
		req = new Request("http://www.app-server.example/app/getSubDepartmentTree.do");
		// CompanyId is sent as a string. authType and permissionFlag are whatever onCreate or the
		// auth response left in the fields.
		Req_GetPeople getPeople = new Req_GetPeople(user.CompanyId + "", d.dept_id, user.UserId, isAttention, authType, permissionFlag);
		req.setHttpBody(new JsonBody(new RequestParameter(getPeople)));
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api == null)
					return;
				EmployeeDepartmentList_choose employeeDepartmentList = api.getData(EmployeeDepartmentList_choose.class);
				if (employeeDepartmentList == null) {
					return;
				}
				// A dept_id of 0 is never pushed. The push happens only after a successful,
				// non-empty response, so a failed request leaves the breadcrumb unchanged.
				if (d.dept_id != 0) {
					mParentData.add(d);
				}
				mLvChild.setAdapter(new ChooseChildAdapter(mActivity, employeeDepartmentList));
				mParentAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				PeopleChooseActivity.this.toast("获取数据失败");
			}
		});
	}

	/**
	 * 点击子部门
	 * 
	 * @param d
	 */
	@Subcriber(tag = "click_child_department")
	private void clickChildDepartment(Department_choose d) {
		getPeople(d);
	}

	/**
	 * 点击父部门
	 * 
	 * @param d
	 */
	@Subcriber(tag = "click_parent_department")
	private void clickParentDepartment(Department_choose d) {
		// Pops entries from the end until the clicked department is found, then removes that one
		// too, because getPeople pushes it back on success. For example, [A, B, C] with B clicked
		// removes C and then B, leaving [A], and the reload makes it [A, B]. If the department is
		// not in the list, the whole breadcrumb is cleared. If the reload fails, the list stays
		// without the clicked entry.
		for (int i = mParentData.size() - 1; i >= 0; i--) {
			if (mParentData.get(i).dept_id == d.dept_id) {
				mParentData.remove(i);
				break;
			}
			mParentData.remove(i);
		}
		getPeople(d);
	}

	/**
	 * Defaults used until onCreate or the auth response overwrite them. Both are sent with every
	 * getPeople request.
	 */
	int authType = 3;
	String permissionFlag = "";
}
