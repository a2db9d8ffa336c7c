/*
 * Shows the user's star level and score progress, then loads one page of finished work items and
 * gives them to a ViewPager adapter. The "boolean" intent extra chooses both the title image and
 * which of two endpoints getToDoWork calls. That same flag and URL are passed on to MainVpAdapter
 * together with isPast, which onCreate always sets to true.
 */
package com.cytano;

import adapter.MainVpAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import beans.MyResponse;
import beans.RequestParameter;
import beans.Res_Task_and_Meet;
import beans.TodoList;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import ioc.BaseInject;

import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.StarLevelView;

import xutils.view.annotation.event.OnClick;

/**
 * 已办工作
 *
 */
@ContentView(R.layout.activity_past)
@BaseInject(eventbus = true)
public class PastActivity extends BaseActivity {

	@ViewInject(R.id.vp)
	ViewPager vp;
	/**
	 * Paging values sent with every request. Nothing here changes them, so only the first page of
	 * up to 50 items is requested.
	 */
	int mPageNo = 1;
	int mPageSize = 50;
	/** 已办还是待办 */
	Boolean isTodo = false;
	@ViewInject(R.id.starLevel)
	StarLevelView starLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		starLevel.setLevel(user.scoreGrade);
		// Integer percent of the way from the current grade's min_score to its max_score.
		// Multiplying by 100 before dividing keeps precision: a score of 150 in a range of 100 to
		// 200 gives 50*100/100 = 50.
		int p = (user.score - user.current.min_score) * 100/ (user.current.max_score - user.current.min_score);
		starLevel.setProgress(p);
		isTodo = getIntent().getBooleanExtra("boolean", false);
		if (isTodo) {
			title.setImageResource(R.drawable.past_hasdone);
		} else {
			title.setImageResource(R.drawable.past_hasfinished);
		}
		// isTodo chooses the endpoint, and the same URL is passed on to the adapter.
		getToDoWork(vp, isTodo ? "http://www.app-server.example/app/getEndTaskAndProAndMetting.do"
				: "http://www.app-server.example/app/myEndTaskAndProAndMetting.do", isTodo, true);
	}

	@ViewInject(R.id.title)
	ImageView title;

	private void getToDoWork(final ViewPager vp, final String url, final Boolean isTodo, final Boolean isPast) {
		showCustomDialog();
		Res_Task_and_Meet requestParams = new Res_Task_and_Meet(mPageNo, mPageSize, user.UserId);
		req = new Request(url);
		req.setHttpBody(new JsonBody(new RequestParameter(requestParams)));
		asyncExcutor.execute(req, new HttpResponseHandler() {

			@SuppressLint("NewApi")
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				TodoList list = null;
				if (api != null) {
					list = api.getData(TodoList.class);
				}
				if (list == null || list.list == null) {
					list = new TodoList();
				}
				vp.setAdapter(new MainVpAdapter(mActivity, list.list, isTodo, isPast, url));
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				// On failure the pager keeps whatever adapter it already had, or none on the first
				// load.
				toast(R.string.fail);
			}
		});
	}

	/** 返回 */
	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

}
