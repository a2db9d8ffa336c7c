/*
 * Shows the detail of one tracked task and lets the user act on it. The task is identified by a
 * WorkToDoRespondItem passed in the intent extras. onCreate sets the header icon, wires clicks and
 * calls initData, which posts a JSON request. A successful reply is stored in mWork, and initView
 * then fills every field from it. Operation options come from StateUtil.getTrackOpt and are shown
 * in a popup. Each option sends its own request, and most of them reload the detail and post
 * NEAD_REFRESH_MAINDATA on EventBus. Attachments download on a background thread into
 * Constant.UPLOAD_DIR and open when done, with mTargetPath shared between the click and the
 * thread.
 */
package com.cytano;

import adapter.AttachmentShowAdapter;
import adapter.OptAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import beans.MyResponse;
import beans.RecevierInfo;
import beans.RequestParameter;
import beans.TrackWorkDetailBean;
import beans.WorkToDoRespondItem;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import ioc.BaseInject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.Req_TrackWorkDetail;
import net.Req_Work_Opt_End;
import net.Req_Work_Opt_Finish;
import net.Req_Work_Opt_Pause;
import net.Req_Work_Opt_Remind;
import net.Req_Work_Opt_Restart;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

import utils.ConnectUtil;
import utils.Constant;
import utils.L;
import utils.OperateFile;
import utils.StateUtil;
import utils.ToastUtils;
import utils.UIHelper;
import utils.file.AttachmentInfo;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.BGAFlowLayout;
import view.ListViewForScrollView;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_work_detail)
@BaseInject(eventbus = true,ismain = false)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TrackWorkDetailActivity extends BaseActivity {

	private final  String TAG = "TrackWorkDetailActivity";
	@ViewInject(R.id.iv_title)
	ImageView ivTitle;
	@ViewInject(R.id.right)
	private Button mRightBT;
	@ViewInject(R.id.meetingDetailName)
	private TextView mMeetingDetailName;
	@ViewInject(R.id.meetingDetailTime)
	private TextView mMeetingDetailTime;
	@ViewInject(R.id.meetingDetailTimeEnd)
	private TextView mMeetingDetailTimeEnd;
	@ViewInject(R.id.meetingDetailCompere)
	private TextView mMeetingDetailCompere;
	@ViewInject(R.id.gv_receiver)
	private BGAFlowLayout gv_receiver;
	@ViewInject(R.id.tv_fuzeren)
	private TextView tv_fuzeren;
	@ViewInject(R.id.tv_state)
	private TextView mStateTV;
	@ViewInject(R.id.btn_opt)
	private LinearLayout mOpt;
	@ViewInject(R.id.attachmentList)
	ListViewForScrollView mAttachmentList;
	@ViewInject(R.id.tv_attentions)
	private TextView tv_attentions;
	/**
	 * Holds the most recent operations popup; showWindow replaces it on every call, and an item
	 * click dismisses it.
	 */
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;

	@ViewInject(R.id.detailWV)
	private WebView detailWV;

	@ViewInject(R.id.meetingDetailContent)
	private TextView mMeetingDetailContent;
	@ViewInject(R.id.ll_fuze)
	private LinearLayout ll_fuze;
	@ViewInject(R.id.ll_attentions)
	private LinearLayout ll_attentions;
	@ViewInject(R.id.ll_finished)
	private LinearLayout ll_finished;

	@ViewInject(R.id.ll_other)
	private LinearLayout ll_other;
	@ViewInject(R.id.ll_opt)
	private LinearLayout ll_opt;
	@ViewInject(R.id.tv_set_finish)
	private Button tv_set_finish;

	/**
	 * Stays null until the first detail response with ret 0 arrives, and each later successful
	 * reload replaces it; every handler checks both it and getTask() before use.
	 */
	private TrackWorkDetailBean mWork;
	/**
	 * Read once from the intent; its record_id and id build the detail request, and its type (1 or
	 * otherwise) decides whether ll_opt and ll_finished may appear.
	 */
	private WorkToDoRespondItem mWorkToDoRespondItem;
	/**
	 * DownLoadRunnable reads this field when it runs instead of keeping its own copy, so the
	 * thread writes to and opens whatever path the latest click stored.
	 */
	private String mTargetPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mWorkToDoRespondItem = (WorkToDoRespondItem) getIntent().getExtras().getSerializable("WorkToDoRespondItem");
		L.e(mWorkToDoRespondItem.toString());
		if(mWorkToDoRespondItem != null)
		{
			// Picks the header icon from the item type: 4 gets the attention icon, while 1 and
			// every other value get the default icon.
			switch (mWorkToDoRespondItem.type)
			{
				case 1:
					ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_title_my);
					break;
				case 4:
					ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_my_attention);
					break;
				default:
					ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_title_my);
					break;
			}
		}else{
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_title_my);
		}


		mRightBT.setVisibility(View.VISIBLE);
		// Order matters: listeners first, then initData starts the async request, then initView
		// runs at once. On first creation mWork is still null, so this initView does nothing, and
		// the real fill happens in the request's onSuccess.
		initLinsener();
		initData();
		initView();
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
			// Opens GroupActivity with the same WorkToDoRespondItem this screen was started with.
			case R.id.right:
				Bundle bundle = new Bundle();
				bundle.putSerializable("WorkToDoRespondItem" , mWorkToDoRespondItem);
				startActivity(GroupActivity.class, bundle);
				break;
			// This button sends the remind request, the same one as the "再次提醒" menu entry, and
			// only once a task is loaded.
			case R.id.tv_set_finish:
				if(null != mWork && null != mWork.getTask())
					remindWork(mWork.getTask().getId());
				break;
			// Builds the popup from the loaded task's status, edit flag and del flag, so the
			// options match those initView used to decide the button's visibility.
			case R.id.btn_opt:
				if(null != mWork &&  mWork.getTask() != null)
				{
					showWindow(view , mWork.getTask().getStatus() ,mWork.getEdit() , mWork.getTask().getDel());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Treats the value as epoch milliseconds and formats it in the device's default time zone; for
	 * example 0 becomes "1970-01-01 00:00" on a UTC device. A new formatter is made per call.
	 */
	private String getFormatTime(long time)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return  simpleDateFormat.format(new Date(time));
	}

	@OnClick(R.id.back)
	private void back(View v)
	{
		finish();
	}

	/**
	 * Stores the request in the shared req field, which the operation methods also overwrite. On
	 * success with ret 0, mWork is replaced and the screen redrawn. Any other ret only closes the
	 * loading dialog, so the old data stays shown.
	 */
	private void initData()
	{
		req = new Request("http://www.taskhub.example/app/mine.do");
		Req_TrackWorkDetail reqDetail = new Req_TrackWorkDetail(user.UserId , mWorkToDoRespondItem.record_id  , mWorkToDoRespondItem.id );
		JsonBody jsonBody = new JsonBody(new RequestParameter(reqDetail));
		req.setHttpBody(jsonBody);
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api != null && api.ret == 0) {
					mWork = api.getData(TrackWorkDetailBean.class);
					initView();
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				toast(R.string.net_load_error);
			}
		});
	}

	private void initView() {


		// Does nothing until a detail has loaded; each optional section is shown only when its
		// text is non-empty.
		if (mWork != null) {
			if (!TextUtils.isEmpty(mWork.getManagerNames())) {
				ll_fuze.setVisibility(View.VISIBLE);
				tv_fuzeren.setText("" + mWork.getManagerNames());
			} else {
				ll_fuze.setVisibility(View.GONE);
			}
			ListViewForScrollView listView = mAttachmentList;
			if (mWork.listFiles != null && mWork.listFiles.size() > 0) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// The server-supplied file name is appended to UPLOAD_DIR and checked with
						// isInUploadDir. A name such as "../x" resolves outside that directory and
						// is refused with the "下载失败，请重试" (download failed, retry) toast.
						String targetPath = Constant.UPLOAD_DIR + mWork.listFiles.get(position).getFileName();
						File file = new File(targetPath);
						if (!isInUploadDir(file)) {
							ToastUtils.showToast(TrackWorkDetailActivity.this, "下载失败，请重试");
							return;
						}
						mTargetPath = targetPath;
						// A file already on disk is opened without downloading. Otherwise the
						// progress dialog opens, and the worker thread must dismiss it.
						if (file.exists()) {
							OperateFile.openFile(file, TrackWorkDetailActivity.this);
						} else {
							mDialog.show();
							new Thread(new DownLoadRunnable(mWork.listFiles.get(position))) {
							}.start();
						}
					}
				});
				findViewById(R.id.attachmentContainer).setVisibility(View.VISIBLE);
				listView.setAdapter(new AttachmentShowAdapter(this, mWork.listFiles));
			}
			if (!TextUtils.isEmpty(mWork.getAttentionNames())) {
				ll_attentions.setVisibility(View.VISIBLE);
				tv_attentions.setText(mWork.getAttentionNames());
			} else {
				ll_attentions.setVisibility(View.GONE);
			}
			if (null != mWork.getTask()) {
				mMeetingDetailName.setText(mWork.getTask().getTheme());
				mMeetingDetailTime.setText(getFormatTime(mWork.getTask().getCreateTime()));
				mMeetingDetailTimeEnd.setText(getFormatTime(mWork.getTask().getCompleteTime()) + "前完成");
				mMeetingDetailCompere.setText(mWork.getTask().getSendName());
				// Overrides the icon chosen in onCreate: a task sent by someone other than the
				// current user always gets the attention icon.
				if(mWork.getTask().sendId != user.UserId)
					ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_my_attention);
				addReceivers(mWork.recevierInfo);

				String strContent = mWork.getTask().getContent();
				// Both content views are hidden first, so after a reload only the one matching the
				// new content shows; null content leaves both hidden.
				detailWV.setVisibility(View.GONE);
				mMeetingDetailContent.setVisibility(View.GONE);
				if (strContent != null) {
					// content with scripts is rendered as HTML, plain text otherwise
					if (strContent.contains("</script>")) {
						detailWV.setBackgroundColor(Color.TRANSPARENT);
						detailWV.setAlpha(2);
						// The base URL lets relative links and resources in the HTML resolve
						// against the server host.
						detailWV.loadDataWithBaseURL("http://www.taskhub.example", strContent, "text/html", "utf-8", null);
						detailWV.setVisibility(View.VISIBLE);
					} else {
						mMeetingDetailContent.setText(strContent);
						mMeetingDetailContent.setVisibility(View.VISIBLE);
					}
				}
				mStateTV.setText("状态：" + StateUtil.format(mWork.getTask().getStatus()));


				// showWindow and showButton make the same call with the same arguments, so these
				// visibility choices agree with the options the menu offers.
				String[] opts = StateUtil.getTrackOpt(mWork.getTask().getStatus(), mWork.getEdit(), mWork.getTask().getDel());
				// && binds tighter than ||, so the operations button and ll_other hide when there
				// are no options at all, or when the only option is "完成" (finish).
				if (opts == null || opts.length < 1 || opts.length == 1 && opts[0].equalsIgnoreCase("完成")) {
					mOpt.setVisibility(View.GONE);
					ll_other.setVisibility(View.GONE);
				}

				if (opts != null) {
					// When any option is "完成", the set-finish button shows (plus ll_opt for type
					// 1) and the method returns here. That skips the ll_finished and
					// cancelled-state handling below.
					for (int i = 0; i < opts.length; i++) {
						if (opts[i].equals("完成")) {
							tv_set_finish.setVisibility(View.VISIBLE);
							if (mWorkToDoRespondItem.type == 1)
								ll_opt.setVisibility(View.VISIBLE);
							return;
						}
					}
				}
				tv_set_finish.setVisibility(View.INVISIBLE);


				// tv_set_finish was just made INVISIBLE, so only mOpt decides this. For opts
				// ["暂停"], mOpt stays visible, ll_opt shows for type 1 and ll_finished hides. For
				// empty opts, mOpt is gone, ll_opt hides and ll_finished shows for type 1.
				if (tv_set_finish.getVisibility() == View.VISIBLE || mOpt.getVisibility() == View.VISIBLE) {
					if (mWorkToDoRespondItem.type == 1)
						ll_opt.setVisibility(View.VISIBLE);
					ll_finished.setVisibility(View.GONE);
				} else {
					ll_opt.setVisibility(View.GONE);
					if (mWorkToDoRespondItem.type == 1)
						ll_finished.setVisibility(View.VISIBLE);
				}
				// A cancelled task never shows the finished area, even for type 1.
				if (mWork.getTask().getStatus() == StateUtil.STATE_CANCLE) {
					ll_finished.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Appending "a" and taking the canonical parent gives the base directory whether or not
	 * UPLOAD_DIR ends with a separator. The trailing separator added to basePath means a sibling
	 * such as "/up2/f" does not match a base of "/up". Any IOException counts as outside.
	 */
	private boolean isInUploadDir(File file) {
		try {
			File baseDir = new File(Constant.UPLOAD_DIR + "a").getCanonicalFile().getParentFile();
			if (baseDir == null) {
				return false;
			}
			String basePath = baseDir.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registers this activity as the click listener, so these three views are routed through
	 * onClick above.
	 */
	private void initLinsener() {
		mOpt.setOnClickListener(this);
		mRightBT.setOnClickListener(this);
		tv_set_finish.setOnClickListener(this);
		setTouchDarkEffect(new View[]{mOpt, mRightBT, tv_set_finish});
	}

	private void showButton(int state , int edit ,int del)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("选择操作");
		// This is a dialog form of the popup's menu with the same dispatch. When there are no
		// options, the dialog shows with only its title and icon.
		final String[]  opts = StateUtil.getTrackOpt(state, edit, del);
		if (opts != null && opts.length > 0) {
			builder.setItems(opts, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != mWork && null != mWork.getTask()) {

						// The dispatch matches the exact label text returned by
						// StateUtil.getTrackOpt, so labels must stay identical there. "延时" starts
						// DelayActivity without any extras.
						if ("完成".equals(opts[which])) {
							finishWork(mWork.getTask().getId());
						} else if ("延时".equals(opts[which])) {
							Intent intentDelay = new Intent(mActivity, DelayActivity.class);
							startActivity(intentDelay);
						} else if ("取消".equals(opts[which])) {
							endWork(mWork.getTask().getId());
						} else if ("再次提醒".equals(opts[which])) {
							remindWork(mWork.getTask().getId());
						} else if ("暂停".equals(opts[which])) {
							pauseWork(mWork.getTask().getId());
						} else if ("重启".equals(opts[which])) {
							restartWork(mWork.getTask().getId());
						} else if ("编辑".equals(opts[which])) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("WorkDetail" , mWork);
							startActivity(EditWorkActivity.class , bundle );
						}
					}
				}
			});
		}
		builder.show();
	}

	private void finishWork(int taskid)
	{
		String url = "http://www.taskhub.example/app/finishTask.do";
		req = new Request(url);
		Req_Work_Opt_Finish finish = new Req_Work_Opt_Finish(taskid);
		req.setHttpBody(new JsonBody(new RequestParameter(finish)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api != null && api.ret == 0) {
					if (null != mWork && null != mWork.getTask()) {
						// Marks the task finished locally, then reloads the full detail. It also
						// broadcasts so the main list refreshes. Failure only shows a toast and
						// leaves the status unchanged.
						mWork.getTask().setStatus(StateUtil.STATE_FINISH);
						initData();
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast(R.string.net_load_error);
			}
		});
	}
	/**
	 * 结束
	 * @param taskid
	 */
	private void endWork(int taskid)
	{
		String url = "http://www.taskhub.example/app/endTask.do";
		req = new Request(url);
		Req_Work_Opt_End  end= new Req_Work_Opt_End(taskid);
		req.setHttpBody(new JsonBody(new RequestParameter(end)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api != null && api.ret == 0) {
					if (null != mWork && null != mWork.getTask()) {
						// STATE_CANCLE is the status that makes initView hide ll_finished once the
						// reload arrives.
						mWork.getTask().setStatus(StateUtil.STATE_CANCLE);
						initData();
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast(R.string.net_load_error);
			}
		});
	}
	/**
	 * 再次提醒
	 * @param taskid
	 */
	private void remindWork(int taskid)
	{
		String url = "http://www.taskhub.example/app/remind.do";
		req = new Request(url);
		Req_Work_Opt_Remind  remind= new Req_Work_Opt_Remind(taskid);
		req.setHttpBody(new JsonBody(new RequestParameter(remind)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				// Remind shows only the server's message. Because it changes no status, it neither
				// reloads nor broadcasts.
				if (api != null && api.ret == 0) {
					if (null != mWork && null != mWork.getTask()) {
						toast(api.msg);
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast(R.string.net_load_error);
			}
		});
	}
	/**
	 * 暂停
	 * @param taskid
	 */
	private void pauseWork(int taskid)
	{
		String url = "http://www.taskhub.example/app/pauseTask.do";
		req = new Request(url);
		Req_Work_Opt_Pause  pause= new Req_Work_Opt_Pause(taskid);
		req.setHttpBody(new JsonBody(new RequestParameter(pause)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				// Pause and restart set no status locally; the new state comes from the reload
				// that follows.
				if (api != null && api.ret == 0) {
					if (null != mWork && null != mWork.getTask()) {
						toast(api.msg);
						initData();
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast(R.string.net_load_error);
			}
		});
	}
	/**
	 * 重启
	 * @param taskid
	 */
	private void restartWork(int taskid)
	{
		String url = "http://www.taskhub.example/app/restartTask.do";
		req = new Request(url);
		Req_Work_Opt_Restart  restart= new Req_Work_Opt_Restart(taskid);
		req.setHttpBody(new JsonBody(new RequestParameter(restart)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api != null && api.ret == 0) {
					if (null != mWork && null != mWork.getTask()) {
						toast(api.msg);
						initData();
						EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast(R.string.net_load_error);
			}
		});
	}

	/**
	 * 动态添加控件
	 *
	 * @param recevierInfos
	 */
	private void addReceivers(ArrayList<RecevierInfo> recevierInfos) {
		// A null or empty list leaves the labels already shown untouched.
		if (recevierInfos == null || recevierInfos.size() < 1) {
			return;
		}
		// keep the first child, drop previously added labels
		if(gv_receiver.getChildCount() > 1 )
		{
			// Each removal is followed by i-- so the loop stays at index 1. For children [A,B,C],
			// it removes B, then C, leaving [A].
			for (int i = 0 ; i < gv_receiver.getChildCount();i++)
			{
				if(i != 0){
					gv_receiver.removeViewAt(i);
					i--;
				}
			}
			
		}
		for (RecevierInfo receiver : recevierInfos) {
			gv_receiver.addView(getLabel(receiver), new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Called after the labels are added so the new labels also get the font change.
		MyApplication.changFonts(gv_receiver, mActivity);
	}

	private TextView getLabel(RecevierInfo receiver)
	{
		int pad = 0;
		TextView tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.tv_defalt));
		// Padding is 2dp converted to pixels for the current screen density.
		pad = UIHelper.dp2px(mActivity,2);
		tv.setPadding(pad,pad,pad,pad);

		// Status strings match case-insensitively; any other status gives a plain label with no
		// background or icon.
		if("Waitting".equalsIgnoreCase(receiver.status))
		{
			tv.setBackgroundResource(R.drawable.red_user);
			Drawable drawable = this.getResources().getDrawable(R.drawable.red_user_icon);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set first to
			// its minimum size.
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
		}
		else if("completed".equalsIgnoreCase(receiver.status))
		{
			tv.setBackgroundResource(R.drawable.blue_user);
			Drawable drawable = this.getResources().getDrawable(R.drawable.blue_user_icon);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
		}
		else if("setComplete".equalsIgnoreCase(receiver.status) || "Cancel".equalsIgnoreCase(receiver.status))
		{
			tv.setBackgroundResource(R.drawable.black_user);
			Drawable drawable = this.getResources().getDrawable(R.drawable.black_user_icon);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
		}
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(receiver.name);
		return tv;
	}

	private void showWindow(View parent , int state , int edit , int del )
	{
		// Option labels use the same StateUtil rule as initView and showButton.
		final String[] opts = StateUtil.getTrackOpt(state, edit, del);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.opt_list, null, false);

		lv_group = (ListView) view.findViewById(R.id.lvGroup);

		OptAdapter adapter = new OptAdapter(this, opts);
		lv_group.setAdapter(adapter);
		int width = UIHelper.dp2px(mActivity, 90);
		// The popup is 90dp wide and 39dp per option tall. For example, 3 options at density 2
		// give 234px.
		int height = UIHelper.dp2px(mActivity, 39) * opts.length;
		// 组装一个窗口
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(height);

		// 设置点击其他控件，窗口消失
		popupWindow.setFocusable(true);
		// Focusable plus outside-touchable lets a tap elsewhere or the back key dismiss the popup.
		// On older Android releases this also needs the non-null background set next.
		popupWindow.setOutsideTouchable(true);
		// 设置一个透明背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 获取控件在屏幕的坐标 ,设置挂载控件
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Places the popup above the anchor: its bottom sits 5px above the anchor's top, and it is
		// shifted 35px left of the anchor's left edge, in screen pixels.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - 35, location[1] - popupWindow.getHeight() - 5);



		// Dispatches like showButton, then dismisses the popup in every case, even when no task is
		// loaded.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {

				if (null != mWork && null != mWork.getTask()) {

					if ("完成".equals(opts[which])) {
						finishWork(mWork.getTask().getId());
					} else if ("延时".equals(opts[which])) {
						Intent intentDelay = new Intent(mActivity, DelayActivity.class);
						startActivity(intentDelay);
					} else if ("取消".equals(opts[which])) {
						endWork(mWork.getTask().getId());
					} else if ("再次提醒".equals(opts[which])) {
						remindWork(mWork.getTask().getId());
					} else if ("暂停".equals(opts[which])) {
						pauseWork(mWork.getTask().getId());
					} else if ("重启".equals(opts[which])) {
						restartWork(mWork.getTask().getId());
					} else if ("编辑".equals(opts[which])) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("WorkDetail" , mWork);
						startActivity(EditWorkActivity.class , bundle );
					}
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Runs off the UI thread; every dialog, toast and file-open step is posted back with
	 * runOnUiThread.
	 */
	private class DownLoadRunnable implements Runnable {
		private AttachmentInfo info;

		public DownLoadRunnable(AttachmentInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			InputStream is = null;
			try {
				is = ConnectUtil.getInputStream("http://www.taskhub.example/files.do?method=download&fileId=" + info.getId(), null, 1);
				// A null stream means the connection failed: the dialog closes and the retry toast
				// shows.
				if (is == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							ToastUtils.showToast(TrackWorkDetailActivity.this, "下载失败，请重试");
						}
					});
					return;
				}
				// The download goes to mTargetPath, the path the click handler already checked
				// with isInUploadDir.
				File file = new File(mTargetPath);
				boolean isSucceed = ConnectUtil.DownloadFile(is, file);
				if (isSucceed) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							OperateFile.openFile(new File(mTargetPath), TrackWorkDetailActivity.this);
						}
					});

				} else {
					// A partial file would be opened later as if it were whole.
					file.delete();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							ToastUtils.showToast(TrackWorkDetailActivity.this, "下载失败，请重试");
						}
					});
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}
			finally {
				// The finally block closes the stream on every path, including failed downloads
				// and exceptions.
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Loads each image synchronously with URL.openStream, so it may only be used off the main
	 * thread. Any exception yields null, and a loaded image gets bounds set to its intrinsic size.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter(){
		@Override
		public Drawable getDrawable(String source) {
			Log.i("RG" ,"source---?>>>"+source);
			Drawable drawable = null;
			URL url = null;
			try {
				url = new URL(source);
				Log.i("RG" ,"url---?>>>"+url);
				drawable = Drawable.createFromStream(
						url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0,
					0,
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			Log.i("RG" ,"url---?>>>"+url);
			return drawable;
		}
	};

	/**
	 * Runs on EventBus posts tagged NEAD_REFRESH_DETAIL; the string payload is ignored and the
	 * detail is simply reloaded.
	 */
	@Subcriber(tag="NEAD_REFRESH_DETAIL")
	public void refreshData(String s)
	{
		initData();
	}




}
