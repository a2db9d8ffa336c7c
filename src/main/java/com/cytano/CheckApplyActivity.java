/*
 * Shows one pending approval request and lets the current approver pass or reject it. A background
 * thread fetches the request detail, and the handler on the main thread either builds the screen
 * from the parsed map or shows the failure layout. The built screen has the applicant fields, the
 * approval steps, the approver list, any attachments, a detail table and a button to related
 * records. When the server allows it, an opinion box and pass/reject buttons are added; they
 * submit on a second thread and, on success, post a refresh event and close the screen. Tapping an
 * attachment opens a saved copy if one exists, otherwise downloads it first.
 */
package com.cytano;

import adapter.AttachmentShowAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import utils.GetWorkFlowType;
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
 * Every network result comes back through the one handler, with msg.arg1 holding the action code
 * and msg.obj holding the parsed response map or null.
 */
@SuppressLint("HandlerLeak")
public class CheckApplyActivity extends BaseActivity {

	/**
	 * 获取审批申请内容
	 */
	public static final int GET_APPLY_FIELD = 1004;

	/**
	 * 提交审批数据
	 */
	public static final int OPERATE_CHECK_APPLY = 1005;

	/**
	 * callback
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so every view change for both requests happens here and not in
		// the worker threads.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null means there was no usable response, and each branch below treats it as a
			// network failure.
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			// arg1 is the action code the worker was given, so one handler can serve both the load
			// and the submit request.
			switch (msg.arg1) {
				case GET_APPLY_FIELD:
					if (mapResult == null) {
						loadFaillayout.setVisibility(View.VISIBLE);
					} else {
						try {
							// Success is signalled only when "ret" reads as the string "0.0"; any
							// other value shows the server's "msg" text.
							if (StringUtils.getString(mapResult.get("ret")).equals("0.0")) {
								createInterface(mapResult);
							} else {
								loadFaillayout.setVisibility(View.VISIBLE);
								String msgNet = StringUtils.getString(mapResult.get("msg"));
								UIHelper.ToastMessage(CheckApplyActivity.this, msgNet);
							}
						} catch (Exception e) {
							// Errors while building the screen from a malformed response end on
							// the failure layout, which has a refresh button, instead of ending
							// the activity.
							e.printStackTrace();
							loadFaillayout.setVisibility(View.VISIBLE);
						}
					}
					// Runs on every path of this case, so the loading dialog shown by initData
					// always closes.
					dismissCustomDialog();
					break;
				case OPERATE_CHECK_APPLY:
					// Closed before the result is checked, so the dialog shown by
					// submitApproveData goes away on success, on failure and on error alike.
					dismissCustomDialog();
					if (mapResult == null) {
						UIHelper.ToastMessage(CheckApplyActivity.this, R.string.net_error);
					} else {
						try {
							if ((StringUtils.getString(mapResult.get("ret"))).equals("0.0")) {
								// The tagged event lets subscribers to "NEAD_REFRESH_MAINDATA"
								// reload their lists before this screen finishes.
								EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
								finish();
							} else {
								String msgNet = StringUtils.getString(mapResult.get("msg"));
								UIHelper.ToastMessage(CheckApplyActivity.this, msgNet);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.ToastMessage(CheckApplyActivity.this, getResources().getString(R.string.fail_net));
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 返回
	 */
	private ImageView ivBack;

	/**
	 * 标题上边内容
	 */
	private ImageView ivTitle;

	/**
	 * 整个界面的内容所在
	 */
	private LinearLayout llContent;

	/**
	 * 刷新
	 */
	private Button btnRefresh;

	/**
	 * 获取失败的View所在
	 */
	private LinearLayout loadFaillayout;

	/**
	 * Used by the worker threads to make the load and submit requests.
	 */
	private MyApplication appContext;

	/**
	 * taskId
	 */
	private int taskId;

	/**
	 * instanceId
	 */
	private int instanceId;

	/**
	 * 申请类型
	 */
	private String type;

	/**
	 * t
	 */
	private int t;

	/**
	 * end
	 */
	private int end;

	/**
	 * category
	 */
	private int category;

	/**
	 * 提醒框
	 */
	private ReminderPopupWindow reminderPopupWindow;

	/**
	 * 审核意见
	 */
	private EditText etCheckOpinion;

	/**
	 * 提交 此申请数据所需用到的数据
	 */
	private WorkToDoRespondItem mWorkToDoRespondItem;

	/**
	 * 往来申请记录所需的流程类型
	 */
	private String workflowType;

	/**
	 * 附件本地保存路径
	 */
	private String mTargetPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a WorkToDoRespondItem under this key; its ids are copied
		// into fields so both requests can send them.
		mWorkToDoRespondItem = (WorkToDoRespondItem) getIntent().getExtras().getSerializable("WorkToDoRespondItem");
		taskId = mWorkToDoRespondItem.taskId;
		instanceId = mWorkToDoRespondItem.id;
		type = mWorkToDoRespondItem.noteType;
		t = mWorkToDoRespondItem.t;
		end = mWorkToDoRespondItem.end;
		category = mWorkToDoRespondItem.category;

		setContentView(R.layout.activity_my_apply);
		// When the shared workflow type map has not been loaded yet, a fetch for it is started
		// here.
		if (MyApplication.listMap == null) {
			new GetWorkFlowType(this).getWorkflowType(false);
		}
		// Views must be found before listeners are attached to them, and initData is called last
		// because it shows the dialog and starts the request.
		appContext = (MyApplication) getApplication();
		// 获取实例化组件
		initView();
		InitListener();
		initData();
	}

	/**
	 * Also used by the refresh button, so it hides the failure layout first and repeats the same
	 * load request.
	 */
	private void initData() {
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		loadCheckApplyData(GET_APPLY_FIELD);
	}

	/**
	 * 组件监听事件
	 */
	private void InitListener() {
		// 返回
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 刷新
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});

	}

	/**
	 * 获取实例化组件
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_check_apply);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
	}

	/**
	 * 获取审批申请数据
	 * 
	 * @param action
	 */
	private void loadCheckApplyData(final int action) {
		// The request blocks, so it runs off the main thread; the result reaches the UI only
		// through the handler.
		new Thread() {

			public void run() {
				Message msg = new Message();
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("employeeId", user.UserId);
				map2.put("taskId", taskId);
				map2.put("end", end);
				// The load request sends the application type under "nodeType", while the submit
				// request sends it under "type".
				map2.put("nodeType", type);
				map2.put("t", t);
				map2.put("instanceId", instanceId);
				map2.put("category", category);
				String paramStr = new RequestParameter<Map<String, Object>>(map2).toString();
				String result = null;
				try {
					// When this call throws, result stays null and is parsed as it is, and the
					// handler then decides what a null map means.
					result = appContext.getCheckApply(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				msg.arg1 = action;
				handler.sendMessage(msg);
			};

		}.start();
	}

	/**
	 * 提交审批数据
	 * 
	 * @param action
	 * @param result
	 */
	private void submitApproveData(final int action, final String result) {
		// The dialog opens on the main thread before the worker starts; the handler closes it when
		// the reply arrives.
		showCustomDialog();
		new Thread() {

			public void run() {
				Message msg = new Message();
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("employeeId", user.UserId);
				map2.put("companyId", user.CompanyId);
				map2.put("dept_name", user.DepartmentName);
				map2.put("employeeName", user.UserName);
				map2.put("taskId", taskId);
				map2.put("end", end);
				map2.put("type", type);
				map2.put("t", t);
				map2.put("instanceId", instanceId);
				map2.put("category", category);
				// The opinion is read on the worker thread from the box that getCheckOpinionView
				// created.
				map2.put("idea", etCheckOpinion.getText().toString());// 审核意见
				// This still refers to the method's parameter, which holds the clicked button's
				// label, because the local result below is declared only after this line.
				map2.put("result", result);// 审核结果
				String paramStr = new RequestParameter<Map<String, Object>>(map2).toString();
				String result = null;
				try {
					result = appContext.submitApprove(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				msg.arg1 = action;
				handler.sendMessage(msg);
			};

		}.start();
	}

	/**
	 * 开始设置详情内容信息
	 */
	@SuppressWarnings("unchecked")
	private void createInterface(Map<String, Object> mapResult) {
		// The response's "data" object holds every section that is built below.
		Map<String, Object> mapData = (Map<String, Object>) mapResult.get("data");
		// Kept in a field because the related-records button passes it on later when tapped.
		workflowType = StringUtils.getString(mapData.get("workflowType"));

		List<Map<String, Object>> listWorkStepInfo = (List<Map<String, Object>>) mapData.get("workStepInfo");// 审批流程返回数据
		Map<String, Object> mapInstance = (Map<String, Object>) mapData.get("instance");// 从此数据中获取“申请状态”
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		// 每个block的内容放进去
		LinearLayout llDetail = new LinearLayout(this);
		llDetail.setBackgroundResource(R.drawable.lj_bg_content);
		llDetail.setPadding(UIHelper.dp2px(this, 3), UIHelper.dp2px(this, 5), UIHelper.dp2px(this, 3),
			UIHelper.dp2px(this, 10));
		llDetail.setOrientation(LinearLayout.VERTICAL);
		llDetail.setLayoutParams(params);

		// listForm_field
		List<Map<String, Object>> listFormField = (List<Map<String, Object>>) mapData.get("listForm_field");

		// Both added rows share this element, and its empty name keeps them from matching the
		// attachment check further down.
		Map<String, Object> mapEmelent = new HashMap<String, Object>();
		mapEmelent.put("name", "");
		// 申请人部门(注意：这个参数有可能是空)
		String departName = StringUtils.getString(mapData.get("deptName"));
		Map<String, Object> mapDeptName = new HashMap<String, Object>();
		mapDeptName.put("element", mapEmelent);
		mapDeptName.put("unit", "");
		mapDeptName.put("dataValue", departName);
		mapDeptName.put("name", "申请人部门");
		// Each row is inserted at index 0, so after the second insert the order is applicant, then
		// department, then the server's own fields.
		listFormField.add(0, mapDeptName);
		// 申请人（注意：这个参数有可能是空）
		String applyPeopleName = StringUtils.getString(mapData.get("employeeName"));
		Map<String, Object> mapApplyPeople = new HashMap<String, Object>();
		mapApplyPeople.put("element", mapEmelent);
		mapApplyPeople.put("unit", "");
		mapApplyPeople.put("dataValue", applyPeopleName);
		mapApplyPeople.put("name", "申请人");
		listFormField.add(0, mapApplyPeople);

		// 添加 申请内容数据
		ApplyInfoShowLinearLayout applyDetailShowLinearLayout = new ApplyInfoShowLinearLayout(this);
		LinearLayout.LayoutParams paramApplyDetail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		paramApplyDetail.setMargins(UIHelper.dp2px(this, 5), UIHelper.dp2px(this, 10), UIHelper.dp2px(this, 5), 0);
		applyDetailShowLinearLayout.setLayoutParams(paramApplyDetail);
		applyDetailShowLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// The instance status is turned into an integer string and parsed, then passed along with
		// the fields to the info view.
		int status = Integer.parseInt(StringUtils.getInt(StringUtils.getString(mapInstance.get("status"))));
		applyDetailShowLinearLayout.addGroup(listFormField, status);
		llDetail.addView(applyDetailShowLinearLayout);
		// llDetail is placed in llContent before the flow map and approver views are added to it;
		// since views are live, those still appear inside it.
		llContent.addView(llDetail);

		// 审批流程视图
		llDetail.addView(getFlowMapView(listWorkStepInfo));

		// 审批操作视图
		ApproverOperationLinearLayout approverOperationLinearLayout = new ApproverOperationLinearLayout(this);
		approverOperationLinearLayout.setOrientation(LinearLayout.VERTICAL);
		approverOperationLinearLayout.setLayoutParams(params);
		// The same step list feeds both the flow map and this approver view.
		approverOperationLinearLayout.addGroup(listWorkStepInfo);
		approverOperationLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
		llDetail.addView(approverOperationLinearLayout);

		int length = listFormField.size();
		for (int j = 0; j < length; j++) {
			Map<String, Object> map = listFormField.get(j);
			Map<String, Object> mapElement = (Map<String, Object>) map.get("element");
			String nameType = StringUtils.getString(mapElement.get("name"));
			// Only the first field whose element is named "附件" and has at least one item becomes
			// an attachment view; empty attachment fields are skipped and the search goes on.
			if (nameType.equals("附件")) {
				// The field's dataValue is itself a JSON array of attachment objects, each read
				// for its "name" and "id".
				List<Map<String, Object>> listAccessory = JsonUtils.getListMaps(StringUtils.getString(map.get("dataValue")));
				int listAccessorySize = listAccessory.size();
				if (listAccessorySize > 0) {
					ArrayList<AttachmentInfo> listAttachment = new ArrayList<AttachmentInfo>();
					for (int k = 0; k < listAccessorySize; k++) {
						Map<String, Object> mapAccessory = listAccessory.get(k);
						String fileName = StringUtils.getString(mapAccessory.get("name"));
						String id = StringUtils.getString(mapAccessory.get("id"));
						AttachmentInfo attachmentInfo = new AttachmentInfo();
						attachmentInfo.setFileName(fileName);
						attachmentInfo.setId(id);
						listAttachment.add(attachmentInfo);
					}
					llContent.addView(getAccessoryView(listAttachment));
					// Stops after the first non-empty attachment list, so at most one attachment
					// view is added.
					break;
				}
			}
		}
		// 明细项
		List<Map<String, Object>> listDetail = (List<Map<String, Object>>) mapData.get("listDetail");

		// "list" is a list of columns, each column holding one cell map per row.
		List<List<Map<String, Object>>> list = (List<List<Map<String, Object>>>) mapData.get("list");
		int listSize = list.size();
		if (listSize > 0) {
			List<List<Map<String, Object>>> listDetails = new ArrayList<List<Map<String, Object>>>();
			// 行
			int listMapSize = list.get(0).size();
			// Transposes columns into rows: with 2 columns of 3 cells each, this builds 3 rows of
			// 2 cells, and row i takes cell i from every column.
			for (int i = 0; i < listMapSize; i++) {
				List<Map<String, Object>> listMapRow = new ArrayList<Map<String, Object>>();
				// 列
				for (int j = 0; j < listSize; j++) {
					List<Map<String, Object>> listMapColumn = list.get(j);
					listMapRow.add(listMapColumn.get(i));
				}
				listDetails.add(listMapRow);
			}
			// The detail table is added only when there is at least one column.
			llContent.addView(getDetailsView(listDetails, listDetail, listMapSize));
		}
		// 往来申请记录
		llContent.addView(getComeAndGoApplyRecordView());

		String isOperation = StringUtils.getString(mapData.get("isOperation"));
		// Only when "isOperation" reads "0.0" are the opinion box and the pass/reject buttons
		// added, so etCheckOpinion exists only then.
		if ("0.0".equals(isOperation)) {
			llContent.addView(getCheckOpinionView());
			llContent.addView(getCheckResultView());
		}
		// Runs after every section has been added so the font change reaches all of them.
		MyApplication.changFonts(llContent, this);
	}

	/**
	 * 添加明细内容View
	 * 
	 * @param listDetails
	 * @param listDetailsTitle
	 * @return
	 */
	private View getDetailsView(List<List<Map<String, Object>>> listDetails, List<Map<String, Object>> listDetailsTitle,
		int listMapSize) {
		// Builds the detail table from the title row and the transposed rows that createInterface
		// made.
		View contentView = View.inflate(this, R.layout.common_apply_detail_show, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
		contentView.setLayoutParams(params);
		LinearLayout llDetails = (LinearLayout) contentView.findViewById(R.id.ll_details);
		DetailRawLinearLayout detailLinearLayout = new DetailRawLinearLayout(this);
		detailLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// 添加明细标题
		detailLinearLayout.addGroup(listDetailsTitle, 1, 0, 0);
		// 添加明细内容
		for (int i = 0; i < listMapSize; i++) {
			List<Map<String, Object>> listMapRow = listDetails.get(i);
			// The title row is added with 1, and data rows follow with consecutive numbers
			// starting at 2.
			detailLinearLayout.addGroup(listMapRow, i + 2, 1, 0);
		}
		detailLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
		detailLinearLayout.setLayoutParams(params);
		llDetails.addView(detailLinearLayout);
		return contentView;
	}

	/**
	 * 往来申请记录
	 * 
	 * @return
	 */
	private View getComeAndGoApplyRecordView() {
		// The button opens the related-records screen for the workflowType that createInterface
		// stored.
		View contentView = View.inflate(this, R.layout.common_btn_come_and_go_apply_record, null);
		Button btnComeAndGoApplyRecord = (Button) contentView.findViewById(R.id.btn_come_and_go_apply_record);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
		contentView.setLayoutParams(params);

		btnComeAndGoApplyRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckApplyActivity.this, ComeAndGoApplyRecordActivity.class);
				intent.putExtra("workflowType", workflowType);
				startActivity(intent);
			}
		});

		return contentView;
	}

	/**
	 * 添加审核意见输入框View
	 * 
	 * @return
	 */
	private View getCheckOpinionView() {
		View contentView = View.inflate(this, R.layout.common_apply_check_opinion_input, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
		contentView.setLayoutParams(params);
		// Kept in a field so submitApproveData can read the opinion text when a button is tapped.
		etCheckOpinion = (EditText) contentView.findViewById(R.id.et_check_opinion);
		etCheckOpinion.setMinLines(5);
		return contentView;
	}

	/**
	 * 添加“通过”“驳回”按钮View
	 * 
	 * @return
	 */
	private View getCheckResultView() {
		View contentView = View.inflate(this, R.layout.common_apply_check_result, null);
		Button btnPass = (Button) contentView.findViewById(R.id.btn_pass);
		Button btnReject = (Button) contentView.findViewById(R.id.btn_reject);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		// The button labels themselves are sent as the approval result, so changing these texts
		// changes what the server receives.
		final String strPass = btnPass.getText().toString();
		final String strReject = btnReject.getText().toString();
		btnPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitApproveData(OPERATE_CHECK_APPLY, strPass);
			}
		});
		btnReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitApproveData(OPERATE_CHECK_APPLY, strReject);
			}
		});
		return contentView;
	}

	/**
	 * 审批流程视图
	 * 
	 * @return
	 */
	private View getFlowMapView(final List<Map<String, Object>> listmap) {
		// When the step list is null, the bare inflated view is returned with no steps, layout
		// params or listener.
		View contentView = View.inflate(this, R.layout.common_apply_flow_map, null);
		if (listmap != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, UIHelper.dp2px(this, 10), 0, 0);
			contentView.setLayoutParams(params);
			final StepsView stepsviewFlowMap = (StepsView) contentView.findViewById(R.id.stepsview_flow_map);
			final HorizontalScrollView hsFlowMap = (HorizontalScrollView) contentView.findViewById(R.id.hs_flow_map);
			int listMapSize = listmap.size();
			stepsviewFlowMap.setTextTitleColor(getResources().getColor(R.color.title_color));
			stepsviewFlowMap.setTextValueColor(getResources().getColor(R.color.title_color));
			for (int i = 0; i < listMapSize; i++) {
				Map<String, Object> map = listmap.get(i);
				// Each step's status is turned into an integer string and then parsed.
				String statusStr = StringUtils.getInt(StringUtils.getString(map.get("status")));
				String createTime = UIHelper.getDate(StringUtils.getString(map.get("createTime")), "yyyy-MM-dd HH:mm");
				int status = Integer.parseInt(statusStr);
				String statusStrParam = null;
				// Codes 0 to 3 map to waiting, rejected, passed and terminated.
				switch (status) {
					case 0:
						statusStrParam = getResources().getString(R.string.waiting);
						break;
					case 1:
						statusStrParam = getResources().getString(R.string.already_reject);
						break;
					case 2:
						statusStrParam = getResources().getString(R.string.already_passed);
						break;
					case 3:
						statusStrParam = getResources().getString(R.string.already_terminated);
						break;
					// Any other code leaves the label null, and the step is still added with its
					// time.
					default:
						break;
				}
				// Steps are added in list order, so the tap position given to the listener indexes
				// straight into listmap.
				stepsviewFlowMap.addStep(statusStrParam, createTime);
			}
			stepsviewFlowMap.setOnClickedListener(new StepsView.OnClickStepsView() {

				@Override
				public void onClickStepsNumber(View v, int position, int bottomX, int bottomY, int clickX, int clickY) {
					// Does nothing while the activity is finishing, so no popup is shown on a
					// closing window.
					if (isFinishing()) {
					} else {
						// The popup is created on the first tap and then reused for all later
						// taps.
						if (reminderPopupWindow == null) {
							reminderPopupWindow = new ReminderPopupWindow(CheckApplyActivity.this,
								UIHelper.dp2px(CheckApplyActivity.this, 120));
						}
						// The popup is centred on the tapped step by moving its left edge half the
						// popup's width to the left.
						int reminderPopupWindowHalfWidth = reminderPopupWindow.getWidth() / 2;
						int location[] = new int[2];
						v.getLocationOnScreen(location);
						int vX = location[0];
						int vY = location[1];
						// If the centred popup would start off the left edge, the strip scrolls by
						// half the popup's width first; for example, with half width 60, bottomX
						// 20 and vX 10, 20 + 10 - 60 = -30, so it scrolls, then the screen
						// position is read again.
						if (bottomX + vX - reminderPopupWindowHalfWidth < 0) {
							hsFlowMap.scrollBy(-reminderPopupWindowHalfWidth, 0);
							v.getLocationOnScreen(location);
							vX = location[0];
							vY = location[1];
						} else if ((UIHelper.getWidth(CheckApplyActivity.this) - (bottomX + vX)) < reminderPopupWindowHalfWidth) {
							// The same correction for the right edge: when the space right of the
							// step is less than half the popup's width, the strip scrolls the
							// other way and the position is read again.
							hsFlowMap.scrollBy(reminderPopupWindowHalfWidth, 0);
							v.getLocationOnScreen(location);
							vX = location[0];
							vY = location[1];
						}
						// The popup shows the step's "examineType" first and then the employee
						// name.
						List<String> listStr = new ArrayList<String>();
						Map<String, Object> map = listmap.get(position);
						listStr.add(StringUtils.getString(map.get("examineType")));// 审核结果
						listStr.add(StringUtils.getString(map.get("employeeName")));
						reminderPopupWindow.setViews(listStr);
						// The popup is placed at the re-read screen position, centred under the
						// tapped step.
						reminderPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, bottomX + vX - reminderPopupWindowHalfWidth, bottomY
							+ vY);
					}
				}
			});
			return contentView;
		} else {
			return contentView;
		}
	}

	/**
	 * 界面显示附件
	 * 
	 * @param listAccessory
	 * @return
	 */
	private View getAccessoryView(final ArrayList<AttachmentInfo> listAccessory) {
		// Builds the attachment list; a null list returns the bare inflated view with no adapter.
		View contentView = View.inflate(this, R.layout.common_apply_accessory_show, null);
		if (listAccessory != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, UIHelper.dp2px(this, 5), 0, 0);
			contentView.setLayoutParams(params);
			ListViewForScrollView lvsvAccessory = (ListViewForScrollView) contentView.findViewById(R.id.lvsv_accessory);
			lvsvAccessory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// getName keeps only the last path part of the server's name, so the saved
					// file always lands directly in Constant.UPLOAD_DIR.
					String fileName = new File(StringUtils.getString(listAccessory.get(position).getFileName())).getName();
					// Names that are empty, "." or ".." leave no usable file name, so the tap ends
					// with the failure toast.
					if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
						ToastUtils.showToast(CheckApplyActivity.this, "下载失败，请重试");
						return;
					}
					// Set before the download starts, because DownLoadRunnable reads this field
					// for its target path rather than getting its own copy.
					mTargetPath = Constant.UPLOAD_DIR + fileName;
					File file = new File(mTargetPath);
					// An existing file at the path is taken as already downloaded and opened
					// without a request.
					if (file.exists()) {
						OperateFile.openFile(file, CheckApplyActivity.this);
					} else {
						// The dialog is shown here and closed by DownLoadRunnable on every path
						// that posts back to the UI, whether it succeeds or fails.
						showCustomDialog();
						new Thread(new DownLoadRunnable(listAccessory.get(position))) {
						}.start();
					}
				}
			});
			lvsvAccessory.setAdapter(new AttachmentShowAdapter(this, listAccessory));
		}
		return contentView;
	}

	/**
	 * 下载附件线程
	 * 
	 */
	private class DownLoadRunnable implements Runnable {

		private AttachmentInfo info;

		/**
		 * Holds the attachment whose id is added to the download request.
		 */
		public DownLoadRunnable(AttachmentInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// Kept outside the try so the finally block can close the stream on every path.
			InputStream is = null;
			try {
				is = ConnectUtil.getInputStream("http://files.example/files.do?method=download&fileId=" + info.getId(), null, 1);
				// A null stream means the request failed; the dialog is closed and a toast shown
				// on the main thread.
				if (is == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissCustomDialog();
							ToastUtils.showToast(CheckApplyActivity.this, "下载失败，请重试");
						}
					});
					return;
				}
				File file = new File(mTargetPath);
				// Writes the stream to mTargetPath and reports whether the whole file was saved.
				boolean isSucceed = ConnectUtil.DownloadFile(is, file);
				// On success the file is opened on the main thread, read again from mTargetPath.
				if (isSucceed) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissCustomDialog();
							OperateFile.openFile(new File(mTargetPath), CheckApplyActivity.this);
						}
					});
				} else {
					// A file cut off part way is not kept, or the next tap would open it.
					file.delete();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissCustomDialog();
							ToastUtils.showToast(CheckApplyActivity.this, "下载失败，请重试");
						}
					});
				}
			} catch (IOException e) {
				// An IOException here is only logged, with no runOnUiThread call, so the dialog
				// stays open on this path.
				e.printStackTrace();
			} finally {
				// The stream is closed whether the download succeeded, failed or threw.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
