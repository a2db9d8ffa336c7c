/*
 * Builds and submits a new application form from a server template chosen by the "id" intent
 * extra. onCreate fetches the template on a worker thread, and the main-thread handler passes it
 * to createInterface. createInterface assembles field groups, an optional approver picker, an
 * optional detail table, an optional expiration-time row and a submit button into llContent. Child
 * activities for details, approvers, times and attachments report back through onActivityResult,
 * which updates those views in place. Submitting runs the validators, uploads pending local
 * attachments through UploadService while collecting their server ids in fileids, then posts the
 * form from another worker thread; on success it broadcasts a refresh event and closes.
 */
package com.cytano;

import adapter.DeptAndPeopleAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.MyDate;
import beans.People;
import beans.RequestParameter;
import beans.SelectData;
import beans.SelectType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import utils.ConnectUtil;
import utils.Constant;
import utils.CreateUtil;
import utils.JsonUtils;
import utils.L;
import utils.PhotoUtil;
import utils.StringUtils;
import utils.ToastUtils;
import utils.UIHelper;
import utils.file.AttachmentInfo;
import utils.file.CompressUtil;
import utils.file.UploadService;
import utils.file.UploadService.UploadCompleteListener;

import view.DetailRawLinearLayout;
import view.GroupLinearLayout;
import view.ReminderPopupWindow;
import view.SingleChoiceDialog;
import view.SingleChoiceDialog.OnCustomDialogListener;

/**
 * 新建申请界面
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewApplyActivity extends BaseActivity {
	
	// Values the worker threads put in Message.arg1 so the handler knows which response msg.obj
	// holds.
	public final static int GET_APPLY_FIELD = 1004;// 获取申请单模板
	public final static int SAVE_APPLY_DATA = 1005;// 保存申請單
	
	// Request codes for startActivityForResult. onActivityResult sends any code not listed here to
	// groupLinearLayout as a field id, so these values must not match the ids that layout uses.
	public static final int addDetailFlag = 1000;// 添加明细
	public static final int amendDetailFlag = 1001;//修改明细
	public static final int approverPeopleFlag = 1002;//选择审批人
	public static final int expirationTimeFlag = 1003;//选择到期时间
	
	private MyApplication appContext;

	private LinearLayout loadFaillayout;
	private Button btnRefresh;
	
	private ScrollView svContent;

	private ImageView ivBack;
	private ImageView ivTitle;
	
	private LinearLayout llContent;
	// Template id taken from the intent in onCreate and sent with both the template request and
	// the save request.
	private int id;
	// Created in createInterface. The validators, addFile, upload and the save request all read
	// from it, so they rely on the template having loaded.
	private GroupLinearLayout groupLinearLayout;
	// Created only when the template defines detail rows. While it is null, the save request sends
	// detail "0".
	private DetailRawLinearLayout detailLinearLayout;
	// Id for detail rows. The group built in createInterface uses 0, and each row returned by
	// AddDetailActivity pre-increments it, so the first added row gets 1.
	private int detailId = 0;
	// Set only on the superior-approval path. approvePeopleIsValid and saveApplyData skip
	// approvers while it is null.
	private DeptAndPeopleAdapter approverAdapter;
	// Handed to the people chooser through SelectData.setApply. Its people list backs
	// approverAdapter, so setData followed by notifyDataSetChanged redraws the grid after a
	// choice.
	private DepartAndPeople approverDp = new DepartAndPeople();
	// Built on the first reminder tap and reused afterwards, so its width depends on where the
	// button was at that first tap.
	private ReminderPopupWindow reminderPopupWindow;
	// Non-null only when the template's timelimit is "1". It holds either an entry from the
	// interval dialog or an exact time returned by SelectTime.
	private EditText viewValue;// 审批到期时间view
	/** 表单Id */
	private String formId;
	/** 审核方式 */
	private String examType;
	// Comma-joined upload responses. onTotalProgress appends to it, and saveApplyData sends it as
	// fileids.
	private String fileids = "";// 附件Id
	
	// The Handler is created on the main thread, so handleMessage runs there and may touch views.
	// Worker threads only fill in the message: arg1 picks the branch, and obj carries the parsed
	// response map, which may be null.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			switch (msg.arg1) {
			case GET_APPLY_FIELD:
				if (mapResult == null) {
					loadFaillayout.setVisibility(View.VISIBLE);
				} else {
					try {
						String ret = StringUtils.getString(mapResult.get("ret"));
						// The response counts as a success only when the string form of ret is
						// "0.0". Any other value shows the fail layout and the server's message,
						// and the refresh button in that layout calls initData again.
						if (ret.equals("0.0")) {
							createInterface(mapResult);
							
						} else {
							loadFaillayout.setVisibility(View.VISIBLE);
							String msgNet = StringUtils.getString(mapResult.get("msg"));
							UIHelper.ToastMessage(NewApplyActivity.this, msgNet);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadFaillayout.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(NewApplyActivity.this, getResources().getString(R.string.fail_net));
					}
				}
				// Closes the dialog opened by initData on every outcome of the load.
				dismissCustomDialog();
				break;
			case SAVE_APPLY_DATA:
				// Closes the dialog opened in saveApplyData before any result is shown.
				dismissCustomDialog();
				if (mapResult == null) {
					UIHelper.ToastMessage(NewApplyActivity.this, R.string.net_error);
				} else {
					try {
						String ret = StringUtils.getString(mapResult.get("ret"));
						String msgNet = StringUtils.getString(mapResult.get("msg"));
						if (ret.equals("0.0")) {
							// 刷新主界面MainActivity的listView数据
							EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
							UIHelper.ToastMessage(NewApplyActivity.this, msgNet);
							// The screen closes only when the server accepts the form. On any
							// other ret the form stays filled in, so the user can submit again.
							finish();
						} else {
							UIHelper.ToastMessage(NewApplyActivity.this, msgNet);
						}
					} catch (Exception e) {
						e.printStackTrace();;
						UIHelper.ToastMessage(NewApplyActivity.this, getResources().getString(R.string.fail_net));
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_apply);
		appContext = (MyApplication) getApplication();
		String paramId = getIntent().getStringExtra("id");
		// The extra arrives as a string and goes through StringUtils before being used as the
		// template id.
		id = StringUtils.toInt(StringUtils.getInt(paramId));
		// initView must run first, because initListener and initData use the views it looks up.
		initView();
		initListener();
		initData();
	}
	
	/**
	 * 请求获取申请单模板
	 * 
	 * @param action
	 *            为Handler中msg.arg1赋值
	 */
	private void loadApplyFieldData(final int action) {
		// The request runs off the main thread. If it throws, result stays null and whatever
		// JsonUtils.keyMaps returns for null is passed to the handler; a null map there shows the
		// fail layout.
		new Thread() {
			public void run() {
				Message msg = new Message();
				// 申请单模板参数
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("companyId", user.CompanyId);// 公司编号
				requestMap.put("dept_id", user.DepartmentId);// 部门编号
				requestMap.put("employeeId", user.UserId);// 员工编号
				requestMap.put("templateId", id);// 模板编号
				// The string form of RequestParameter is the payload that getApplyField sends.
				String paramStr = new RequestParameter<Object>(requestMap).toString();
				String result = null;
				try {
					result = appContext.getApplyField(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 请求保存申请单
	 * 
	 * @param action
	 *            为Handler中msg.arg1赋值
	 */
	private void saveApplyData(final int action) {
		// The dialog opened here is closed by the handler's SAVE_APPLY_DATA branch once the
		// response arrives.
		showCustomDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				// 保存申请单参数
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("companyId", user.CompanyId);// 公司编号
				requestMap.put("dept_id", user.DepartmentId);// 部门编号
				requestMap.put("employeeId", user.UserId);// 员工编号
				requestMap.put("templateId", id);// 模板编号
				
				requestMap.put("employeeName", user.RealName);
				requestMap.put("dept_name", user.DepartmentName);
				
				requestMap.put("formId", ""+formId);// 表单Id
				// employeeIds goes out only when the approver grid exists, which is the
				// superior-approval path in createInterface.
				if(approverAdapter != null){//多人审批人
					requestMap.put("employeeIds", approverAdapter.getId());
				}
				requestMap.put("examType", examType);// 选择子审核方式
				// Later put and putAll calls overwrite earlier ones with the same key, so this
				// call order decides which value is sent for a shared key.
				requestMap.putAll(groupLinearLayout.getNewApplyFiledValue());
				L.e("fileids: "+fileids);
				requestMap.put("fileids",fileids);
				requestMap.putAll(groupLinearLayout.getMuiltValueByType("多选项"));
				requestMap.put("beforeInstanceId","0");
				// viewValue is null when the template has no time limit, so the save request sends
				// an empty time.
				if(viewValue == null){
				    requestMap.put("time","");//审批到期时间
				}else{
				  requestMap.put("time",viewValue.getText().toString());//审批到期时间
				}
				// detail is "0" when there is no table, and also when getSize() returns 1, which
				// the code treats as only the build-time group. Otherwise it is 1 and the values
				// of every row are added.
				if(detailLinearLayout == null){//没有详情模板Id
					requestMap.put("detail","0");
				}else if(detailLinearLayout.getSize()==1){ //有详情，没有添加数据
					requestMap.put("detail","0");
				}else{//有详情，而且添加了数据
					requestMap.put("detail",1);
					requestMap.putAll(detailLinearLayout.getDetailValue());
				}
				
				String paramStr = new RequestParameter<Object>(requestMap).toString();
				String result = null;
				try {
					result = appContext.saveApplyData(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A failed call leaves result null, and the handler reports a null map as a
				// network error.
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 控件初始化并设置数据
	 * 
	 * @param mapResult
	 */
	private void createInterface(Map<String, Object> mapResult) {
		// Expects "data" to hold template, listForm_field, map and listDetail. A missing entry
		// throws here or further down, and the handler's catch then shows the fail layout.
		Map<String, Object> mapData = (Map<String, Object>) mapResult.get("data");
		Map<String, Object> mapTemplate = (Map<String, Object>) mapData.get("template");
		// 表单Id
		formId = StringUtils.getInt(StringUtils.getString(mapTemplate.get("formId")));
		List<Map<String, Object>> listMap = (List<Map<String, Object>>) mapData.get("listForm_field");
		int length = listMap.size();
		// 布局
		groupLinearLayout = new GroupLinearLayout(this);
		LinearLayout.LayoutParams paramGroup = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		groupLinearLayout.setBackgroundResource(R.drawable.lj_bg_content);
		groupLinearLayout.setOrientation(LinearLayout.VERTICAL);
		groupLinearLayout.setPadding(0, UIHelper.dp2px(this, 10), 0, UIHelper.dp2px(this, 10));
		groupLinearLayout.setLayoutParams(paramGroup);
		groupLinearLayout.addView(getTitleView(mapTemplate));
		
		// One group per field definition, in server order, below the process-name title row.
		for (int i = 0; i < length; i++) {
			Map<String, Object> mapValue = listMap.get(i);
			groupLinearLayout.addGroup(mapValue);// 添加视图
		}
		llContent.addView(groupLinearLayout);
		
		Map<String, Object> approverMap = (Map<String, Object>)mapData.get("map");
		// 选择子审核方式
		examType = StringUtils.getString(approverMap.get("examineType"));
		// 上级领导审批
		if ("上级领导审批".equals(examType)) {
			LinearLayout approverLayout = new LinearLayout(this);
			LinearLayout.LayoutParams paramsApprover = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			approverLayout.setOrientation(LinearLayout.VERTICAL);
			approverLayout.setBackgroundResource(R.drawable.lj_bg_text_input);
			paramsApprover.setMargins(UIHelper.dp2px(this, 30),
					UIHelper.dp2px(this, 5), UIHelper.dp2px(this, 20),
					UIHelper.dp2px(this, 10)); 
			approverLayout.setPadding(0, 0, 0,UIHelper.dp2px(this, 10));
			approverLayout.setLayoutParams(paramsApprover);

			// Two rows are added. The current-node row shows the apply text without a reminder
			// button; the next-node row shows examType and gets the reminder button.
			approverLayout.addView(
					getApproverView(getResources().getString(R.string.current_node),
					getResources().getString(R.string.apply),
							false));
			approverLayout.addView(
					getApproverView(getResources().getString(R.string.next_node),
							examType, true));
			groupLinearLayout.addView(approverLayout);
			
			String employeeIds = StringUtils.getString(approverMap.get("employeeIds"));
			String employeeNames = StringUtils.getString(approverMap.get("employeeNames"));
			ArrayList<People> peopleList = new ArrayList<People>();
			// Ids and names are parallel comma lists paired by index. For example, ids "12,15"
			// with names "n1,n2" produce People 12/n1 and People 15/n2. An empty id string leaves
			// the list empty, so the grid starts blank.
			if (!StringUtils.isEmpty(employeeIds)) {
				String[] employeeIdsList = employeeIds.split(",");
				String[] employeeNamesList = employeeNames.split(",");
				int employeeLength = employeeIdsList.length;
				for (int i = 0; i < employeeLength; i++) {
					People people = new People(Integer.parseInt(employeeIdsList[i]),
							"", "", employeeNamesList[i],0);
					peopleList.add(people);
				}
			}
			
			approverDp.people = peopleList;
			// getApproverPeopleView wraps approverDp in the adapter, so approverDp.people must be
			// assigned before this call.
			View approverPeopleView = getApproverPeopleView();
			approverPeopleView.setPadding(0, 0, 0, UIHelper.dp2px(this, 5));
			llContent.addView(approverPeopleView);
			
		}
		
		List<Map<String, Object>> listDetail = (List<Map<String, Object>>) mapData.get("listDetail");
		int detailSize = listDetail.size();
		if (detailSize > 0) {
			LinearLayout detailsLayout = new LinearLayout(this);
			LinearLayout.LayoutParams paramsDetails=new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			detailsLayout.setOrientation(LinearLayout.VERTICAL);
			detailsLayout.setLayoutParams(paramsDetails);
			detailsLayout.setBackgroundResource(R.drawable.lj_bg_content);
			detailsLayout.setPadding(UIHelper.dp2px(this, 3),
					UIHelper.dp2px(this, 10), UIHelper.dp2px(this, 4),
					UIHelper.dp2px(this, 15));
			// The table receives only the id of each detail definition. The full maps feed the
			// add-button title view and setListMapTitle.
			List<String> listId = new ArrayList<String>();
			for (int i = 0; i < detailSize; i++) {
				Map<String, Object> map = listDetail.get(i);
				listId.add(StringUtils.getString(map.get("id")));
			}
			detailLinearLayout = new DetailRawLinearLayout(this, listId);
			detailLinearLayout.setOrientation(LinearLayout.VERTICAL);
			detailsLayout.addView(getAddDetailTitleView(listDetail));
			// The build-time group uses detailId 0 and passes 0 as the third argument. Rows
			// returned from AddDetailActivity pass 1 there.
			detailLinearLayout.addGroup(listDetail,detailId,0,1);// 添加视图
			detailLinearLayout.setListMapTitle(listDetail);
			detailLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
			detailsLayout.addView(detailLinearLayout);
			llContent.addView(detailsLayout);
		}
		
		// A timelimit of "1" adds the expiration row. A statuslimit of "1" labels it with the
		// at_that_time_pass string; any other value uses at_that_time_refuse.
		String timelimit = StringUtils.getInt(StringUtils.getString(mapTemplate.get("timelimit")));
		if(timelimit.equals("1")){
			String statuslimit = StringUtils.getInt(StringUtils.getString(mapTemplate.get("statuslimit")));
			if(statuslimit.equals("1")){
				llContent.addView(getExpirationTimeView(getResources().getString(R.string.at_that_time_pass)));
			}else{
				llContent.addView(getExpirationTimeView(getResources().getString(R.string.at_that_time_refuse)));
			}
		}
		
		// 创建申请单按钮
		llContent.addView(getCreateApplyView());

		// Called after every view has been added, so the font change reaches the whole content
		// tree.
		MyApplication.changFonts(llContent, this);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		loadApplyFieldData(GET_APPLY_FIELD);
	}

	/**
	 * 流程名称view
	 * @param paramMap
	 * @return
	 */
	private View getTitleView(Map<String, Object> paramMap) {

		View contentView = View.inflate(this, R.layout.common_apply_new_info_title, null);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0,
				UIHelper.dp2px(this, 5));
		contentView.setLayoutParams(params);
		TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
		TextView tvValue = (TextView) contentView.findViewById(R.id.tv_value);
		
		tvName.setText("流程名称");
		tvValue.setText(StringUtils.getString(paramMap.get("name")));
		return contentView;
	}
	
	/**
	 * 审批人时view
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	private View getApproverView(String name, String value, boolean flag) {
		View contentView = View.inflate(this, R.layout.common_apply_approver_reminder,
				null);
		TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
		TextView tvValue = (TextView) contentView.findViewById(R.id.tv_value);
		Button btnReminder = (Button)contentView.findViewById(R.id.btn_reminder);
		
		tvName.setText(name);
		tvValue.setText(value);
		if(flag){
			btnReminder.setVisibility(View.VISIBLE);
			btnReminder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] location = new int[2];  
		            v.getLocationOnScreen(location);
		            int x = location[0];  
		            int y = location[1];
		            int width = UIHelper.getWidth(NewApplyActivity.this);// 屏幕的宽度
					int halfHeight = UIHelper.getHeight(NewApplyActivity.this) / 2;// 屏幕的高度
					// If the button sits below mid-screen, the content scrolls so it lands at
					// mid-height. For example, on a 1920 px screen the half is 960, so a button at
					// y 1200 scrolls by 240.
					if( y > halfHeight){
						svContent.scrollBy(0, (y-halfHeight));
					}
					if (reminderPopupWindow == null) {
						List<String> listStr = new ArrayList<String>();
						listStr.add(getResources().getString(R.string.approver_people_reminder));
						// Width is twice the gap between the button's right edge and the screen
						// edge. Screen 1080, x 900 and button width 100 give (180)*2-200 = 160.
						reminderPopupWindow = new ReminderPopupWindow(NewApplyActivity.this,
								(width - x)*2 - v.getWidth()*2);
						reminderPopupWindow.setViews(listStr);
					}
					// The negative offset centres the popup under the button. With widths 160 and
					// 100 the offset is 80-50 = 30, so the popup spans 870 to 1030 around the
					// button centre at 950.
					int xoffInPixels = reminderPopupWindow.getWidth()/2 - v.getWidth()/2;
					
					reminderPopupWindow.showAsDropDown(v, -xoffInPixels , 0);
				}});
		}
		return contentView;
	}
	
	/**
	 * 添加明细标题部分view
	 * 
	 * @return
	 */
	private View getAddDetailTitleView(final List<Map<String, Object>> listMap) {

		View contentView = View.inflate(this, R.layout.common_btn_apply_add_detail,
				null);
		Button btnGetData = (Button) contentView.findViewById(R.id.btn_get_data);
		btnGetData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears focus before leaving so no field keeps editing focus while
				// AddDetailActivity is open.
				groupLinearLayout.clearAllFocus();
				Intent mIntent = new Intent();
				mIntent.setClass(NewApplyActivity.this, AddDetailActivity.class);
				mIntent.putExtra("type", 1);// 添加
				// The definitions are passed as a Serializable extra, so the runtime list must
				// implement Serializable or the cast throws.
				mIntent.putExtra("listDetailName", (Serializable) listMap);// 明细单标题
				startActivityForResult(mIntent, addDetailFlag);
			}
		});
		return contentView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.GALLERY_REQUEST_CODE) {
		        addFile(data);
			} else if (requestCode == addDetailFlag) {
				// 添加明细回调
				List<Map<String, Object>> listMap = (List<Map<String, Object>>) data
						.getSerializableExtra("listDetailValue");
				// Pre-incrementing gives each returned row a new id. amendDetailFlag results later
				// use that id to find the row.
				detailLinearLayout.addGroup(listMap, ++detailId,1,1);
				//设置滑动
				ViewTreeObserver vto = detailLinearLayout.getViewTreeObserver();  
		        // Waits for the layout pass so the new row's height is known, then removes itself
		        // so it runs once per added row. If the table's bottom goes past the screen, it
		        // scrolls by the excess plus 20dp: a top of 800 and height 1300 on a 1920 screen
		        // scroll 180 px plus 20dp.
		        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {	        	
		            public void onGlobalLayout() {
		            	int[] location = new int[2];  
			            detailLinearLayout.getLocationOnScreen(location);
			            int y = location[1]; 
		            	detailLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
		                int newHeight = detailLinearLayout.getHeight();
		                int screenHeight = UIHelper.getHeight(NewApplyActivity.this);
		                int sumHeight = y+newHeight;
		                if(sumHeight > screenHeight){
		                	svContent.scrollBy(0, (sumHeight - screenHeight + UIHelper.dp2px(NewApplyActivity.this, 20)));
		                }
		            }  
		        });
				
			} else if (requestCode == amendDetailFlag) {
				// 修改明细回调
				List<Map<String, Object>> listMap = (List<Map<String, Object>>) data
						.getSerializableExtra("listDetailValue");
				// The row id returned from the amend screen picks which row amendById replaces. It
				// is 0 when the extra is missing.
				int id = data.getIntExtra("id", 0);	
				detailLinearLayout.amendById(id, listMap);				
			} else if (requestCode == approverPeopleFlag) {
				// 选择审批人
				approverDp.setData();
				approverAdapter.notifyDataSetChanged();
			} else if (requestCode == expirationTimeFlag) {
				//到期时间返回
				String firstDateStr =  groupLinearLayout.getValueByType("开始时间（年月日时分）");//开始时间
				String startTimeName = groupLinearLayout.getNameByType("开始时间（年月日时分）");
				if(!StringUtils.isEmpty(firstDateStr)){
					MyDate diff=UIHelper.getDateDifferent(firstDateStr, data.getStringExtra("time"),"yyyy-MM-dd HH:mm");
					if(diff.getMinute()<30){
						UIHelper.ToastMessage(this, "到期时间需大于"+startTimeName+"30分钟以上，请重新选择！");
						return;
					}
				}
				viewValue.setText(data.getStringExtra("time"));
			} else {
				// Any other request code is a field id handed out by groupLinearLayout.
				// People-tree fields take the chooser result from CreateUtil; every other type
				// takes the "time" extra.
				String type = groupLinearLayout.getTypeById(requestCode);
				if(type.equals("人员树")){
					groupLinearLayout.setPeopleValueById(requestCode, CreateUtil.getResult());
				}else{
					groupLinearLayout.setDateValueById(requestCode,data.getStringExtra("time"));
				}
			}
		}
	}
	
	private void addFile(Intent data) {
		// A missing intent, a missing URI or a path PhotoUtil cannot resolve all end with the same
		// toast and add nothing.
		if (data == null || data.getData() == null) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
			return;
		}
		Uri uri = data.getData();
		if (uri == null) {
			ToastUtils.showToast(this, R.string.fail_to_get_attachment);
		} else {
			String path = PhotoUtil.getPath(this, uri);
			if (TextUtils.isEmpty(path)) {
				ToastUtils.showToast(this, R.string.fail_to_get_attachment);
				return;
			}
			// Rejects a file whose name matches an attachment already listed. Only the last path
			// segment is compared, so "/a/x.jpg" and "/b/x.jpg" count as the same file.
			for (int i = 0; i < groupLinearLayout.getUploadInoList().size(); i++) {
				AttachmentInfo attachmentInfo = groupLinearLayout
						.getUploadInoList().get(i);
				String fileName = attachmentInfo.getFileName();
				if (fileName
						.equals(path.substring(path
								.lastIndexOf(File.separator) + 1))) {
					toast(R.string.please_rechoice_the_attachment_exist);
					return;
				}
			}
            // The dialog stays open until onCompressFinish, which adds the compressed attachment
            // to the group.
            showCustomDialog();
			CompressUtil compressUtil = new CompressUtil(this);
			compressUtil.compress(path);
			compressUtil.addCompressFinishLister(new CompressUtil.CompressFinishLister() {
				@Override
				public void onCompressFinish(AttachmentInfo attachmentInfo) {
                    dismissCustomDialog();
					// Marked local so that upload() picks it up while its response is still empty.
					attachmentInfo.setLocalFile(true);
					groupLinearLayout.setAccessoryValue(attachmentInfo);
				}
			});
					
		}
	}
	
	
	/**
	 * 创建申请单按钮view
	 * 
	 * @return
	 */
	private View getCreateApplyView() {
		View contentView = View.inflate(this, R.layout.common_btn_apply_create, null);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, UIHelper.dp2px(this, 10));
		contentView.setLayoutParams(params);
		Button btnApply = (Button) contentView.findViewById(R.id.btn_apply);
		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run left to right and stop at the first failure, so only one message
				// shows per tap. applyIsEmpty is negated because it returns true when something is
				// missing, while approvePeopleIsValid returns true when the approvers are fine.
				if (!groupLinearLayout.applyIsEmpty(svContent) && approvePeopleIsValid() && startDateAndEndDate() && startTimeAndEndTime() && expirationTimeAndStartTime()) {
					upload();
				}
			}
		});
		return contentView;
	}
	
	/**
	 * 开始时间和结束时间效验
	 * @return
	 */
	private boolean startTimeAndEndTime(){
		// The check runs only when both values are present; if either is empty it returns true.
		// Equal times fail because the difference must be strictly positive.
		boolean done = true;
		String startTimeStr = groupLinearLayout.getValueByType("开始时间（年月日时分）");//开始时间 
		String startTimeName = groupLinearLayout.getNameByType("开始时间（年月日时分）");
		String endTimeStr = groupLinearLayout.getValueByType("结束时间（年月日时分）");//结束时间
		String endTimeName = groupLinearLayout.getNameByType("结束时间（年月日时分）");
		if(!StringUtils.isEmpty(startTimeStr) && !StringUtils.isEmpty(endTimeStr)){
			MyDate diff=UIHelper.getDateDifferent(startTimeStr, endTimeStr,"yyyy-MM-dd HH:mm");
			if(diff.getMilliSecond()<=0){
				UIHelper.ToastMessage(this, startTimeName+"不能晚于或者等于"+endTimeName);
				done = false;
			} 
		}
		return done;
	}
	
	/**
	 * 起始日期和结束日期效验
	 * @return
	 */
	private boolean startDateAndEndDate(){
		// Same rule as startTimeAndEndTime, but with date-only values in the "yyyy-MM-dd" pattern.
		boolean done = true;
		String startDateStr = groupLinearLayout.getValueByType("起始日期（年月日）");
		String startDateName = groupLinearLayout.getNameByType("起始日期（年月日）");
		String endDateStr = groupLinearLayout.getValueByType("结束日期（年月日）");
		String endDateName = groupLinearLayout.getNameByType("结束日期（年月日）");
		if(!StringUtils.isEmpty(startDateStr) && !StringUtils.isEmpty(endDateStr)){
			MyDate diff=UIHelper.getDateDifferent(startDateStr, endDateStr,"yyyy-MM-dd");
			if(diff.getMilliSecond()<=0){
				UIHelper.ToastMessage(this, startDateName+"不能晚于或者等于"+endDateName);
				done = false;
			} 
		}
		return done;
	}
	
	/**
	 * 审批人判断
	 * @return
	 */
	private boolean approvePeopleIsValid(){
		boolean done = true;
		// When there is no approver grid, this returns true. When there is one, an empty id list
		// blocks submission.
		if(approverAdapter!=null){
			String approveId = approverAdapter.getId();
			if(StringUtils.isEmpty(approveId)){
				UIHelper.ToastMessage(this, "审批人不能为空，请填写！");
				done = false;
			}
		}
		return done;
	}
	
	/**
	 * 到期时间和开始时间
	 * @return
	 */
	private boolean expirationTimeAndStartTime(){
		boolean done = true;
		// With no expiration row this returns true. When the row exists, it needs a value and a
		// filled start date-time field.
		if(viewValue!=null){
			String secondDateStr = viewValue.getText().toString();
			if (StringUtils.isEmpty(secondDateStr)) {
				UIHelper.ToastMessage(this, "到期时间不能为空，请填写！");
				done = false;
			} else {
				String firstDateStr =  groupLinearLayout.getValueByType("开始时间（年月日时分）");//开始时间
				String startTimeName = groupLinearLayout.getNameByType("开始时间（年月日时分）");
				if(StringUtils.isEmpty(firstDateStr)){
					UIHelper.ToastMessage(this, "存在到期时间，" +startTimeName+"不能为空,请填写！");
					done = false;
				}else{
					//开始时间不能小于当前时间
					MyDate myDate = UIHelper.getDateDifferent(UIHelper.getCurrentDate("yyyy-MM-dd HH:mm"), firstDateStr, "yyyy-MM-dd HH:mm");
					if(myDate.getMilliSecond() < 0){
						UIHelper.ToastMessage(this,"存在到期时间，"+startTimeName+"不能早于当前时间,请重新选择！");
						done = false;
						return done;
					}
					// The 30-minute rule applies only when isValidDate accepts the text. Values it
					// rejects skip the rule.
					if(UIHelper.isValidDate(secondDateStr)){
						MyDate diff=UIHelper.getDateDifferent(firstDateStr, secondDateStr,"yyyy-MM-dd HH:mm");
						if(diff.getMinute()<30){
							UIHelper.ToastMessage(this, "到期时间需大于"+startTimeName+"30分钟以上，请重新选择！");
							done = false;
						}
					} 
				}
			} 
		}
		return done;
	}

	/** 上传附件 */
	private void upload() {
		// Checked before any dialog opens, so an offline tap leaves no dialog behind.
		if (!ConnectUtil.isNetworkAvailable(this)) {
			toast("世界最遥远的距离就是没有网络，请检查！");
			return;
		}

		showCustomDialog();
		// Only local attachments without a response are queued. Files that already have a response
		// from an earlier upload are not sent again.
		if (!groupLinearLayout.getUploadInoList().isEmpty()) {
			L.e("upload() - mUploadInfoList.size(): "+groupLinearLayout.getUploadInoList().size());
			ArrayList<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
			for (int i = 0; i < groupLinearLayout.getUploadInoList().size(); i++) {
				AttachmentInfo info = groupLinearLayout.getUploadInoList().get(i);
				// 找出需要上传的文件列表
				if(info.isLocalFile()){
					if (TextUtils.isEmpty(info.getResponse())) {
						Log.e("test", "i: "+i);
						list.add(info);
					}
				}
			}
			if (list.size() != 0) {// 有待上传的附件时,上传完成后在onComplete中保存申请单,否则直接保存
				// onComplete closes the upload dialog, and saveApplyData then opens its own.
				// onError closes the dialog without saving, so the user can tap submit again.
				UploadService.addUploadCompleteListener(new UploadCompleteListener() {
					@Override
					public void onComplete(ArrayList<AttachmentInfo> uploadAttachmentResultList) {
						dismissCustomDialog();
						saveApplyData(SAVE_APPLY_DATA);
					}

					@Override
					public void onTotalProgress(int progress, AttachmentInfo info) {
						// Builds the list one response at a time: "" becomes "r1", then "r1,r2".
						if (!TextUtils.isEmpty(fileids)) {
							fileids = fileids + ",";
						}
						fileids = fileids + info.getResponse();
					}

					@Override
					public void onError(AttachmentInfo errorInfo) {
						dismissCustomDialog();
						toast(R.string.upload_attachment_fail);
					}
				});
				// The pending list travels as a Serializable extra. The listener registered above
				// receives UploadService's callbacks.
				Intent intent = new Intent(this, UploadService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("attachmentList", list);
				startService(intent);
			} else {
				saveApplyData(SAVE_APPLY_DATA);
			}
		}else{// 没有附件，直接保存
			saveApplyData(SAVE_APPLY_DATA);
		}
	}
	
	@Override
     protected void onDestroy() {
         super.onDestroy();
         // UploadService is stopped when this screen is destroyed, whether or not an upload is
         // still running.
         Intent intent = new Intent(this, UploadService.class);
         stopService(intent);
     }
	
	/**
	 * 设置审批人时view
	 * 
	 * @return
	 */
	private View getApproverPeopleView() {
		View contentView = View.inflate(this, R.layout.common_apply_approver_people,
				null);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
		RelativeLayout rlApprovePeople = (RelativeLayout)contentView.findViewById(R.id.rl_approve_people);
		
		tvName.setText(getResources().getString(R.string.approver_people));
		int width = UIHelper.getWidth(this);
		// The grid takes two thirds of the screen width, for example 720 px on a 1080 px screen,
		// and is centred.
		width = width *2/3;
		LinearLayout.LayoutParams paramsGV = new  LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		paramsGV.gravity= Gravity.CENTER;
		GridView gvApproverPeople = contentView.findViewById(R.id.gv_approver_people);
		gvApproverPeople.setLayoutParams(paramsGV);
		approverAdapter = new DeptAndPeopleAdapter(this, approverDp);
		gvApproverPeople.setAdapter(approverAdapter);
		
		rlApprovePeople.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				groupLinearLayout.clearAllFocus();
				// 选择审批人
				SelectData.setApply(approverDp, SelectType.SP);
				startPeopleChooseActivity("false",approverPeopleFlag);
			}
		});
		// Gives the approver row a pressed-state darkening through BaseActivity.
		setTouchDarkEffect(new View[]{rlApprovePeople});
		return contentView;
	}
	
	/**
	 * 到期时间view
	 * @param status
	 * @return
	 */
	private View getExpirationTimeView(String status){
		View contentView = View.inflate(this, R.layout.common_apply_expiration_time,
				null);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
		contentView.setLayoutParams(params);
		TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
		// Storing this EditText in the field makes the expiration checks and the save request
		// include the time.
		viewValue = (EditText) contentView.findViewById(R.id.et_value);
		TextView tvStatus = (TextView) contentView.findViewById(R.id.tv_status);
		Button btnGetData = (Button) contentView.findViewById(R.id.btn_get_data);
		
		String[] timeInterval = getResources().getStringArray(R.array.time_interval);
		// The row starts with the first interval entry, so a template with a time limit never
		// submits an empty value unless the user clears it.
		viewValue.setText(timeInterval[0]);
		viewValue.setClickable(true);
		// Input type 0 keeps the soft keyboard from opening, so the value changes only through the
		// dialog or SelectTime.
		viewValue.setInputType(0);
		
		final List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		
		for(String str:timeInterval){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", str);
			listMap.add(map);
		}
		
		viewValue.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens on finger-up. Returning false lets the EditText still handle
				// the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SingleChoiceDialog radioDialog = new SingleChoiceDialog(NewApplyActivity.this, new OnCustomDialogListener() {
						@Override
						public void back(Map<String, Object> map) {
							viewValue.setText(StringUtils.getString(map.get("name")));
						}
					}, listMap);
					radioDialog.show();
				}
				return false;
			}
		});
		
		btnGetData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button offers an exact time through SelectTime, while tapping the field
				// offers the interval list.
				choiceTime();
			}
		});
		
		tvName.setText(getResources().getString(R.string.expiration_time));
		tvStatus.setText(status);
		return contentView;
	}
	
	/**
	 * 选择时间
	 */
	public void choiceTime(){
		groupLinearLayout.clearAllFocus();
		Intent intent = new Intent(this, SelectTime.class);
		// Asks SelectTime for a single time. The result comes back under expirationTimeFlag.
		intent.putExtra("isSelectTwoTime",false );
		startActivityForResult(intent, expirationTimeFlag);
	}

	/**
	 * 绑定事件监听器
	 */
	@SuppressWarnings("deprecation")
	private void initListener() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh runs the whole load again. The button sits inside the fail layout, which
		// initData hides first.
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}

	/**
	 * 初始页面视图
	 */
	private void initView() {
		// Looks up the fixed views from activity_new_apply. Everything else on the screen is built
		// in code in createInterface.
		ivBack = (ImageView) findViewById(R.id.iv_back);

		ivTitle = (ImageView) findViewById(R.id.iv_title);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_new_apply);

		llContent = (LinearLayout) findViewById(R.id.ll_content);
		svContent = (ScrollView)findViewById(R.id.sv_content);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
	}
}
