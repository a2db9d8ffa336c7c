/*
 * Drives a MoreListView of tasks for one meeting. Pull-to-refresh, load-more and refreshListView
 * all go through getTaskData, which posts the meeting id, task status, page and page size, then
 * appends the decoded items to mList, the list shared with the adapter. mRefreshFlag records
 * whether the pending reply replaces the list (1) or extends it (2), and mPageIndex holds the next
 * page to request. The meeting id and status must be set before refreshListView, since they decide
 * what is fetched. Tapping a row opens MeetingTaskDetailActivity with that item.
 */
package com.cytano.meeting;

import adapter.MeetingTaskListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import beans.MeetingTaskListParams;
import beans.MeetingTaskListResult;
import beans.MyResponse;
import beans.RequestParameter;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import utils.DensityUtil;
import utils.L;
import utils.SP_Util;
import utils.ToastUtils;

import view.MoreListView;

/**
 * 会议任务列表
 */
public class TaskListView {
	private String TAG = TaskListView.class.getSimpleName();
	private Activity mActivity;
	private MoreListView mListView;

	private MeetingTaskListAdapter mAdapter;
	/**
	 * Set to 1 by a refresh request and 2 by a load-more; read when the reply arrives.
	 */
	private int mRefreshFlag = 0;
	/**
	 * Next page to fetch; reset to 1 on a refresh reply and incremented after each parsed reply.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 20;
	private int mMeetingID;
	private int mTaskStatus;
	private ArrayList<MeetingTaskListResult> mList = new ArrayList<MeetingTaskListResult>();
	private ProgressDialog mProgressDialog;

	public TaskListView(Activity activity, MoreListView listView,
			ProgressDialog progressDialog) {
		this.mActivity = activity;
		this.mListView = listView;
		this.mProgressDialog = progressDialog;
		init();
	}

	public int getMeetingID() {
		return mMeetingID;
	}

	public void setMeetingID(int meetingID) {
		this.mMeetingID = meetingID;
	}

	public int getTaskStatus() {
		return mTaskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.mTaskStatus = taskStatus;
	}

	public void init() {
		// Load-more stays hidden until the first successful refresh reply shows it.
		mListView.dismissLoadMore();
		mAdapter = new MeetingTaskListAdapter(mActivity, mList);
		mListView.setAdapter(mAdapter);
		mListView
				.setonRefreshListener(new MoreListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						mRefreshFlag = 1;
						getTaskData(1, null);
					}
				});
		mListView
				.setOnLoadMoreListener(new MoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMoreListener() {
						mRefreshFlag = 2;
						getTaskData(mPageIndex, null);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is shifted down by one before indexing mList, so the first data row
				// maps to index 0.
				final MeetingTaskListResult taskInfo = mList.get(position - 1);
				Intent intent = new Intent(mActivity,
						MeetingTaskDetailActivity.class);
				intent.putExtra("MeetingTaskListResult", taskInfo);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Starts from page 1 with mRefreshFlag 1, so the reply clears mList first.
	 */
	public void refreshListView() {
		mRefreshFlag = 1;
		getTaskData(1, mProgressDialog);
	}

	private void getTaskData(final int page, final ProgressDialog d) {
		/** 通过LiteHttp的异步请求框架 */
		MeetingTaskListParams params = new MeetingTaskListParams();
		params.setEmployeeId(SP_Util.getRes_Login(mActivity).UserId);
		params.setPageNo(page);
		params.setSize(mPageSize);
		params.setTaskStatus(mTaskStatus);
		// Task type 0 and onlyTop "false" are fixed; only page, size, status and meeting id vary
		// between calls.
		params.setTaskType(0);
		params.setMeetingId(mMeetingID);
		params.setOnlyTop("false");
		Request req = new Request(
				"http://www.taskhub.example/app/getTaskOfMeeting.do");
		req.setHttpBody(new JsonBody(new RequestParameter(params)));

		// A new client and executor are built for every request.
		LiteHttpClient client = LiteHttpClient
				.newApacheHttpClient(mActivity);
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				L.e(TAG, "onSuccess()");
				mProgressDialog.dismiss();
				MyResponse.ApiResult api = res
						.getObject(MyResponse.ApiResult.class);
				L.e("" + api);
				if (api != null && api.ret == 0) {
					// A refresh reply clears mList and resets the page counter before the new
					// items are appended, so a pull-down never duplicates rows.
					if (mRefreshFlag == 1) {
						mListView.showLoadMore();
						mListView.onLoadMoreComplete();
						mListView.onRefreshComplete();
						mList.clear();
						mPageIndex = 1;
					}

					try {
						ArrayList<MeetingTaskListResult> list = new ArrayList<>();
						JSONArray jsonArray = new JSONArray(api.data.toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							MeetingTaskListResult result = Json.get().toObject(
									jsonArray.get(i).toString(),
									MeetingTaskListResult.class);
							list.add(result);
						}

						// Sizes the list at 50 dp per row for all rows after this append: 20 rows
						// held plus 7 new gives a height of 27 × 50 × DENSITY pixels.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int) (50 * DensityUtil.DENSITY * (mList.size() + list.size())));
						mListView.setLayoutParams(params);
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();

						// A page shorter than mPageSize means there is nothing more, so load-more
						// is hidden. With mPageSize 20, 7 items on page 2 hide it, while 20 items
						// keep it enabled for page 3.
						if (mPageIndex == 1) {
							mListView.onRefreshComplete();
							if (list.size() < mPageSize) {
								mListView.dismissLoadMore();
							}
						} else {
							if (list.size() < mPageSize) {
								mListView.dismissLoadMore();
							} else {
								mListView.onLoadMoreComplete();
							}
						}

						// After page 1 is parsed, mPageIndex becomes 2, which the next load-more
						// requests.
						mPageIndex++;

					} catch (JSONException e) {
						e.printStackTrace();
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();
					}
				} else {
					mListView.onRefreshComplete();
					mListView.onLoadMoreComplete();
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				L.e(TAG, "onFailure()");
				mProgressDialog.dismiss();
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
			}
		});
	}

	public void toast(String s) {
		ToastUtils.showToast(mActivity, s);
	}

	public void toast(int s) {
		ToastUtils.showToast(mActivity, s);
	}
}
