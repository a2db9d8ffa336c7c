/*
 * Main screen that loads two lists from the server, pending work and work in progress, into two
 * pagers wrapped in sliding menus. refreshData fires both requests. The shared showingTodo and
 * showingDoing flags keep one progress dialog up until both requests have answered. A Handler ties
 * the timed work together: message 0 repeats the refresh every minute, message 1 runs the version
 * check, and message -1 retries the push alias registration. On creation, push is resumed and
 * bound to the user id, and event-bus tags trigger a refresh or a return to login.
 */
package com.cytano;

import adapter.MainVpAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import beans.MyResponse;
import beans.RequestParameter;
import beans.Res_Task_and_Meet;
import beans.TodoList;
import beans.Version;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.litesuits.android.log.Log;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.meeting.MeetingCreateActivity;

import ioc.BaseInject;

import java.util.Set;

import org.simple.eventbus.Subcriber;

import utils.ConnectUtil;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.HorizontalSliddingMenu;
import view.StarLevelView;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_main)
@BaseInject(ismain = true, eventbus = true)
public class MainActivity extends BaseActivity {
	@ViewInject(R.id.doing)
	ViewPager doing;
	@ViewInject(R.id.nead_todo)
	ViewPager nead_todo;
	@ViewInject(R.id.hsm_doing)
	HorizontalSliddingMenu hsm_doing;
	@ViewInject(R.id.hsm_nead_todo)
	HorizontalSliddingMenu hsm_nead_todo;
	@ViewInject(R.id.tb_doing)
	ImageButton tb_doing;
	@ViewInject(R.id.tb_todo)
	ImageButton tb_todo;
	@ViewInject(R.id.starLevel)
	StarLevelView starLevel;
	@ViewInject(R.id.main_middle)
	LinearLayout mainmiddle;
	/**
	 * Paging sent with every list fetch. mPageNo is only read in this class, so every request asks
	 * for page 1 with up to 500 items.
	 */
	int mPageNo = 1;
	int mPageSize = 500;
	/**
	 * Each flag is set while its list request is in flight. The dialog is dismissed only when both
	 * are false, and the version check is scheduled only while neither is set.
	 */
	Boolean showingTodo = false, showingDoing = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the one-minute refresh chain so no reload runs for a destroyed activity.
		handler.removeMessages(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	/**
	 * Limits the first data load to the first time the window gains focus.
	 */
	Boolean isFirst = true;
	/**
	 * Time of the last refresh, compared against the 60-second period when message 0 arrives.
	 */
	long lastTime = System.currentTimeMillis();
	/**
	 * Set once the version check is scheduled and never cleared here, so the check runs at most
	 * once per activity instance.
	 */
	Boolean update = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (isFirst) {
				isFirst = false;
				refreshData();
			}
		} 
		// On the first focus, refreshData has just set both loading flags, so this fails then. The
		// version check therefore waits for a later focus gain that comes while neither list is
		// loading, and then runs 300 ms later.
		if(hasFocus&&!showingDoing&&!showingTodo&&!update){
			update = true;
			handler.sendEmptyMessageDelayed(1, 300);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		starLevel.setLevel(user.scoreGrade);
		// Percentage of the way from the current grade's min_score to its max_score. For example,
		// score 150 with a range of 100 to 200 gives (50*100)/100 = 50. Multiplying before
		// dividing keeps integer division from truncating the fraction to zero.
		int p = (user.score - user.current.min_score)*100
				/ (user.current.max_score - user.current.min_score);
		starLevel.setProgress(p);
		// Pull-to-refresh on either menu reloads only that menu's list, with the same url and
		// flags that refreshData uses for it.
		hsm_doing.setRefreshListener(new HorizontalSliddingMenu.RefreshListener() {
			@Override
			public void refresh() {
				getToDoWork(hsm_doing, doing,
						"https://www.app-server.example/app/myTaskAndProAndMetting.do", false, false);
			}
		});
		hsm_nead_todo.setRefreshListener(new HorizontalSliddingMenu.RefreshListener() {
			@Override
			public void refresh() {
				getToDoWork(hsm_nead_todo, nead_todo,
						"https://www.app-server.example/app/getTaskAndProAndMetting.do", true, false);
			}
		});
		setTouchDarkEffect(new View[] { tb_todo, tb_doing });
		if (JPushInterface.isPushStopped(mActivity)) {
			JPushInterface.resumePush(mActivity);
		}
		// Binds push delivery to the user id. mAliasCallback schedules a retry if this times out.
		JPushInterface.setAlias(getApplicationContext(), user.UserId + "",
				mAliasCallback);
	}

	/**
	 * 获取工作
	 * 
	 * isTodo 为真获取待办工作，为假获取进行中工作
	 */
	private void getToDoWork(final HorizontalSliddingMenu hsm,
			final ViewPager vp, final String url, final Boolean isTodo,
			final Boolean isPast) {

		// Marks this list as loading before the request, so the dismiss checks in both callbacks
		// count it.
		if (isTodo) {
			showingTodo = true;
		} else {
			showingDoing = true;
		}
		if (showingDoing||showingTodo) {
			showCustomDialog();
		}
		// Page 1 with mPageSize items for this user, wrapped as the JSON request body.
		Res_Task_and_Meet requestParams = new Res_Task_and_Meet(mPageNo,
				mPageSize, user.UserId);
		req = new Request(url);
		req.setHttpBody(new JsonBody(new RequestParameter(requestParams)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@SuppressLint("NewApi")
			@Override
			protected void onSuccess(Response res, HttpStatus status,
					NameValuePair[] headers) {
				Log.v("test", "onSuccess");
				// Clears only this list's flag, so the dialog stays up while the other list is
				// still loading.
				if (isTodo) {
					showingTodo = false;
				} else {
					showingDoing = false;
				}
				if (!showingDoing && !showingTodo) {
					dismissCustomDialog();
				}
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				TodoList list = null;
				if (api != null) {
					list = api.getData(TodoList.class);
				}
				if (list == null || list.list == null) {
					list = new TodoList();
				}
				// A new adapter replaces the old one on every success and carries the url and both
				// flags through.
				vp.setAdapter(new MainVpAdapter(mActivity, list.list, isTodo,
						isPast, url));
				// hideLeft(false) for an empty result, hideLeft(true) when there are items.
				if (list == null || list.list == null || list.list.size() == 0) {
					hsm.hideLeft(false);
				} else {
					hsm.hideLeft(true);
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				Log.v("test", "onFailure");
				if (isTodo) {
					showingTodo = false;
				} else {
					showingDoing = false;
				}
				if (!showingDoing && !showingTodo) {
					dismissCustomDialog();
				}
				toast(R.string.fail);
				// On failure the previous adapter is kept, so the menu state follows what was
				// already shown. No adapter yet counts as empty.
				PagerAdapter adapter = vp.getAdapter();
				if (adapter == null
						|| ((MainVpAdapter) adapter).getCount() == 0) {
					hsm.hideLeft(false);
				} else {
					hsm.hideLeft(true);
				}
			}
		});
	}

	@OnClick(R.id.new_work)
	private void newWork(View v) {
		startActivity(CreateWorkActivity.class);
	}

	@OnClick(R.id.meeting)
	private void newMeeting(View v) {
		startActivity(MeetingCreateActivity.class);
	}

	@OnClick(R.id.apply)
	private void apply(View v) {
		startActivity(ApplyListActivity.class);
	}

	@OnClick(R.id.tb_todo)
	private void tb_todo(View v) {
		// Both buttons open the same activity and differ only in the boolean: true here, false for
		// tb_doing.
		startActivity(PastActivity.class, true);
	}

	@OnClick(R.id.tb_doing)
	private void tb_doing(View v) {
		startActivity(PastActivity.class, false);
	}

	@OnClick(R.id.main_exit)
	private void exit(View v) {
		startActivity(ExitAct.class);
	}

	private void refreshData() {
		// Resetting lastTime and posting message 0 starts the next 60-second cycle. Every call
		// posts its own message, and the time check in the handler discards the stale ones.
		lastTime = System.currentTimeMillis();
		getToDoWork(hsm_nead_todo, nead_todo, "https://www.app-server.example/app/getTaskAndProAndMetting.do", true,
				false);
		getToDoWork(hsm_doing, doing, "https://www.app-server.example/app/myTaskAndProAndMetting.do", false, false);
		handler.sendEmptyMessageDelayed(0, 60000);
	}

	/**
	 * 刷新数据
	 */
	@Subcriber(tag = "NEAD_REFRESH_MAINDATA")
	private void neadRefreshData(String s) {
		refreshData();
	}

	/**
	 * 退出登录，返回登录页
	 */
	@Subcriber(tag = "exit")
	private void exit(String s) {
		startActivity(LoginActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Confirming stops push and kills the whole process rather
		// than only finishing this activity.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
			alterDialog.setMessage("确定退出应用？");
			alterDialog.setCancelable(true);
			alterDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							JPushInterface.stopPush(mActivity);
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});
			alterDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alterDialog.show();
		}
		return false;
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// Alias retry posted by the 6002 branch of mAliasCallback.
				JPushInterface.setAlias(getApplicationContext(), user.UserId
						+ "", mAliasCallback);
				break;
			case 0:
				// Refreshes only if about a minute has passed, which discards stale messages.
				// Example: after a refresh at 0 ms and an event refresh at 30000 ms, the message
				// due at 60000 sees 30000 ms elapsed and is skipped, and the one at 90000
				// refreshes. The 10 ms margin lets a message that arrives right on time still
				// count.
				if (System.currentTimeMillis() - lastTime > 60000 - 10) {
					refreshData();
				}
				break;
			case 1:
				Update();
				break;
			}
		};
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e("push", logs);
				break;

			// On a timeout, the alias is retried in 60 seconds through message -1, but only if a
			// network is available when the timeout is reported. Otherwise no retry is scheduled.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if (ConnectUtil.isNetworkAvailable(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(-1, alias), 1000 * 60);
				}
				Log.e("push", logs);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("push", logs);
			}
		}
	};
	/**
	 * Fetches the version file with GET. If it names a newer versionCode than the installed one,
	 * the user is asked before the download link is opened with ACTION_VIEW. Request failures are
	 * ignored without any message.
	 */
	public void Update() {
		req = new Request("https://www.app-server.example/app/version/version.json")
				.setMethod(HttpMethod.Get);
		asyncExcutor.execute(req, new HttpModelHandler<String>() {

			@Override
			protected void onFailure(HttpException e, Response res) {

			}

			@Override
			protected void onSuccess(String body, Response res) {
				// Parses res.getString() with Gson. A null result skips the prompt.
				final Version version = new Gson().fromJson(res.getString(),
						Version.class);
				// Only a download over https is offered.
				if (version != null && version.versionCode > getVersionCode()
						&& version.downloadUrl != null && version.downloadUrl.startsWith("https://")) {
					Dialog dialog = new AlertDialog.Builder(mActivity)
							.setMessage("版本更新")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(version.downloadUrl));
											startActivity(intent);
										}
									}).create();
					dialog.show();
				}
			}
		});
	}

	/**
	 * The installed package's versionCode, compared with the server's value in Update.
	 */
	private int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}
}
