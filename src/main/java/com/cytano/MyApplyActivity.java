/*
 * Shows the details of one approval instance and lets its applicant withdraw it while it is still
 * pending. onCreate reads the instance from the intent extras. initData then shows the progress
 * dialog, and loadApplyFieldData fetches the instance on a worker thread and hands the parsed map
 * to handler, which builds the screen through createInterface. createInterface stacks a flow-map
 * strip, the approver area, the form fields, an attachment list, a detail table and, when allowed,
 * a withdraw button into llContent. Withdrawing and attachment downloads also run on worker
 * threads and report back through handler or runOnUiThread, with mTargetPath carrying the chosen
 * attachment's path from the tap to the download.
 */
package com.cytano;

import adapter.AttachmentShowAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import beans.RequestParameter;
import beans.WorkToDoRespondItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import utils.ConnectUtil;
import utils.Constant;
import utils.JsonUtils;
import utils.OperateFile;
import utils.StringUtils;
import utils.ToastUtils;
import utils.UIHelper;
import utils.file.AttachmentInfo;

import view.ApplyInfoShowLinearLayout;
import view.ApproverOperationLinearLayout;
import view.DetailRawLinearLayout;
import view.ListViewForScrollView;
import view.ReminderPopupWindow;
import view.StepsView;

/**
 * 我的申请，我审批的,我关注的 的相关申请信息的显示
 * 
 */
@SuppressLint("HandlerLeak")
public class MyApplyActivity extends BaseActivity {
	private ImageView ivBack;
	private ImageView ivTitle;
	private LinearLayout llContent;
	private Button btnRefresh;
	private LinearLayout loadFaillayout;
	private MyApplication appContext;
	private WorkToDoRespondItem mWorkToDoRespondItem;
	/**
	 * Value of the "apply" extra; it picks the title image in initView and, with the instance
	 * status, decides whether createInterface adds the withdraw button.
	 */
	private int applyFlag;
	/**
	 * Copied from the passed item's id and sent as "instanceId" in both the load request and the
	 * withdraw request.
	 */
	private int instanceId;
	/**
	 * Created on the first tap on a flow step and then reused for every later tap.
	 */
	private ReminderPopupWindow reminderPopupWindow;
	/**
	 * Set on the UI thread when an attachment is tapped and read again by DownLoadRunnable on its
	 * worker thread, both to write the file and to open it.
	 */
	private String mTargetPath;
	/**
	 * These codes travel in Message.arg1 and pick the branch in handler that interprets the reply.
	 */
	public static final int GET_APPLY_FIELD = 1004;
	public static final int OPERATE_MY_APPLY = 1005;
	/**
	 * The order matters: applyFlag must be set before initView chooses the title, and the views
	 * must be found before InitListener and initData use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apply);
		mWorkToDoRespondItem = (WorkToDoRespondItem) getIntent().getExtras()
				.getSerializable("WorkToDoRespondItem");
		// The extra is cast to Integer and unboxed, so it must have been put as an Integer.
		applyFlag = (Integer) getIntent().getExtras()
				.getSerializable("apply");
		instanceId = mWorkToDoRespondItem.id;
		appContext = (MyApplication) getApplication();
		initView();
		InitListener();
		initData();
	}

	/**
	 * Runs at start, from the refresh button and after a successful withdraw; it hides the failure
	 * panel first so a retry starts from a clean state.
	 */
	private void initData() {
		// 拿到各种申请的字段 进行操作
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		loadApplyFieldData(GET_APPLY_FIELD);
	}

	/**
	 * Refresh simply reruns initData; back closes the screen without further work.
	 */
	private void InitListener() {
		// 从新加载那些数据 
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			/** 按钮的点击事件 */
			public void onClick(View v) {
				initData();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			/** 按钮的点击事件 */
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		// Any flag other than the two named cases shows the same title as MY_APPLY.
		switch (applyFlag) {
		case Constant.MY_APPLY:
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_my_apply);
			break;
		case Constant.HAS_CHECK_APPLY:
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_check_apply);
			break;
		case Constant.MY_ATTENTION_APPLY_FLAG:
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_my_attention);
			break;
		default:
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_my_apply);
			break;
		}
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
	}
	/**
	 * Runs the network call off the UI thread; the result, or null if it failed, goes back as
	 * msg.obj with the action code in arg1 so handler knows how to read it.
	 */
	private void loadApplyFieldData(final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				HashMap<String, Object> paramMap = null;
				paramMap = new HashMap<String, Object>();
				paramMap.put("instanceId", instanceId);
				RequestParameter<Map<String, Object>> requestParameter = new RequestParameter<Map<String, Object>>(
						paramMap);
				String paramStr = requestParameter.toString();
				String result = null;
				// If getMyApply throws, result stays null and is still parsed and posted, so the
				// UI side always gets a message and can close the dialog.
				try {
					result = appContext.getMyApply(paramStr);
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
	//取消申请
	private void cancelApply(final int action) {
		// The dialog is shown on the UI thread before the request starts; the OPERATE_MY_APPLY
		// branch of handler closes it.
		showCustomDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				HashMap<String, Object> paramMap = null;
				paramMap = new HashMap<String, Object>();
				paramMap.put("instanceId", instanceId);
				// Besides the instance id, the withdraw request carries the current user's
				// company, real name and department from the inherited user field.
				paramMap.put("companyId", user.CompanyId);
				paramMap.put("employeeName",user.RealName);
				paramMap.put("dept_name",user.DepartmentName);
				RequestParameter<Map<String, Object>> requestParameter = new RequestParameter<Map<String, Object>>(
						paramMap);
				String paramStr = requestParameter.toString();
				String result = null;
				try {
					result = appContext.getCancleApply(paramStr);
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
	 * Built while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the main thread, where views may be touched.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			switch (msg.arg1) {
			case GET_APPLY_FIELD:
				if (mapResult == null) {
					/** 显示刷新的按钮 */
					loadFaillayout.setVisibility(View.VISIBLE);
				} else {
					try {
						String ret = StringUtils.getString(mapResult.get("ret"));
						// Success is tested on the text form of "ret", so a numeric zero that was
						// parsed as a double ("0.0") counts as success; anything else shows the
						// server's "msg".
						if (ret.equals("0.0")) {
							createInterface(mapResult);
						} else {
							// 现实 失败 错误
							/** 显示刷新的按钮 */
							loadFaillayout.setVisibility(View.VISIBLE);
							String msgNet = StringUtils.getString(mapResult.get("msg"));
							UIHelper.ToastMessage(MyApplyActivity.this, msgNet);
						}
					} catch (Exception e) {
						e.printStackTrace();
						/** 显示刷新的按钮 */
						loadFaillayout.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(MyApplyActivity.this,
								getString(R.string.fail_net));
					}

				}
				// Reached on every outcome of the load branch, so the dialog opened by initData is
				// always closed.
				dismissCustomDialog();
				break;
			case OPERATE_MY_APPLY:
				// Closed first here, because on success initData opens a new dialog for the
				// reload.
				dismissCustomDialog();
				if (mapResult == null) {
					UIHelper.ToastMessage(MyApplyActivity.this, R.string.net_error);
				} else {
					try {
						String ret = StringUtils.getString(mapResult.get("ret"));
						String msgNet = StringUtils.getString(mapResult.get("msg"));
						if (ret.equals("0.0")) {
							UIHelper.ToastMessage(MyApplyActivity.this, msgNet);
							// Posts an empty payload under the "NEAD_REFRESH_MAINDATA" tag so
							// subscribers can refresh, then reloads this screen to show the new
							// status.
							EventBus.getDefault().post("","NEAD_REFRESH_MAINDATA");
							initData();
						} else {
							UIHelper.ToastMessage(MyApplyActivity.this, msgNet);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.ToastMessage(MyApplyActivity.this,
								getString(R.string.fail_net));
					}

				}
				break;
			}
		}
	};
	// 动态加载进来
	@SuppressWarnings("unchecked")
	private void createInterface(Map<String, Object> mapResult) {
		// A reload rebuilds everything, so old children are removed first to avoid showing the
		// content twice.
		if (llContent.getChildCount() > 0) {
			llContent.removeAllViews();
		}
		Map<String, Object> mapData = (Map<String, Object>) mapResult
				.get("data");
		// 流程信息 标题+scrollview+StepView
		List<Map<String, Object>> listWorkStepInfo = (List<Map<String, Object>>) mapData
				.get("workStepInfo");
		// 字段 1
		Map<String, Object> mapInstance = (Map<String, Object>) mapData
				.get("instance");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		/**
		 * 流程Map
		 */
		LinearLayout llDetail = new LinearLayout(this);
		llDetail.setBackgroundResource(R.drawable.lj_bg_content);
		llDetail.setPadding(UIHelper.dp2px(this, 3),
				UIHelper.dp2px(this, 10), UIHelper.dp2px(this, 3),
				UIHelper.dp2px(this, 10));
		llDetail.setOrientation(LinearLayout.VERTICAL);
		llDetail.setLayoutParams(params);
		// listWorkStepInfo may be null here; getFlowMapView then returns only the inflated layout
		// without steps.
		llDetail.addView(getFlowMapView(listWorkStepInfo));
		// 动态 加进审批操作区域
		ApproverOperationLinearLayout approverOperationLinearLayout = new ApproverOperationLinearLayout(
				MyApplyActivity.this);
		approverOperationLinearLayout.setOrientation(LinearLayout.VERTICAL);
		approverOperationLinearLayout.setLayoutParams(params);
		approverOperationLinearLayout.addGroup(listWorkStepInfo);
		approverOperationLinearLayout
				.setBackgroundResource(R.drawable.lj_bg_form);
		llDetail.addView(approverOperationLinearLayout);
		// 字段 2
		List<Map<String, Object>> listFormField = (List<Map<String, Object>>) mapData
				.get("listForm_field");
		// Both added rows share this element map with an empty name, so the attachment search
		// below never matches them.
		Map<String, Object> mapEmelent = new HashMap<String, Object>();
		mapEmelent.put("name", "");
		String departName = StringUtils.getString(mapData.get("deptName"));
		Map<String, Object> mapDeptName = new HashMap<String, Object>();
		mapDeptName.put("element", mapEmelent);
		mapDeptName.put("unit", "");
		mapDeptName.put("dataValue", departName);
		mapDeptName.put("name", "申请人部门");
		// Inserting at index 0 twice leaves the applicant row first and the department row second;
		// the list from the reply is changed in place.
		listFormField.add(0, mapDeptName);
		String applyPeopleName = StringUtils.getString(mapData
				.get("employeeName"));
		Map<String, Object> mapApplyPeople = new HashMap<String, Object>();
		mapApplyPeople.put("element", mapEmelent);
		mapApplyPeople.put("unit", "");
		mapApplyPeople.put("dataValue", applyPeopleName);
		mapApplyPeople.put("name", "申请人");
		listFormField.add(0, mapApplyPeople);
		ApplyInfoShowLinearLayout applyDetailShowLinearLayout = new ApplyInfoShowLinearLayout(
				MyApplyActivity.this);
		LinearLayout.LayoutParams paramApplyDetail = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramApplyDetail.setMargins(UIHelper.dp2px(this, 5), UIHelper.dp2px(
				this, 10), UIHelper.dp2px(this, 5), 0);
		applyDetailShowLinearLayout.setLayoutParams(paramApplyDetail);
		applyDetailShowLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// The instance status is parsed once and used both by the form display and by the
		// withdraw-button check further down.
		int status = Integer.parseInt(StringUtils.getInt(StringUtils
				.getString(mapInstance.get("status"))));
		applyDetailShowLinearLayout.addGroup(listFormField, status);
		llDetail.addView(applyDetailShowLinearLayout);
		llContent.addView(llDetail);
		// 判断有无 附件列表
		int listFormFieldSize = listFormField.size();
		// Looks for a field whose element name is "附件"; its dataValue is a JSON list of files,
		// each with a "name" and an "id".
		for (int i = 0; i < listFormFieldSize; i++) {
			Map<String, Object> map = listFormField.get(i);
			Map<String, Object> mapElement = (Map<String, Object>) map
					.get("element");
			String nameType = StringUtils
					.getString(mapElement.get("name"));
			if (nameType.equals("附件")) {
				List<Map<String, Object>> listAccessory = JsonUtils
						.getListMaps(StringUtils.getString(map
								.get("dataValue")));
				int listAccessorySize = listAccessory.size();
				if (listAccessorySize > 0) {
					// 有附件进行展示
					ArrayList<AttachmentInfo> listAttachment = new ArrayList<AttachmentInfo>();
					for (int j = 0; j < listAccessorySize; j++) {
						Map<String, Object> mapAccessory = listAccessory.get(j);
						String fileName = StringUtils.getString(mapAccessory
								.get("name"));
						String id = StringUtils.getString(mapAccessory.get("id"));
						AttachmentInfo attachmentInfo = new AttachmentInfo();
						attachmentInfo.setFileName(fileName);
						attachmentInfo.setId(id);
						listAttachment.add(attachmentInfo);
					}
					llContent.addView(getAccessoryView(listAttachment));
					// Only the first attachment field with at least one file is shown; a matching
					// field with an empty list lets the search go on.
					break;
				}
			}
		}

		// 字段 3表格
		List<Map<String, Object>> listDetail = (List<Map<String, Object>>) mapData
				.get("listDetail");
		// "list" holds the table column by column, each inner list being one column's cells; the
		// loops below turn it into rows.
		List<List<Map<String, Object>>> list = (List<List<Map<String, Object>>>) mapData
				.get("list");
		int listSize = list.size();
		if (listSize > 0) {
			List<List<Map<String, Object>>> listDetails = new ArrayList<List<Map<String, Object>>>();
			// The row count comes from the first column. For example, [[a1,a2],[b1,b2]] gives two
			// rows, [a1,b1] and [a2,b2].
			int listMapSize = list.get(0).size();// 行
			for (int i = 0; i < listMapSize; i++) {
				List<Map<String, Object>> listMapRow = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < listSize; j++) {
					List<Map<String, Object>> listMapColumn = list.get(j);
					listMapRow.add(listMapColumn.get(i));
				}
				listDetails.add(listMapRow);
			}
			llContent.addView(getDetailsView(listDetails, listDetail,
					listMapSize));
		}
		// The withdraw button appears only for the applicant's own application while its status is
		// 0.
		if (applyFlag == Constant.MY_APPLY && status == 0) {
			// 如果是审批状态为0的不是我审批的审批 则有个撤回按钮 ,否则没有
			llContent.addView(getCancelApplyView());
		}
		// Runs after every view has been added, so the font change reaches all of the content
		// built above.
		MyApplication.changFonts(llContent, this);
	}
	// 撤销我的申请
	private View getCancelApplyView() {
		View contentView = View.inflate(this,
				R.layout.common_btn_apply_cancel, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0,
				UIHelper.dp2px(this, 10));
		contentView.setLayoutParams(params);
		Button btnCancelApply = (Button) contentView
				.findViewById(R.id.btn_cancel);
		btnCancelApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the same instance id as the load and reports through the OPERATE_MY_APPLY
				// branch of handler.
				cancelApply(OPERATE_MY_APPLY);
			}
		});
		return contentView;
	}

	/**
	 * listDetails must hold at least listMapSize rows, as built by createInterface; the title row
	 * and data rows all go into one DetailRawLinearLayout.
	 */
	private View getDetailsView(List<List<Map<String, Object>>> listDetails,
			List<Map<String, Object>> listDetailsTitle, int listMapSize) {
		View contentView = View.inflate(this, R.layout.common_apply_detail_show,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
		contentView.setLayoutParams(params);
		LinearLayout llDetails = (LinearLayout) contentView
				.findViewById(R.id.ll_details);
		DetailRawLinearLayout detailLinearLayout = new DetailRawLinearLayout(
				MyApplyActivity.this);
		detailLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// The header row gets index 1 and data rows get i + 2, so the first data row is numbered
		// 2; the header passes 0 as the second flag and data rows pass 1.
		detailLinearLayout
				.addGroup(listDetailsTitle, 1, 0, 0);
		for (int i = 0; i < listMapSize; i++) {
			List<Map<String, Object>> listMapRow = listDetails.get(i);
			detailLinearLayout.addGroup(listMapRow, i + 2,
					1, 0);
		}
		detailLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
		detailLinearLayout.setLayoutParams(params);
		llDetails.addView(detailLinearLayout);
		return contentView;
	}

	/**
	 * With a null list the inflated layout is returned as is, with no layout params, steps or
	 * click handling.
	 */
	private View getFlowMapView(final List<Map<String, Object>> listmap) {
		View contentView = View.inflate(this, R.layout.common_apply_flow_map,
				null);
		if (listmap != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, UIHelper.dp2px(this, 20), 0, 0);
			contentView.setLayoutParams(params);
			final HorizontalScrollView hsFlowMap = (HorizontalScrollView) contentView
					.findViewById(R.id.hs_flow_map);
			StepsView stepsviewFlowMap = (StepsView) contentView
					.findViewById(R.id.stepsview_flow_map);
			int listMapSize = listmap.size();
			stepsviewFlowMap.setTextTitleColor(getResources().getColor(
					R.color.title_color));
			stepsviewFlowMap.setTextValueColor(getResources().getColor(
					R.color.title_color));
			for (int i = 0; i < listMapSize; i++) {
				Map<String, Object> map = listmap.get(i);
				// Each step's status is read as an integer string and its createTime is formatted
				// as "yyyy-MM-dd HH:mm" for the step label.
				String statusStr = StringUtils.getInt(StringUtils
						.getString(map.get("status")));
				String createTime = UIHelper.getDate(StringUtils
						.getString(map.get("createTime")), "yyyy-MM-dd HH:mm");
				int status = Integer.parseInt(statusStr);
				String statusStrParam = null;
				// Statuses 0 to 3 map to waiting, rejected, passed and terminated; any other value
				// leaves the label null when the step is added.
				switch (status) {
				case 0:
					statusStrParam = getResources().getString(R.string.waiting);
					break;
				case 1:
					statusStrParam = getResources().getString(
							R.string.already_reject);
					break;
				case 2:
					statusStrParam = getResources().getString(
							R.string.already_passed);
					break;
				case 3:
					statusStrParam = getResources().getString(
							R.string.already_terminated);
					break;
				}
				stepsviewFlowMap.addStep(statusStrParam, createTime);
			}
			stepsviewFlowMap
					.setOnClickedListener(new StepsView.OnClickStepsView() {
						public void onClickStepsNumber(View v, int position,
								int bottomX, int bottomY, int clickX,
								int clickY) {
							// 如果未退出则出现气泡
							if (!MyApplyActivity.this.isFinishing()) {
								// The popup is 120dp wide, and half of that width is used to
								// centre it and to test both screen edges.
								if (reminderPopupWindow == null) {
									reminderPopupWindow = new ReminderPopupWindow(
											MyApplyActivity.this, UIHelper.dp2px(
													MyApplyActivity.this, 120));
								}
								int reminderPopupWindowHalfWidth = reminderPopupWindow
										.getWidth() / 2;
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								int vX = location[0];
								int vY = location[1];
								// 气泡超出屏幕边缘时滚动流程图
								if (bottomX + vX - reminderPopupWindowHalfWidth < 0) {
									hsFlowMap.scrollBy(
											-reminderPopupWindowHalfWidth, 0);
									v.getLocationOnScreen(location);
									vX = location[0];
									vY = location[1];
								} else if (UIHelper.getWidth(MyApplyActivity.this)
										- (bottomX + vX) < reminderPopupWindowHalfWidth) {
									hsFlowMap.scrollBy(
											reminderPopupWindowHalfWidth, 0);
									v.getLocationOnScreen(location);
									vX = location[0];
									vY = location[1];
								}
								// The popup shows two lines taken from the tapped step: its
								// examineType and its employeeName.
								List<String> listStr = new ArrayList<String>();
								Map<String, Object> map = listmap
										.get(position);
								listStr.add(StringUtils.getString(map
										.get("examineType")));
								listStr.add(StringUtils.getString(map
										.get("employeeName")));
								reminderPopupWindow.setViews(listStr);
								// The popup is centred horizontally on the tapped step, with its
								// top at the step icon's bottom on screen.
								reminderPopupWindow.showAtLocation(v,
										Gravity.LEFT | Gravity.TOP, bottomX
												+ vX - reminderPopupWindowHalfWidth,
										bottomY + vY);
							}

						}
					});
		}
		return contentView;
	}
	// 附件显示
	private View getAccessoryView(final ArrayList<AttachmentInfo> listAccessory) {
		View contentView = View.inflate(this,
				R.layout.common_apply_accessory_show, null);
		if (listAccessory != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
			contentView.setLayoutParams(params);
			ListViewForScrollView lvsvAccessory = (ListViewForScrollView) contentView
					.findViewById(R.id.lvsv_accessory);
			// Click handling: an attachment already on disk opens at once, and a missing one is
			// downloaded first.
			lvsvAccessory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The local path is the upload directory plus the server-given file name, so a
					// name containing path parts could point elsewhere; the check below covers
					// that.
					mTargetPath = Constant.UPLOAD_DIR
							+ listAccessory.get(position).getFileName();
					if (!isInsideUploadDir(mTargetPath)) {
						ToastUtils.showToast(MyApplyActivity.this, "下载失败，请重试");
						return;
					}
					File file = new File(mTargetPath);
					// A file already at the path is opened directly, so an attachment is
					// downloaded only once.
					if (file.exists()) {
						OperateFile.openFile(file, MyApplyActivity.this);
					} else {
						// The dialog opened here is closed by DownLoadRunnable through
						// runOnUiThread.
						showCustomDialog();
						new Thread(new DownLoadRunnable(listAccessory
								.get(position))) {
						}.start();
					}
				}
			});
			AttachmentShowAdapter adapterAccessory = new AttachmentShowAdapter(
					MyApplyActivity.this, listAccessory);
			lvsvAccessory.setAdapter(adapterAccessory);
		}
		return contentView;
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links, and the base gets a trailing
	 * separator. For example, base /d/up/ accepts /d/up/a.pdf but rejects /d/upX/a.pdf and
	 * /d/up/../a.pdf; if canonicalising fails the answer is false.
	 */
	private boolean isInsideUploadDir(String path) {
		try {
			String basePath = new File(Constant.UPLOAD_DIR).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This runs on a worker thread. The null-stream (no connection or a refused reply) and
	 * failed-write outcomes post back to the UI thread to close the dialog.
	 */
	private class DownLoadRunnable implements Runnable {
		/**
		 * The attachment whose id forms the download request.
		 */
		private AttachmentInfo info;

		public DownLoadRunnable(AttachmentInfo info) {
			this.info = info;
		}

		/**
		 * Fetches the file by its id, writes it to mTargetPath and opens it on the UI thread; the
		 * stream is closed in finally whichever way the method ends.
		 */
		public void run() {
			InputStream is = null;
			try {
				is = ConnectUtil
						.getInputStream(
								"http://www.appserver.example/files.do?method=download&fileId="
										+ info.getId(), null, 1);
				if (is == null) {
					runOnUiThread(new Runnable() {

						public void run() {
							dismissCustomDialog();
							ToastUtils.showToast(MyApplyActivity.this, "下载失败，请重试");
						}
					});
					return;
				}
				// The target comes from mTargetPath when the download runs, not from info, so it
				// is the path set by the most recent tap.
				File file = new File(mTargetPath);
				boolean isSucceed = ConnectUtil.DownloadFile(is, file);
				if (isSucceed) {
					runOnUiThread(new Runnable() {

						public void run() {
							dismissCustomDialog();
							OperateFile.openFile(new File(mTargetPath),
									MyApplyActivity.this);
						}
					});
				} else {
					// A file cut off part way is not kept, or the next tap would open it.
					file.delete();
					runOnUiThread(new Runnable() {

						public void run() {
							dismissCustomDialog();
							ToastUtils.showToast(MyApplyActivity.this, "下载失败，请重试");
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the stream can fail on its own; that error is only printed.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
