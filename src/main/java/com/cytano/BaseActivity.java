/*
 * Serves as the shared base for screens. onCreate loads the stored login and may register with
 * EventBus; for the main screen it also clears the output directories and registers a connectivity
 * receiver. It then builds the HTTP executor, two loading dialogs and the static bitmap cache.
 * Subclasses store the request they run in req, so cancelling either loading dialog aborts it, and
 * they show and hide a dialog around the call. isRegisterEventBus and isMainActivity are read in
 * both onCreate and onDestroy, so their setters must run before this onCreate.
 */
package com.cytano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import beans.Department_choose;
import beans.People;
import beans.Res_Login;
import beans.SelectData;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.request.Request;

import ioc.BaseInjectUtils;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

import utils.BitmapUtil;
import utils.CommonUtil;
import utils.Constant;
import utils.DensityUtil;
import utils.IntentUtils;
import utils.L;
import utils.SP_Util;
import utils.ToastUtils;
import utils.TouchEffect_Util;
import utils.ViewFinder;
import utils.view.ViewUtils;

import view.CustomProgressDialog;

@SuppressLint("HandlerLeak")
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected CustomProgressDialog customProgressDialog;
	protected ProgressDialog mDialog;
	/**
	 * Read in onCreate after BaseInjectUtils.injectEventBus and again in onDestroy, so it must
	 * hold the same value at both points for register and unregister to match.
	 */
	protected Boolean isRegisterEventBus = false;
	private NetWorkChangeReceive mReceiver;
	protected Activity mActivity;
	/**
	 * The request in flight; both dialogs' cancel listeners abort whatever is stored here, so only
	 * the most recently assigned request can be cancelled that way.
	 */
	protected Request req;
	protected HttpAsyncExecutor asyncExcutor;
	/**
	 * When true, onCreate runs initMainActivity and onDestroy unregisters the connectivity
	 * receiver.
	 */
	protected Boolean isMainActivity = false;
	protected Res_Login user;
	private LiteHttpClient client;
	Boolean isActive;
	/**
	 * Static, so one cache is shared by all activities; makeCache assigns a new one on every
	 * onCreate of any subclass, which drops the earlier entries.
	 */
	public static LruCache<String, Bitmap> mMemoryCache;

	@Override
	protected void onDestroy() {
		if (isRegisterEventBus) {
			EventBus.getDefault().unregister(this);
		}

		if (isMainActivity) {
			try {
				// The catch absorbs the IllegalArgumentException that unregisterReceiver throws
				// for a receiver that is not registered.
				unregisterReceiver(mReceiver);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Dismissed here; after this, the delayed dismiss in dismissCustomDialog finds null and
		// does nothing once the activity is destroyed.
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;

		}
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because toast, startActivity and setTouchDarkEffect use mActivity.
		mActivity = this;
		// Loaded before initMainActivity, which reads user.UserId and user.departLevel.
		user = SP_Util.getRes_Login(this);
		ViewUtils.inject(this);

		BaseInjectUtils.injectEventBus(this);
		if (isRegisterEventBus) {
			EventBus.getDefault().register(this);
		}
		if (isMainActivity) {
			initMainActivity();
		}

		// The client is kept only to build asyncExcutor, which subclasses use to run req.
		client = LiteHttpClient.newApacheHttpClient(mActivity);
		asyncExcutor = HttpAsyncExecutor.newInstance(client);
		customProgressDialog = new CustomProgressDialog(this,
				getResources().getString(R.string.loading));
		customProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling by the back key aborts the pending req, so the request does not outlive the
		// dialog the user closed; mDialog gets the same listener below.
		customProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (req != null) {
							req.abort();
						}
					}
				});
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加载");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (req != null) {
					req.abort();
				}
			}
		});

		makeCache();

		MyApplication.changFonts(this.getWindow().getDecorView(), mActivity);
		// Ids missing from the layout are skipped, so screens without a back or right view still
		// work.
		setTouchDarkEffect(R.id.back, R.id.right);
		// hideSoftInput and the listener set by initFocus use this field, so they need onCreate to
		// have run.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Requires a stored login: user must be non-null here, because its fields are copied into
	 * SelectData's static current-user values.
	 */
	private void initMainActivity() {
		DensityUtil.init(mActivity);
		makeDirs();

		mReceiver = new NetWorkChangeReceive();
		IntentFilter mFilter = new IntentFilter();
		// Connectivity broadcasts are received only by the main activity and only until onDestroy
		// unregisters the receiver.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);

		SelectData.currentUserId = user.UserId;
		SelectData.currentUserLevel = user.departLevel;

	}

	/**
	 * Empties both the output and upload directories each time the main activity is created. Only
	 * direct children are deleted, and a subdirectory that still has contents stays, because
	 * File.delete fails on a non-empty directory.
	 */
	private void makeDirs() {
		File dir = new File(Constant.OUTPUTDIR);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			for (File file : dir.listFiles()) {
				file.delete();
			}
		}

		dir = new File(Constant.UPLOAD_DIR);

		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			for (File file : dir.listFiles()) {
				file.delete();
			}
		}
	}

	/**
	 * 弹出Toast
	 * 
	 * @param s
	 *            要显示的文字
	 */
	public void toast(String s) {
		ToastUtils.showToast(mActivity, s);
	}

	/**
	 * 弹出Toast
	 * 
	 * @param s
	 *            要显示的文字资源ID
	 */
	public void toast(int s) {
		ToastUtils.showToast(mActivity, s);
	}

	/**
	 * 启动Activity
	 * 
	 * @param c
	 *            要启动的Activity
	 * @param isFinish
	 *            以"boolean"为键传给新Activity的值
	 */
	public void startActivity(Class c, Boolean isFinish) {
		Intent it = new Intent(mActivity, c);
		it.putExtra("boolean", isFinish);
		mActivity.startActivity(it);
	}

	/**
	 * 启动Activity
	 * 
	 * @param c
	 *            要启动的Activity
	 */
	public void startActivity(Class c) {
		IntentUtils.startActivity(mActivity, c);
	}

	/**
	 * 启动Activity并等待返回结果
	 * 
	 * @param c
	 *            要启动的Activity
	 * @param requestCode
	 *            请求码
	 */
	public void startActivity(Class c, int requestCode) {
		IntentUtils.startActivityForResult(mActivity, c, requestCode);
	}

	/**
	 * 携带参数，启动Activity
	 * 
	 * @param c
	 * @param bundle
	 */
	public void startActivity(Class c, Bundle bundle) {
		Intent intent = new Intent(mActivity, c);
		intent.putExtras(bundle);
		// Goes to Activity.startActivity(Intent), not to one of the overloads here.
		startActivity(intent);
	}

	/**
	 * 启动是否订阅消息
	 * 
	 * @param isRegister
	 */
	public void setIsRegisterEventBus(Boolean isRegister) {
		isRegisterEventBus = isRegister;
	}

	/**
	 * 启动是否支持网络监听
	 * 
	 * @param isMainActivity
	 */
	public void setIsMainActivity(Boolean isMainActivity) {
		this.isMainActivity = isMainActivity;
	}

	/**
	 * 显示加载对话框
	 */
	public void showDialog() {
		// The isShowing check keeps repeated calls from showing the dialog twice; after onDestroy
		// mDialog is null and this does nothing.
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	/**
	 * 隐藏加载对话框
	 */
	public void dismissDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * 显示自定义的加载对话框
	 */
	public void showCustomDialog() {
		if (customProgressDialog != null) {
			if (!customProgressDialog.isShowing()) {
				customProgressDialog.show();
			}
		}
	}

	/**
	 * 隐藏自定义的加载对话框
	 */
	public void dismissCustomDialog() {
		// The isShowing check happens now, but the dismiss happens 300 ms later; for example, a
		// showCustomDialog call at 100 ms does nothing and the dialog still closes at 300 ms.
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				// Handler() binds to the calling thread's Looper, so this must be called from a
				// thread that has one, such as the UI thread.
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

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View arg0) {
	}

	/**
	 * 设置标题内容
	 * 
	 * @param text
	 *            标题文字内容
	 */
	public void setTitleText(String text) {
		// Title text and title image are exclusive: this shows tv_title and hides ib_title, and
		// setTitleBg does the reverse, so both ids must exist in the layout.
		findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_title).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(text);
	}

	/**
	 * 设置标题内容
	 * 
	 * @param textID
	 *            标题文字内容
	 */
	public void setTitleText(int textID) {
		findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_title).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(textID);
	}

	/**
	 * 设置标题背景
	 * 
	 * @param resId
	 *            背景资源ID
	 */
	public void setTitleBg(int resId) {
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		findViewById(R.id.ib_title).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_title).setBackgroundResource(resId);
	}

	/**
	 * 获取EditTextView中内容
	 * 
	 * @param editTextView
	 *            输入框
	 * @return
	 */
	public String getText(EditText editTextView) {
		return editTextView.getText().toString();
	}

	public void startPeopleChooseActivity(String isAttention, int requestCode) {
		Intent intent = new Intent(this, PeopleChooseActivity.class);
		intent.putExtra("isAttention", isAttention);
		// The chosen people come back in onActivityResult under the given requestCode.
		startActivityForResult(intent, requestCode);
	}

	public void startSelectTimeActivity(boolean isSelectTwoTime, boolean isAfterNow) {
		Intent intent = new Intent(this, SelectTime.class);
		intent.putExtra("isSelectTwoTime", isSelectTwoTime);
		intent.putExtra("isAfterNow", isAfterNow);
		// The picked time comes back in onActivityResult under REQUESTCODE_FOR_SELECT_TIME.
		startActivityForResult(intent, Constant.REQUESTCODE_FOR_SELECT_TIME);
	}

	/**
	 * Replaces the caller's list only when CommonUtil has a non-empty result; a null or empty
	 * result leaves the list as it was.
	 */
	public void selectPeople(ArrayList<People> list) {
		ArrayList<People> result = CommonUtil.getPeopleResult();
		if (result != null && result.size() > 0) {
			list.clear();
			list.addAll(result);
		}
	}

	/**
	 * Same rule as selectPeople, applied to departments.
	 */
	public void selectDepartment(ArrayList<Department_choose> list) {
		ArrayList<Department_choose> result = CommonUtil.getDepartmentResult();
		if (result != null && result.size() > 0) {
			list.clear();
			list.addAll(result);
		}
	}

	private void makeCache() {
		// maxMemory is in KB, and sizeOf below also returns KB, so the units match. For example, a
		// 192 MB heap gives 196608 KB and a cache of 32768 KB, about 32 MB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		L.e("maxMemory: " + maxMemory / 1024 + "M");
		final int cacheSize = maxMemory / 6;
		L.e("cacheSize: " + cacheSize / 1024 + "M");
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times height gives the pixel memory; a 100x100 ARGB_8888 bitmap
				// has 400 bytes per row, 40000 bytes, counted as 39 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * 添加Bitmap到内存缓存中
	 * 
	 * @param key
	 *            缓存的键
	 * @param bitmap
	 *            要缓存的图片
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key and ignores later puts for that key; the lookup
		// itself marks an existing entry as recently used.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从内存缓存中获取Bitmap
	 * 
	 * @param key
	 *            要取出的键
	 * @return
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		// Works only after some activity's onCreate has run makeCache; before that mMemoryCache is
		// null.
		return mMemoryCache.get(key);
	}



	/**
	 * 设置控件宽度
	 * 
	 * @param v
	 *            要设置控件
	 * @param id
	 *            原资源ID
	 * @param w
	 *            设置后宽度
	 */
	public void setWidth(View v, int id, int w) {
		BitmapUtil.setViewWidth(v, id, w);
	}

	/**
	 * 设置控件高度
	 * 
	 * @param v
	 *            要设置控件
	 * @param id
	 *            原资源ID
	 * @param h
	 *            设置后高度
	 */
	public void setHeight(View v, int id, int h) {
		BitmapUtil.setViewHeight(v, id, h);
	}

	public InputMethodManager mInputMethodManager;

	/**
	 * 获取焦点
	 * 
	 * @param context
	 *            上下文
	 * @param input
	 *            输入框
	 */
	public void initFocus(Context context, final EditText input) {
		// Focus and the keyboard are granted on tap; SHOW_FORCED keeps the keyboard up until it is
		// hidden explicitly, for example by hideSoftInput.
		input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				mInputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * 设置点击效果
	 * 
	 * @param views
	 *            要设置控件
	 */
	public void setTouchDarkEffect(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnTouchListener(TouchEffect_Util.getTouchDarkEffect(1.2F, 1.2F, 1.2F, 1.0F));
			}
		}
	}

	public void setTouchDarkEffect(int... ids) {
		for (int id : ids) {
			// The view is looked up twice: once to skip ids absent from the current layout, once
			// to attach the listener.
			if (ViewFinder.findViewById(mActivity, id) != null) {
				ViewFinder.findViewById(mActivity, id).setOnTouchListener(
						TouchEffect_Util.getTouchDarkEffect(1.2F, 1.2F, 1.2F, 1.0F));
			}
		}

	}

	/**
	 * 关闭键盘
	 * 
	 * @param input
	 *            输入框
	 */
	public void hideSoftInput(EditText input) {
		// Uses the field's window token, so the field must be attached to a window.
		mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	public void addAttachment() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Only image types are offered, and the chosen image comes back in onActivityResult under
		// GALLERY_REQUEST_CODE.
		startActivityForResult(intent, Constant.GALLERY_REQUEST_CODE);
	}

}
