/*
 * Shows the user's "come and go" application records, filtered by workflow type and month, and
 * opens a detail screen for a chosen row. onCreate seeds the type filter from the launching
 * intent's "workflowType" and fills the type field from the shared MyApplication.listMap. getData
 * then starts a request on a background thread, and handler, running on the UI thread, rebuilds
 * the table through createInterface. The type dialog and the month picker only change
 * etType/listStr and etDate. Nothing reloads until the search or refresh button calls getData
 * again.
 */
package com.cytano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import beans.RequestParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.GetWorkFlowType;
import utils.JsonUtils;
import utils.StringUtils;
import utils.UIHelper;

import view.DetailRawLinearLayout;
import view.MultiChoiceDialog;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "ClickableViewAccessibility" })
public class ComeAndGoApplyRecordActivity extends BaseActivity implements OnClickListener{

	private ImageView ivBack;
	private ImageView ivTitle;
	private RelativeLayout rlMain;
	private Button btnRefresh;
	private LinearLayout loadFaillayout;
	
	// Request code for the month picker started by choiceDate; onActivityResult only accepts
	// results that carry this code.
	public static final int DATE = 1004;
	private EditText etType;
	private EditText etDate;
	private Button btnType;
	private Button btnDate;
	private Button btnSearch;
	
	private LinearLayout llContent;
	private DetailRawLinearLayout detailLinearLayout;
	private MyApplication appContext;
	
	// Raw X of the last press, shared by both field touch listeners to tell a tap from a
	// horizontal drag.
	private int downX;
	private MultiChoiceDialog radioDialog;// 选择类别的dialog
	private String workflowType;
	// Selected workflow type ids; getTemplateType joins them into the request's templateType, and
	// the type dialog's callback replaces the whole list.
	private List<String> listStr= new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_come_and_go_apply_record);
		workflowType = getIntent().getStringExtra("workflowType");
		// Seeds the filter so the first load is limited to the type the screen was opened with.
		listStr.add(workflowType);
		appContext = (MyApplication) getApplication();
		initView();
		setData(workflowType);
		getData();
	}

	// Scans the cached type list for the entry whose id string equals type and shows its name in
	// etType; if the cache is null or no id matches, the field is left as it was.
	private void setData(String type) {
		if (MyApplication.listMap != null) {
			int size = MyApplication.listMap.size();
			for (int i = 0; i < size; i++) {
				Map<String, Object> map = MyApplication.listMap.get(i);
				String id = StringUtils.getString(map.get("id"));
				if(id.equals(type)){
					String name = StringUtils.getString(map.get("name"));
					etType.setText(name);
				}
			}
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_come_and_go_apply_record);
		etType = (EditText) findViewById(R.id.et_type);
		// TYPE_NULL keeps the soft keyboard from opening, so this field is filled only by the
		// dialog.
		etType.setInputType(InputType.TYPE_NULL);
		etDate = (EditText) findViewById(R.id.et_month);
		etDate.setInputType(InputType.TYPE_NULL);
		btnType = (Button) findViewById(R.id.btn_type);
		btnDate = (Button) findViewById(R.id.btn_month);
		btnSearch = (Button) findViewById(R.id.btn_search);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		rlMain = (RelativeLayout) findViewById(R.id.rl_main);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		
		ivBack.setOnClickListener(this);
		btnType.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		
		etType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getRawX();
				} // 判断是否是ACTION_DOWN，即用户是否按下动作
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getRawX();
					// A press and release less than 10 pixels apart horizontally counts as a tap.
					// For example, down at 200 and up at 195 gives 5 and opens the dialog, while
					// up at 185 gives 15 and does nothing. Returning false leaves the event to the
					// EditText's own handling.
					int distance = downX - upX;
					if (distance < 10 && distance > -10) {
						showType();
					}
				}
				return false;
			}
		});
		etDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getRawX();
				} // 判断是否是ACTION_DOWN，即用户是否按下动作
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getRawX();
					int distance = downX - upX;
					if (distance < 10 && distance > -10) {
						// Same tap test as the type field, opening the month picker instead.
						choiceDate();
					}
				}
				return false;
			}
		});
	}

	// When the type cache is null, the dialog waits for GetWorkFlowType's showDialog callback,
	// which first reruns setData so etType shows the name of the initial type.
	private void showType() {
		if (MyApplication.listMap == null) {
			new GetWorkFlowType(this) {
				@Override
				public void showDialog() {
					setData(workflowType);
					showTypeDialog();
				}
			}.getWorkflowType(true);
		} else {
			showTypeDialog();
		}
	}
	
	/**
	 * 弹出流程类型dialog
	 */
	public void showTypeDialog() {
		etType.setEnabled(true);
		// The dialog is built once from the cache as it is at that moment and is reused
		// afterwards; its callback writes the chosen text and replaces listStr.
		if (radioDialog == null) {
			radioDialog = new MultiChoiceDialog(this, new MultiChoiceDialog.OnCustomDialogListener() {
				
				@Override
				public void back(String paramStr, List<String> strList) {
					etType.setText(paramStr);
					listStr = strList;
				}
			}, MyApplication.listMap, R.style.my_dialog);
		}
		radioDialog.show();
		Window win = radioDialog.getWindow();
		// Window size is set after show(): full width with 10 dp side padding, and half the screen
		// height.
		win.getDecorView().setPadding(UIHelper.dp2px(this, 10), 0, UIHelper.dp2px(this, 10), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = UIHelper.getHeight(this) / 2;
		win.setAttributes(lp);
		// Hands the dialog the current type text and selection list each time it opens.
		radioDialog.setTypeValue(etType.getText().toString(),listStr);
	}
	
	// Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	// may touch views. A null map or a ret other than "0.0" shows the failure layout, and any
	// exception while building the table does the same with the generic network message. The
	// search button is re-enabled and the progress dialog dismissed in every case.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			btnSearch.setEnabled(true);
			if (mapResult == null) {
				loadFaillayout.setVisibility(View.VISIBLE);
			}else{
				try {
					// Success is recognised only when the string form of ret equals "0.0".
					if (StringUtils.getString(mapResult.get("ret")).equals(
							"0.0")) {
						// 处理返回所需的数据，传递进界面
						createInterface(mapResult);
						if (detailLinearLayout != null) {
							detailLinearLayout.setVisibility(View.VISIBLE);
						}
					} else {// 接口服务系统返回错误
						loadFaillayout.setVisibility(View.VISIBLE);
						String msgNet = StringUtils.getString(mapResult.get("msg"));
						UIHelper.ToastMessage(ComeAndGoApplyRecordActivity.this, msgNet);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFaillayout.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(ComeAndGoApplyRecordActivity.this, 
							ComeAndGoApplyRecordActivity.this.getResources().getString(R.string.fail_net));
				}
			}
			dismissCustomDialog();
		}
	};

	/**
	 * 拼接页面
	 * @param mapResult
	 */
	private void createInterface(Map<String, Object> mapResult) {
		// Expects data.page.list to be a list of rows, each a list of strings: index 0 is the
		// process name, 1 the statistics text, 2 the workflow type and 3 the template id. A
		// missing level throws and is caught in handler.
		Map<String, Object> mapData = (Map<String, Object>) mapResult.get("data");
		Map<String, Object> mapPage = (Map<String, Object>) mapData.get("page");
		List<List<String>> listOfRows = (List<List<String>>) mapPage.get("list");
		int listSize = listOfRows.size();
		// The table and its header row are built once; later responses reuse them.
		if (detailLinearLayout == null) {
			detailLinearLayout = new DetailRawLinearLayout(this) {
				@Override
				public void click(List<Map<String, Object>> listMap) {
					super.click(listMap);
					// Reads the ids from the first cell map of the clicked row. It sends etDate's
					// current text, which may differ from the month the table was loaded with if
					// the picker was used since then.
					Map<String, Object> map = listMap.get(0);
					int templateId =StringUtils.toInt(map.get("templateId"));
					int workflowType = StringUtils.toInt(map.get("workflowType"));
					String date =etDate.getText().toString();
					Intent intent = new Intent(ComeAndGoApplyRecordActivity.this,
							ComeAndGoApplyRecordInfoActivity.class);
					intent.putExtra("templateId", templateId);
					intent.putExtra("workflowType", workflowType);
					intent.putExtra("date", date);
					startActivity(intent);
				}
			};
			detailLinearLayout.setOrientation(LinearLayout.VERTICAL);
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapFlowName = new HashMap<String, Object>();
			Map<String, Object> mapStatistics = new HashMap<String, Object>();
			Map<String, Object> mapOperate = new HashMap<String, Object>();
			mapFlowName.put("name",getResources().getString(R.string.process_name));
			mapFlowName.put("id", 0);
			mapStatistics.put("name",getResources().getString(R.string.statistics));
			mapStatistics.put("id", 0);
			mapOperate.put("name",getResources().getString(R.string.operate));
			mapOperate.put("id", 0);
			listMap.add(mapFlowName);
			listMap.add(mapStatistics);
			listMap.add(mapOperate);
			// The header row is added with 0 and the flag false; the data rows below use 1 and
			// true.
			detailLinearLayout.addComeAndGoApplyRecord(listMap, 0, false);
			detailLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
			llContent.addView(detailLinearLayout);
		} else {
			// Removes every child after index 0, keeping the header so only the data rows are
			// replaced.
			detailLinearLayout.removeViews(1,detailLinearLayout.getChildCount() - 1);
		}
		for (int i = 0; i < listSize; i++) {
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			// This local list hides the listStr field, so the selected types are left untouched.
			List<String> listStr = listOfRows.get(i);
			Map<String, Object> mapFlowName = new HashMap<String, Object>();
			Map<String, Object> mapStatistics = new HashMap<String, Object>();
			Map<String, Object> mapOperate = new HashMap<String, Object>();
			// All three cells of a row carry the same templateId and workflowType, so whichever
			// cell map comes first in a click gives the ids for the detail screen.
			String templateId = StringUtils.getInt(StringUtils.getString(listStr.get(3)));
			String workflowType = StringUtils.getInt(StringUtils.getString(listStr.get(2)));
			mapFlowName.put("value",listStr.get(0));
			mapFlowName.put("id", 0);
			mapFlowName.put("templateId",templateId);
			mapFlowName.put("workflowType",workflowType);
			mapStatistics.put("value",listStr.get(1));
			mapStatistics.put("id", 0);
			mapStatistics.put("templateId",templateId);
			mapStatistics.put("workflowType",workflowType);
			// The third column always shows the "details" label rather than server data.
			mapOperate.put("value",getResources().getString(R.string.details));
			mapOperate.put("id", 0);
			mapOperate.put("templateId",templateId);
			mapOperate.put("workflowType",workflowType);
			listMap.add(mapFlowName);
			listMap.add(mapStatistics);
			listMap.add(mapOperate);
			detailLinearLayout.addComeAndGoApplyRecord(listMap, 1, true);
		}
		// Reapplies the app font to the whole screen so the new rows match.
		MyApplication.changFonts(rlMain, this);
	}	
	
	// Disables search until handler re-enables it, so a second request cannot start while one is
	// in flight; the old table stays hidden until a reply arrives.
	private void getData() {
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		btnSearch.setEnabled(false);
		if (detailLinearLayout != null) {
			detailLinearLayout.setVisibility(View.GONE);
		}
		loadComeAndGoApplyRecordData();
	}

	/**
	 * 加载数据
	 */
	private void loadComeAndGoApplyRecordData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("companyId", user.CompanyId);
				paramMap.put("employeeId", user.UserId);
				paramMap.put("templateType", getTemplateType());
				// Requests a single page of up to 100 rows; rows beyond that are not fetched.
				paramMap.put("pageSize", 100);
				paramMap.put("pageNo", 1);
				// The month text is sent as it is, so an empty field sends an empty selectDate.
				paramMap.put("selectDate", etDate.getText().toString());
				RequestParameter<Map<String, Object>> re = new RequestParameter<Map<String, Object>>(paramMap);
				String paramStr = re.toString();
				String result = null;
				try {
					// If this call throws, result stays null and is still passed to
					// JsonUtils.keyMaps; handler treats a null map as a load failure.
					result = appContext.getComeAndGoApplyRecord(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取选择的流程类型，以逗号拼接
	 * @return
	 */
	private String getTemplateType(){
		// Joins the converted ids with commas and no trailing comma; for example, converted values
		// "3" and "7" give "3,7", and an empty list gives "".
		int size = listStr.size();
		if(size != 0){
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < size; i++) {
				strBuffer.append(StringUtils.getInt(listStr.get(i)));
				if(i != size - 1){
					strBuffer.append(",");
				}
			}
			return strBuffer.toString();
		}
		return "";
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_type:
			showType();
			break;
		case R.id.btn_month:
			choiceDate();
			break;
		case R.id.btn_search:
			getData();
			break;
		case R.id.iv_back:
			finish();
			break;
		// Refresh from the failure layout reloads with the current filters, the same as search.
		case R.id.btn_refresh:
			getData();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the month picker updates etDate, and the new month is used
		// at the next search.
		if (resultCode == Activity.RESULT_OK && requestCode == DATE) {
			etDate.setText(data.getStringExtra("time"));
		}
	}
	
	private void choiceDate() {
		Intent intent = new Intent(this, SelectMonth.class);
		startActivityForResult(intent, DATE);
	}
}
