/*
 * Shows the individual application records for one template, workflow type and month chosen on the
 * record list. onCreate reads those three values from the intent, defaulting the ids to 0 and the
 * date to null. initData then shows the progress dialog and starts a background request. The reply
 * reaches handler on the UI thread, which either builds a three-column table of process name,
 * apply time and statistics through createInterface or shows the failure layout. The refresh
 * button repeats initData with the same intent values.
 */
package com.cytano;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import beans.RequestParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.JsonUtils;
import utils.StringUtils;
import utils.UIHelper;

import view.DetailRawLinearLayout;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ComeAndGoApplyRecordInfoActivity extends BaseActivity implements OnClickListener{

	private ImageView ivBack;
	private ImageView ivTitle;
	private Button btnRefresh;
	private LinearLayout loadFaillayout;
	private LinearLayout llContent;
	private MyApplication appContext;
	// Filter values from the intent, fixed for the activity's lifetime and sent with every
	// request.
	private int templateId = 0;
	private int workflowType = 0;
	private String date = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_come_and_go_apply_record_info);
		Intent intent = getIntent();
		templateId = intent.getIntExtra("templateId", 0);
		workflowType = intent.getIntExtra("workflowType", 0);
		date = intent.getStringExtra("date");
		appContext = (MyApplication) getApplication();
		initView();
		initData();
	}

	private void initData() {
		// Hides the failure layout before each attempt, so only the newest result decides whether
		// it shows.
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		loadComeAndGoApplyRecordDetailsData();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_come_and_go_apply_record);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		ivBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}
	
	// Same outcome rules as the list screen: a null map, a ret other than "0.0", or an exception
	// while building shows the failure layout. The progress dialog is dismissed in every case.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			if (mapResult == null) {
				loadFaillayout.setVisibility(View.VISIBLE);
			} else {
				try {
					if (StringUtils.getString(mapResult.get("ret")).equals("0.0")) {
						// 处理返回所需的数据，传递进界面
						createInterface(mapResult);
					} else {// 接口服务系统返回错误
						loadFaillayout.setVisibility(View.VISIBLE);
						String msgNet = StringUtils.getString(mapResult.get("msg"));
						UIHelper.ToastMessage(ComeAndGoApplyRecordInfoActivity.this, msgNet);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFaillayout.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(ComeAndGoApplyRecordInfoActivity.this, 
							ComeAndGoApplyRecordInfoActivity.this.getResources().getString(R.string.fail_net));
				}
			}
			dismissCustomDialog();
		};
	};

	/**
	 * 拼接页面
	 * @param mapResult
	 */
	private void createInterface(Map<String, Object> mapResult) {
		// Expects data.page.list to be a list of maps with templateName, time and totalFields; a
		// missing level throws and is caught in handler.
		Map<String, Object> mapData = (Map<String, Object>) mapResult.get("data");
		Map<String, Object> mapPage = (Map<String, Object>) mapData.get("page");
		List<Map<String, Object>> listMap = (List<Map<String, Object>>) mapPage.get("list");
		int listSize =listMap.size();
		// Each successful response builds a fresh padded container with its own table and appends
		// it to llContent.
		LinearLayout detailsLayout = new LinearLayout(this);
		LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		detailsLayout.setOrientation(LinearLayout.VERTICAL);
		detailsLayout.setLayoutParams(detailsParams);
		detailsLayout.setBackgroundResource(R.drawable.lj_bg_content);
		detailsLayout.setPadding(UIHelper.dp2px(this, 3), UIHelper.dp2px(this, 10), 
				UIHelper.dp2px(this, 4), UIHelper.dp2px(this, 15));
		
		DetailRawLinearLayout detailLinearLayout = new DetailRawLinearLayout(this);
		detailLinearLayout.setOrientation(LinearLayout.VERTICAL);
		List<Map<String, Object>> listMapDataTitle = new ArrayList<Map<String,Object>>();
		Map<String, Object> mapFlowName = new HashMap<String, Object>();
		Map<String, Object> mapDate = new HashMap<String, Object>();
		Map<String, Object> mapStatistics = new HashMap<String, Object>();
		mapFlowName.put("name",getResources().getString(R.string.process_name));
		mapFlowName.put("id", 0);
		mapDate.put("name",getResources().getString(R.string.apply_time));
		mapDate.put("id", 0);
		mapStatistics.put("name",getResources().getString(R.string.statistics));
		mapStatistics.put("id", 0);
		listMapDataTitle.add(mapFlowName);
		listMapDataTitle.add(mapDate);
		listMapDataTitle.add(mapStatistics);
		// The header row uses 0; the data rows below use 1 with the flag false, unlike the list
		// screen's rows, which pass true.
		detailLinearLayout.addComeAndGoApplyRecord(listMapDataTitle, 0, false);
		// 拼接listMapData
		for (int i = 0; i < listSize; i++) {
			List<Map<String, Object>> listMapData = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = listMap.get(i);
			Map<String, Object> mapFlowNameValue = new HashMap<String, Object>();
			Map<String, Object> mapDateValue = new HashMap<String, Object>();
			Map<String, Object> mapStatisticsValue = new HashMap<String, Object>();
			// Values are passed through unchanged, so a record missing one of these keys gives a
			// null cell value.
			mapFlowNameValue.put("value",map.get("templateName"));
			mapFlowNameValue.put("id", 0);
			mapDateValue.put("value",map.get("time"));
			mapDateValue.put("id", 0);
			mapStatisticsValue.put("value",map.get("totalFields"));
			mapStatisticsValue.put("id", 0);
			listMapData.add(mapFlowNameValue);
			listMapData.add(mapDateValue);
			listMapData.add(mapStatisticsValue);
			detailLinearLayout.addComeAndGoApplyRecord(listMapData, 1, false);
		}
		detailLinearLayout.setBackgroundResource(R.drawable.lj_bg_form);
		LinearLayout.LayoutParams paramApplyDetail = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves 10 dp above and below the table inside the padded container.
		paramApplyDetail.setMargins(0, UIHelper.dp2px(this, 10), 0, UIHelper.dp2px(this, 10));
		detailLinearLayout.setLayoutParams(paramApplyDetail);
		detailsLayout.addView(detailLinearLayout);
		llContent.addView(detailsLayout);
		// Applies the app font to the newly added views.
		MyApplication.changFonts(llContent, this);
	}

	/**
	 * 加载数据
	 */
	private void loadComeAndGoApplyRecordDetailsData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("companyId", user.CompanyId);
				paramMap.put("employeeId", user.UserId);
				paramMap.put("templateId", templateId);
				paramMap.put("workflowType", workflowType);
				// Requests a single page of up to 100 records.
				paramMap.put("pageSize", 100);
				paramMap.put("pageNo", 1);
				// This is null when the intent carried no "date" extra.
				paramMap.put("selectDate", date);
				RequestParameter<Map<String, Object>> re = new RequestParameter<Map<String, Object>>(paramMap);
				String paramStr = re.toString();
				String result = null;
				try {
					// If this call throws, result stays null and is still passed to
					// JsonUtils.keyMaps; handler treats a null map as a load failure.
					result = appContext.getComeAndGoApplyRecordDetail(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> mapResult = JsonUtils.keyMaps(result);
				msg.obj = mapResult;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Retries with the same intent values.
		case R.id.btn_refresh:
			initData();
			break;
		default:
			break;
		}

	}
}
