/*
 * Collects a text description and optional picture attachments for one task, then reports the task
 * as complete to a server. The task id comes from the launching intent. Each chosen picture is
 * compressed and added to an attachment list that a grid adapter displays. On confirm, local
 * attachments that have no server response yet are handed to an upload service, whose progress
 * callbacks build the comma-separated fileids string sent with the finish request. On a server
 * result of 0, two refresh events are posted and the screen closes.
 */
package com.cytano;

import adapter.FileListAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import beans.FinishPersonalParams;
import beans.MyResponse;
import beans.RequestParameter;

import com.litesuits.android.log.Log;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

import utils.CheckEmpty;
import utils.ConnectUtil;
import utils.Constant;
import utils.L;
import utils.PhotoUtil;
import utils.ToastUtils;
import utils.file.AttachmentInfo;
import utils.file.CompressUtil;
import utils.file.UploadService;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.GridViewForScrollView;

import xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_complete)
public class CompleteActivity extends BaseActivity {
	
	@ViewInject(R.id.et_content)
	private EditText mContentET; //描述
	@ViewInject(R.id.btn_time)
	private Button mTimeBT; //添加附件
	@ViewInject(R.id.bt_delay_ok)
	private Button mOKBT; //确定
	@ViewInject(R.id.bt_delay_cancle)
	private Button mCancleBT; //取消
	
	private FileListAdapter mFileListAdapter;
	private int taskId = 0;
	/**
	 * The grid adapter holds this same list instance, so adding an entry and calling
	 * notifyDataSetChanged is enough to show it.
	 */
	private ArrayList<AttachmentInfo> mUploadInfoList = new ArrayList<>(); //存放附件
	/**
	 * Server responses collected during upload, joined by commas; for responses a then b it
	 * becomes "a,b".
	 */
	String fileids = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//接收intent传来的数据
		initData();
		
		//触摸暗淡效果
		setTouchDarkEffect(new int[] { R.id.tv_delay_remind, R.id.btn_time,
				R.id.bt_delay_ok, R.id.bt_delay_cancle });
 		
		//焦点
		initFocus(this, mContentET);
		
		//附件列表
		GridViewForScrollView attachmentGridView = (GridViewForScrollView) findViewById(R.id.attachmentGridView);
		mFileListAdapter = new FileListAdapter(mActivity, mUploadInfoList);
		attachmentGridView.setAdapter(mFileListAdapter);
	}
	
	//点击事件
	@OnClick({ R.id.btn_time, R.id.bt_delay_ok, R.id.bt_delay_cancle })
	public void clickBtnInvoked(View v) {
		switch (v.getId()) {
		case R.id.btn_time: //添加附件
			// Turns the adapter's delete mode off before a new picture is picked.
			mFileListAdapter.setDeteleMode(false);
			mFileListAdapter.notifyDataSetChanged();
			addAttachment();
			break;
		case R.id.bt_delay_ok: //确定
			// 0 is the value initData stores when the intent carries no taskId extra.
			if (taskId == 0) {
				toast("任务id为传过来，请返回页面请求");
				finish();
				break;
			}
			// Upload runs only when CheckEmpty.checkEditText returns false for the description
			// field.
			if (!CheckEmpty.checkEditText(mActivity, mContentET)) {
				upload();
			}
			break;
		case R.id.bt_delay_cancle: //取消
			finish();
			break;
		}
	}
	
	//添加附件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results from the gallery request are handled; cancelled picks and other
		// request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constant.GALLERY_REQUEST_CODE:
				addFile(data);
				break;
			}
		}
	}
	private void addFile(Intent result) {	 //添加图片
		if (null == result || null == result.getData()) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}

		Uri uri = result.getData();
		if (uri == null) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}
		String filePath = PhotoUtil.getPath(this, uri);

		if (!TextUtils.isEmpty(filePath)) {
			for (int i = 0; i < mUploadInfoList.size(); i++) {
				AttachmentInfo tempAInfo = mUploadInfoList.get(i);
				// Duplicates are matched by the name after the last separator, so /a/x.jpg and
				// /b/x.jpg count as the same attachment and the second is rejected.
				String name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
				if (tempAInfo.getFileName().equals(name)) {
					toast(R.string.please_rechoice_the_attachment_exist);
					return;
				}
			}
			// The dialog stays up until the compression callback below dismisses it.
			showCustomDialog();
			CompressUtil compressUtil = new CompressUtil(mActivity);
			compressUtil.compress(filePath);
			compressUtil.addCompressFinishLister(new CompressUtil.CompressFinishLister() {
				@Override
				public void onCompressFinish(AttachmentInfo attachmentInfo) {
					dismissCustomDialog();
					// Marked as local so that upload() later selects it for sending.
					attachmentInfo.setLocalFile(true);

					// Entries are added only after compression finishes, so the list holds
					// compressed results.
					mUploadInfoList.add(attachmentInfo);
					mFileListAdapter.notifyDataSetChanged();

				}
			});
		} else {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
		}
	}
	
	//上传
	private void upload() {
		
		if (!ConnectUtil.isNetworkAvailable(this)) {
			toast("世界最遥远的距离就是没有网络，请检查！");
		} else {
			if (!mUploadInfoList.isEmpty()) {
				L.e("upload() - mUploadInfoList.size(): " + mUploadInfoList.size());
				ArrayList<AttachmentInfo> uploadList = new ArrayList<>();
				for (int i = 0; i < mUploadInfoList.size(); i++) {
					AttachmentInfo attachmentInfo = mUploadInfoList.get(i);
					// A local entry with an empty response has not been uploaded yet; entries that
					// already got a response on an earlier try are skipped.
					if (attachmentInfo.isLocalFile() && TextUtils.isEmpty(attachmentInfo.getResponse())) {
						Log.e("test", "i: " + i);
						uploadList.add(attachmentInfo);
					}
				}
				if (uploadList.size() != 0) {
					showCustomDialog();
					// The listener is registered through a static method before the service is
					// started.
					UploadService.addUploadCompleteListener(new UploadService.UploadCompleteListener() {
						@Override
						public void onComplete(ArrayList<AttachmentInfo> uploadedList) {
							dismissCustomDialog();
							// With files queued, the finish request is sent only from here, after
							// the upload service reports that every queued file is done.
							finishPersonalTask(taskId);
						}

						@Override
						public void onTotalProgress(int progress, AttachmentInfo attachmentInfo) {
							// A comma is added only when fileids already holds an id, so the first
							// id has no leading separator.
							if (!TextUtils.isEmpty(fileids)) {
								fileids = fileids + ",";
							}
							fileids = fileids + attachmentInfo.getResponse();
						}

						@Override
						public void onError(AttachmentInfo attachmentInfo) {
							dismissCustomDialog();
							toast(R.string.upload_attachment_fail);
						}
					});
					Intent intent = new Intent(this, UploadService.class);//启动上传服务
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Only the pending subset is passed to the service, not the whole attachment
					// list.
					intent.putExtra("attachmentList", uploadList);
					startService(intent);
				} else {
					// Every attachment was uploaded on an earlier try: only the finish is sent again.
					finishPersonalTask(taskId);
				}
			} else {
				finishPersonalTask(taskId);
			}
		}
	}

	//接收intent传来的数据
	private void initData() {
		// Defaults to 0 when the extra is absent, which the confirm handler treats as having no
		// task.
		taskId = getIntent().getIntExtra("taskId", 0);
	}
	
	//完成个人任务
	private void finishPersonalTask(int taskId) {
		L.e("finishPersonalTask()");
		FinishPersonalParams fpp = new FinishPersonalParams();
		// Employee and company fields are copied from the user object inherited from BaseActivity.
		fpp.empId = user.UserId;
		fpp.companyId = user.CompanyId;
		fpp.isJudege = 0;
		fpp.empName = user.RealName;
		fpp.deptName = user.DepartmentName;
		fpp.teId = taskId;
		
		L.e("fileids: " + fileids);
		fpp.fileids = fileids;
		
		fpp.upfilesizes = "";
		fpp.upfileSize = 0L;
		fpp.file_status = 0;
		// The description was checked before upload() ran and is trimmed here.
		fpp.content = mContentET.getText().toString().trim();
		//创建req
		req = new Request("https://www.app-host.example/app/waitWork/complete.do");
		req.setHttpBody(new JsonBody(new RequestParameter(fpp)));
		//发起网络请求
		showCustomDialog();
		// Both callbacks dismiss the dialog that was shown just before this request.
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				L.e("onSuccess()");
				dismissCustomDialog();
				
				//解析返回结果
				MyResponse.ApiResult result = res.getObject(MyResponse.ApiResult.class);
				// result is null when the body could not be read as an ApiResult; the else branch
				// then shows the generic fail string instead of result.msg.
				L.e(String.valueOf(result));
				
				// 0代表成功，其他代表出错
				if (result != null && result.ret == 0) {
					//通知刷新数据
					EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					EventBus.getDefault().post("", "NEAD_REFRESH_DETAIL");
					
					//跳转回详情页面
					finish();
				} else {
					toast(result == null ? getString(R.string.fail) : result.msg);
				}
			}
			
			@Override
			protected void onFailure(Response res, HttpException e) {
				L.e("onFailure()");
				dismissCustomDialog();
				
				// On a network or HTTP failure the screen stays open, so the user can confirm
				// again.
				toast(R.string.fail);
			}
		});
	}
}
