/*
 * Lets the user compose a new work item made of a theme, content, a reminder time, receivers and
 * listeners, and file attachments. Receivers and listeners are chosen in a picker or by voice.
 * Picked files are compressed into AttachmentInfo entries and shown in a grid. On send, the
 * required fields and receivers are checked, and any local attachment not yet uploaded goes to
 * UploadService. The work request is posted only once the upload completes, carrying the collected
 * file ids. Both DepartAndPeople holders are handed to SelectData before each picker or voice
 * entry, and refreshed through setData when the picker returns OK.
 */
package com.cytano;

import adapter.DeptAndPeopleAdapter;
import adapter.FileListAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.MyResponse;
import beans.RequestParameter;
import beans.SelectData;
import beans.SelectType;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import net.Category;
import net.Req_NewWork;
import net.Type;

import org.simple.eventbus.EventBus;

import utils.CheckEmpty;
import utils.ConnectUtil;
import utils.Constant;
import utils.CreateUtil;
import utils.L;
import utils.PhotoUtil;
import utils.ToastUtils;
import utils.file.AttachmentInfo;
import utils.file.CompressUtil;
import utils.file.UploadService;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.GridViewForScrollView;

@ContentView(R.layout.activity_creatework)
public class CreateWorkActivity extends BaseVoiceActivity{
	/**
	 * Request codes that let onActivityResult tell whether the people picker returned receivers or
	 * listeners.
	 */
	public static final int REQUESTCODE_FOR_SENDTO = 101;
	public static final int REQUESTCODE_FOR_ATTENTION = 102;
	@ViewInject(R.id.ll_all)RelativeLayout ll_all;
	@ViewInject(R.id.gv_attention)GridViewForScrollView gv_attention;
	@ViewInject(R.id.ll_sendto)LinearLayout ll_sendto;
	@ViewInject(R.id.btn_send_to)ImageView btn_send_to;
	@ViewInject(R.id.btn_attention)ImageView btn_attention;
	@ViewInject(R.id.ll_attention)LinearLayout ll_attention;
	@ViewInject(R.id.gv_send_to)GridViewForScrollView gv_send_to;
	@ViewInject(R.id.iv_title)ImageView ivTitle ;
	@ViewInject(R.id.iv_back)ImageView back;
	@ViewInject(R.id.right)Button right;
	@ViewInject(R.id.btn_send)Button send;
	@ViewInject(R.id.et_theme)EditText et_theme;
	@ViewInject(R.id.et_content)EditText et_content;
	@ViewInject(R.id.btn_theme)ImageView btn_theme;
	@ViewInject(R.id.btn_content)ImageView btn_content;
	@ViewInject(R.id.btn_time)Button time;
	@ViewInject(R.id.sp_work_remind)TextView mRemind;
	/**
	 * One adapter per holder: sendto feeds the receivers grid and attention feeds the listeners
	 * grid. In createWork both holders become the receiver and listener id arrays.
	 */
	DeptAndPeopleAdapter sendToAdapter,attentionAdapter;
	DepartAndPeople sendtoDp,attentionDp;
	// gridview adapter
	private FileListAdapter mFileListAdapter;
	// attachments added to this work
	private ArrayList<AttachmentInfo> mUploadInfoList = new ArrayList<AttachmentInfo>();
	
    @ViewInject(R.id.addAttachmentBtn)
	ImageView mAddAttachmentBtn;
    
    @ViewInject(R.id.ll_attachment)
    LinearLayout llAttachment;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The holders must exist before the adapters wrap them, and the same instances are
			// later passed to SelectData and CreateUtil.
			sendtoDp = new DepartAndPeople();
			attentionDp = new DepartAndPeople();
	        sendToAdapter = new DeptAndPeopleAdapter(mActivity, sendtoDp);
	        attentionAdapter = new DeptAndPeopleAdapter(mActivity, attentionDp);
	        gv_send_to.setAdapter(sendToAdapter);
	        gv_attention.setAdapter(attentionAdapter);
	        ivTitle.setBackgroundResource(R.drawable.head_wtitle);
	        right.setVisibility(View.GONE);
	        initLinsener();
	        // Clears SelectData before any picker or voice entry is started from this screen.
	        SelectData.clear();
			GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.attachmentGridView);
			// The adapter wraps the same list that addFile and upload read and change, so
			// notifyDataSetChanged is enough to redraw it.
			mFileListAdapter = new FileListAdapter(mActivity, mUploadInfoList);
			gridView.setAdapter(mFileListAdapter);
			initFocus(this,et_theme);
			initFocus(this,et_content);
	    }
	 private void initLinsener(){
		 ll_sendto.setOnClickListener(this);
		 llAttachment.setOnClickListener(this);
		 ll_attention.setOnClickListener(this);
		 time.setOnClickListener(this);
		 mRemind.setOnClickListener(this);
		 ll_all.setOnClickListener(this);
		 btn_send_to.setOnClickListener(this);
		 back.setOnClickListener(this);
		 send.setOnClickListener(this);
		 btn_theme.setOnClickListener(this);
		 btn_content.setOnClickListener(this);
		 findViewById(R.id.addAttachmentBtn).setOnClickListener(this);
		 setTouchDarkEffect(new View[]{ll_sendto,ll_attention,time,mRemind,ll_all,btn_send_to,back,send,btn_theme,btn_content,llAttachment});
		 // Long-pressing either grid sets its adapter's show flag to true, and a tap on ll_all
		 // sets both back to false. Returning false leaves the long press unconsumed.
		 gv_send_to.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				sendToAdapter.setShow(true);
				return false;
			}
		});
		 gv_send_to.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendToAdapter.setShow(true);
				return false;
			}
		});
		 btn_attention.setOnClickListener(this);
		 gv_attention.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					attentionAdapter.setShow(true);
					return false;
				}
			});
		 gv_attention.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					attentionAdapter.setShow(true);
					return false;
				}
			});
	 }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_time:
			hideSoftInput(et_theme);
			hideSoftInput(et_content);
			startSelectTimeActivity(false, true);
			break;
		case R.id.ll_all:
			sendToAdapter.setShow(false);
			attentionAdapter.setShow(false);
			break;
		// Each picker or voice entry first tells SelectData which selection is being edited,
		// RECEIVE or ATTEND, alongside both holders.
		case R.id.ll_sendto:
			SelectData.setWork(sendtoDp, attentionDp,SelectType.RECEIVE);
			startPeopleChooseActivity("false",REQUESTCODE_FOR_SENDTO);
			break;
		case R.id.btn_send_to:
			SelectData.setWork(sendtoDp, attentionDp,SelectType.RECEIVE);
			// type is set before startSpeak, and update() resets it to DEF after a non-empty
			// result.
			type = VoiceType.SENDTO;
			startSpeak();
			break;
		case R.id.ll_attention:
			SelectData.setWork(sendtoDp, attentionDp,SelectType.ATTEND);
			startPeopleChooseActivity("false",REQUESTCODE_FOR_ATTENTION);
			break;
		case R.id.btn_attention:
			SelectData.setWork(sendtoDp, attentionDp,SelectType.ATTEND);
			type = VoiceType.ATTENTION;
			startSpeak();
			break;
		case R.id.sp_work_remind:
			startActivity(SelectNotifyTime.class, Constant.REQUESTCODE_FOR_SELECT_NOTIFYTIME);
			break;
		case R.id.btn_theme:
			type = VoiceType.THEME;
			startSpeak();
			break;
		case R.id.btn_content:
			type = VoiceType.CONTENT;
			startSpeak();
			break;
		case R.id.ll_attachment:
		case R.id.addAttachmentBtn:
			// Turns delete mode off on the attachment grid before another file is picked.
			mFileListAdapter.setDeteleMode(false);
			mFileListAdapter.notifyDataSetChanged();
			addAttachment();
			break;
		case R.id.btn_send:
			// 检查必填项
			if (CheckEmpty.checkEditText(mActivity, et_theme, et_content, mRemind))
				return;
			// A true result from either check aborts the send. Receivers are required, but
			// listeners may stay empty.
			if (CheckEmpty.checkDp(sendtoDp)) {
				toast("请添加接收人员");
				return;
			}
			upload();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the holders and the remind text keep their current
		// values.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUESTCODE_FOR_SENDTO:
			// The holder is refreshed through setData after the picker returns, then its grid is
			// redrawn.
			sendtoDp.setData();
			sendToAdapter.notifyDataSetChanged();
			break;
		case REQUESTCODE_FOR_ATTENTION:
			attentionDp.setData();
			attentionAdapter.notifyDataSetChanged();
			break;
		// Both the time picker and the notify-time picker write their "time" extra into the same
		// remind view.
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
		// 选择附件
		case Constant.GALLERY_REQUEST_CODE:
			// addFile itself handles a null intent or one without data.
			addFile(data);
			break;
		}
	}
	
	private void upload(){
 		// Without a network nothing is uploaded or created; only a toast is shown.
 		if(!ConnectUtil.isNetworkAvailable(this)){
 			toast("世界最遥远的距离就是没有网络，请检查！");
 			return;
 		}
    	// 有附件
    	if(!mUploadInfoList.isEmpty()) {
    		L.e("upload() - mUploadInfoList.size(): " + mUploadInfoList.size());
    		// 检查是否有本地附件，若有上传
    		ArrayList<AttachmentInfo> localList = new ArrayList<AttachmentInfo>();
    		// Only entries picked on this device that have no upload response yet are queued.
    		// Entries already carrying a response are skipped.
    		for (int i = 0; i < mUploadInfoList.size(); i++) {
    			AttachmentInfo inf = mUploadInfoList.get(i);
				// 只上传本地未上传成功的
    			if (inf.isLocalFile() && TextUtils.isEmpty(inf.getResponse())) {
    				Log.e("test", "i: " + i);
    				localList.add(inf);
    			}
			}
    		// If nothing is left to upload, the work is created straight away with whatever ids
    		// fileids already holds.
    		if (localList.size() == 0) { // 全部都是服务器发回的数据
    			createWork();
    			return;
    		}
    		
    		showCustomDialog();

			// The listener is registered before startService is called, so the service's callbacks
			// have somewhere to go as soon as it runs.
			UploadService.addUploadCompleteListener(new UploadService.UploadCompleteListener() {
				@Override
				public void onComplete(ArrayList<AttachmentInfo> infoList) {
					dismissCustomDialog();
					createWork();
				}
				@Override
				public void onTotalProgress(int totalProgress,
						AttachmentInfo currentFile) {
					// Each reported file's response is appended to fileids with commas between:
					// responses 11 then 12 give "11,12", which createWork sends as the file ids.
					if (!TextUtils.isEmpty(fileids)) fileids = fileids + ",";
					fileids = fileids + currentFile.getResponse();
				}
				@Override
				public void onError(AttachmentInfo fileInfo) {
					// On error the dialog closes and no work request is sent.
					dismissCustomDialog();
					toast(R.string.upload_attachment_fail);
				}
			});
			
			Intent upload = new Intent(this, UploadService.class);
			upload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the filtered list of local, not-yet-uploaded entries is handed to the service.
			upload.putExtra("attachmentList", localList);
			startService(upload);
    	} else {
    		createWork();
    	}
 	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops UploadService when this screen is destroyed.
		Intent upload = new Intent(this, UploadService.class);
		stopService(upload);
	}
	
	private void addFile(Intent data) {
		// A missing intent or URI, or a path that cannot be resolved, ends with a failure toast
		// and adds nothing.
		if (data == null || data.getData() == null) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}
		Uri uri = data.getData();
		if (uri == null) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}
		
		String path = PhotoUtil.getPath(this, uri);
		if(!TextUtils.isEmpty(path)) {
			// 查询列表中是否存在同名文件
			for (int i = 0; i < mUploadInfoList.size(); i++) {
				AttachmentInfo attachmentInfo = mUploadInfoList.get(i);
				String name = path.substring(path.lastIndexOf(File.separator) + 1);
				if (attachmentInfo.getFileName().equals(name)) {
					toast(R.string.please_rechoice_the_attachment_exist);
					return;
				}
			}
		} else {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}
		
		// The dialog stays up until compression reports back. The result is marked local so that
		// upload() will queue it.
		showCustomDialog();
		CompressUtil compressUtil = new CompressUtil(mActivity);
		compressUtil.compress(path);
		compressUtil.addCompressFinishLister(new CompressUtil.CompressFinishLister() {
			@Override
			public void onCompressFinish(AttachmentInfo attachFileInfo) {
				dismissCustomDialog();
				attachFileInfo.setLocalFile(true);
				mUploadInfoList.add(attachFileInfo);
				mFileListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void update(VoiceType voiceType, String voice_str) {
		// An empty recognition result changes nothing and leaves type as it was.
		if(!TextUtils.isEmpty(voice_str)){
			switch (voiceType) {
			case SENDTO:
				// Spoken text for people goes to doSelect with the matching holder and adapter.
				// Theme and content text is appended to what is already typed.
				doSelect(voice_str, sendtoDp, sendToAdapter);
				break;
			case ATTENTION:
				doSelect(voice_str, attentionDp, attentionAdapter);
				break;
			case THEME:
				et_theme.setText(et_theme.getText().toString()+voice_str);
				break;
			case CONTENT:
				et_content.setText(et_content.getText().toString()+voice_str);
				break;
			default:
				break;
			}
			type = VoiceType.DEF;
		}
	}
	
	/**
	 * Comma-separated upload responses for the attachments, filled by upload()'s progress callback
	 * and read by createWork.
	 */
	String fileids = "";
	@SuppressLint("NewApi")
	private void createWork(){
		showCustomDialog();
 		req = new Request("http://server.example/app/newWork.do");
 		
 		// The request carries the user's company, employee and department fields, both people
 		// holders turned into id arrays, and empty group id arrays.
 		Req_NewWork newWork = new Req_NewWork();
		newWork.setCompanyId(user.CompanyId);
		newWork.setEmpId(user.UserId);
		newWork.setEmpName(user.RealName);
		newWork.setDeptId(user.DepartmentId);
		newWork.setDeptName(user.DepartmentName);
		newWork.setContent(et_content.getText().toString().trim());
		newWork.setRemind(mRemind.getText().toString());
		newWork.setCategory(Category.CATEGORY_NEWWORK);
		newWork.setStar(0);
		newWork.setType(Type.TYPE_NEWWORK);
		newWork.setTheme(et_theme.getText().toString().trim());
		newWork.setListenerIds(CreateUtil.getUserIDs(attentionDp.people));
		newWork.setListenerDeptIds(CreateUtil.getDepartmentIDs(attentionDp.department));
		newWork.setListenerGroupIds(new Integer[0]);
		newWork.setReceiverIds(CreateUtil.getUserIDs(sendtoDp.people));
		newWork.setReceiverDeptIds(CreateUtil.getDepartmentIDs(sendtoDp.department));
		newWork.setReceiverGroupIds(new Integer[0]);
 		// 添加附件
		if(!fileids.isEmpty()){
	   		L.e("fileids: " + fileids);
	   		newWork.setFileids(fileids);
		}
		Log.e("tt", new RequestParameter(newWork).toString());
		req.setHttpBody(new JsonBody(new RequestParameter(newWork)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status,NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api  = res.getObject(MyResponse.ApiResult.class);
				// On ret 0, an event tagged NEAD_REFRESH_MAINDATA is posted, the screen closes and
				// the server message is shown. Any other ret shows the message and keeps the form
				// open. A null result only closes the dialog.
				if(api != null && api.ret == 0){
					EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
					finish();
					toast(api.msg);
				}else if(api != null){
					toast(api.msg);
				}
			}
			@Override
			protected void onFailure(Response res, HttpException e) {
				toast("新建工作失败");
				dismissCustomDialog();
			}
		});
 	}
}
