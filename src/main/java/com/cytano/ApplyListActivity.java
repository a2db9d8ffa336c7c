/*
 * Shows the current user's list of applications, ten rows per page, optionally filtered by a
 * workflow type picked in a single-choice dialog. Every load, refresh and load-more goes through
 * loadApplyListData. It fetches a page on a worker thread and posts the parsed JSON to the
 * handler, tagged with an action code. The handler replaces or appends rows in applyList and
 * advances pageNo. It then stores a load state in the list view's tag, which the scroll and footer
 * listeners read to decide whether another page may be requested. onCreate must run initView
 * before initListener and initData, because both use the views it looks up.
 */
package com.cytano;

import adapter.ApplyListAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beans.RequestParameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.GetWorkFlowType;
import utils.JsonUtils;
import utils.StringUtils;
import utils.UIHelper;

import view.PullToRefreshListView;
import view.SingleChoiceDialog;

@SuppressLint("HandlerLeak")
public class ApplyListActivity extends BaseActivity{

	private RelativeLayout rlMain;
	private ImageView ivBack;
	private ImageView ivTitle;
	private Button btnRefresh;
	private LinearLayout loadFaillayout;
	
	private PullToRefreshListView lvApplyList;
	/** Listview底部View */
	private View lvApplyListFooter;
	/** Listview底部TextView */
	private TextView lvApplyListFooterMore;
	/** Listview底部ProgressBar */
	private ProgressBar lvApplyListFooterProgress;
	
	/**
	 * Handed to the adapter in initFrameListView and afterwards changed only in place with clear
	 * and addAll, each followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> applyList=new ArrayList<Map<String,Object>>();
	private ApplyListAdapter applyListAdapter;
	private MyApplication appContext;
	
	/**
	 * Read when a load-more request starts and passed to the worker thread as a parameter, so the
	 * thread works on its own copy.
	 */
	private int pageNo = 1;
	/**
	 * Starts at 0, the same number as the id of the "all" entry that showType puts first in the
	 * dialog.
	 */
	private int typeId=0;
	
	private EditText etType;
	private Button btnType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		
		// Starts fetching the workflow types now if they are not cached, passing false, unlike the
		// taps on etType and btnType, which pass true.
		if(MyApplication.listMap==null){
			new GetWorkFlowType(this).getWorkflowType(false);
		}
		initView();
		initListener();
		initData();
	}

	private void initView(){
		rlMain=(RelativeLayout) findViewById(R.id.rl_main);
		MyApplication.changFonts(rlMain, this);
		
		ivBack=(ImageView) findViewById(R.id.iv_back);
		ivTitle=(ImageView) findViewById(R.id.iv_title);
		ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_apply_list);
		btnRefresh=(Button) findViewById(R.id.btn_refresh);
		loadFaillayout=(LinearLayout) findViewById(R.id.view_load_fail);
		
		etType=(EditText) findViewById(R.id.et_type);
		btnType=(Button) findViewById(R.id.btn_type);
		etType.setText(R.string.all);
		// With no input type the field opens no keyboard; a tap only opens the type dialog set up
		// in initListener.
		etType.setInputType(InputType.TYPE_NULL);
		
		appContext = (MyApplication)getApplication(); 
		initFrameListView();
	}
	
	@SuppressWarnings("deprecation")
	private void initFrameListView() {
		applyListAdapter = new ApplyListAdapter(this, applyList);
		lvApplyListFooter = View.inflate(this, R.layout.listview_footer, null);
		lvApplyListFooterMore = (TextView)lvApplyListFooter.findViewById(R.id.listview_foot_more);
		lvApplyListFooterProgress = (ProgressBar)lvApplyListFooter.findViewById(R.id.listview_foot_progress);
		// Both footer parts stay hidden until the handler gets the first response and sets the
		// footer text.
		lvApplyListFooterProgress.setVisibility(View.GONE);
		lvApplyListFooterMore.setVisibility(View.GONE);
		lvApplyList = (PullToRefreshListView)findViewById(R.id.lv_apply_list);
		lvApplyList.addFooterView(lvApplyListFooter);
		lvApplyList.setAdapter(applyListAdapter);
		
		lvApplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Index 0 and the footer view are ignored, so the adapter row is position - 1;
					// for example, a tap at position 3 opens the fourth row's id.
					if(position==0 || view==lvApplyListFooter) return;
					Map<String, Object> map=applyListAdapter.getItem(position - 1);
					if(map!=null){
						Intent intent=new Intent(ApplyListActivity.this,NewApplyActivity.class);
						intent.putExtra("id", map.get("id").toString());
						startActivity(intent);
					}
			}
		});
		
		
		lvApplyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvApplyList.onScrollStateChanged(view, scrollState);
				
				// With no rows there is nothing to page, so the load-more check is skipped.
				if(applyList.size()==0) return;
				
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw for a view it cannot place; that case counts as
					// not scrolled to the end.
					if(view.getPositionForView(lvApplyListFooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvApplyList.getTag());
				if(scrollEnd && lvDataState==1) {
					// Set to 2 (loading) before the request starts, so further scroll events do
					// not pass the state-1 check and start a second request before the handler
					// answers.
					lvApplyList.setTag(2);
					lvApplyListFooterMore.setText(R.string.load_ing);
					lvApplyListFooterProgress.setVisibility(View.VISIBLE);
					lvApplyListFooterMore.setVisibility(View.VISIBLE);
					
					// pageNo is the next page to fetch. The first load or a refresh sets it to
					// 2, and each non-empty extra page adds one.
					loadApplyListData(pageNo, 3, typeId);
				}
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvApplyList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		// A pull always asks for page 1 with action 2; on success the handler replaces the rows
		// and resets pageNo to 2.
		lvApplyList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadApplyListData(1, 2, typeId);
			}
		});
		
		lvApplyListFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only state 5, set after a failed load-more, makes the footer a retry button; in
				// every other state a click does nothing.
				if(StringUtils.toInt(lvApplyList.getTag()) == 5){
					lvApplyList.setTag(2);
					lvApplyListFooterMore.setText(R.string.load_ing);
					lvApplyListFooterProgress.setVisibility(View.VISIBLE);
					
					loadApplyListData(pageNo, 3, typeId);
				}
			}
		});
	}
	
	private void initListener(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		etType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled so repeated taps do nothing until showType enables the field again.
				etType.setEnabled(false);
				if(MyApplication.listMap==null){
					GetWorkFlowType wft = new GetWorkFlowType(ApplyListActivity.this) {
						@Override
						public void showDialog() {
							showType();
						}
					};
					// The subclass's showDialog calls showType, so the dialog opens once the
					// fetched types are at hand.
					wft.getWorkflowType(true);
					etType.setEnabled(true);
				}else{
					showType();
				}
			}
		});
		
		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApplication.listMap==null){
					GetWorkFlowType wft = new GetWorkFlowType(ApplyListActivity.this) {
						@Override
						public void showDialog() {
							showType();
						}
					};
					wft.getWorkflowType(true);
				}else{
					showType();
				}
			}
		});
	}

	/** action: 1 初次加载, 2 下拉刷新, 3 加载更多, 4 刷新 */
	private void loadApplyListData(final int pageNo,final int action, final int typeId) {
		new Thread() {
			public void run() {

				Message msg = new Message();
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("companyId", user.CompanyId);
				paramMap.put("employeeId", user.UserId);
				paramMap.put("pageNo", pageNo);
				// The handler compares each page's size with this 10 to decide whether more pages
				// may exist.
				paramMap.put("pageSize", 10);
				paramMap.put("typeId", typeId);
				String paramStr = new RequestParameter<>(paramMap).toString();
				String result = null;
				try {
					// A thrown exception leaves result null; whatever keyMaps returns for it goes
					// to the handler, which treats a null map as a network failure.
					result = appContext.getApplyList(paramStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String, Object> mapResult = JsonUtils.keyMaps(result);

				msg.obj = mapResult;
				// arg1 carries the action code, so the handler knows whether to replace or append
				// the rows.
				msg.arg1 = action;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may update the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> mapResult = (Map<String, Object>) msg.obj;
			List<Map<String, Object>> listMap = null;
			int flag;
			// flag 0 means no response at all; flag 1 means a response arrived, even an error
			// reply or one that failed to parse.
			if (mapResult == null) {
				flag = 0;
				loadFaillayout.setVisibility(View.VISIBLE);
			} else {
				try {
					Map<String, Object> map = (Map<String, Object>) mapResult.get("data");
					// ret 0 means success and the rows sit under data.page.list; any other ret
					// shows the server's msg as a toast and goes on with an empty list.
					int ret = Integer.parseInt(StringUtils.getInt(StringUtils.getString(mapResult.get("ret"))));
					if (ret == 0) {
						listMap= (List<Map<String, Object>>) ((Map<String, Object>) map.get("page")).get("list");
					} else {
						listMap = new ArrayList<Map<String, Object>>();
						String msgNet = StringUtils.getString(mapResult.get("msg"));
						UIHelper.ToastMessage(ApplyListActivity.this, msgNet);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listMap = new ArrayList<Map<String, Object>>();
				}
				flag = 1;
			}

			// Actions 1 and 4 show the failure panel on flag 0, action 2 shows a toast, and action
			// 3 switches the footer to retry mode.
			switch (msg.arg1) {
			case 1:
			case 4:
				if (flag == 0) {
					loadFaillayout.setVisibility(View.VISIBLE);
				} else {
					// Page 1 has just been loaded, so the next load-more asks for page 2.
					pageNo = 2;
					applyList.clear();
					applyList.addAll(listMap);
					applyListAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (flag == 0) {
					UIHelper.ToastMessage(ApplyListActivity.this, R.string.net_error);
				} else {
					pageNo = 2;
					applyList.clear();
					applyList.addAll(listMap);
					applyListAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				// A failed or empty extra page leaves pageNo unchanged, so the same page is
				// asked for again.
				if (flag == 1 && listMap.size() != 0) {
					pageNo += 1;
					applyList.addAll(listMap);
					applyListAdapter.notifyDataSetChanged();
				} else {
					// On an empty extra page with flag 1, the state is set below: a size of 0
					// gives state 3.
					if(flag == 0){
						UIHelper.ToastMessage(ApplyListActivity.this, R.string.net_error);
						lvApplyList.setTag(5);
						lvApplyListFooterMore.setText(R.string.load_error_try_again);
					}
				}
				break;
			}

			// 列表状态: 1 可加载更多, 2 加载中, 3 已全部加载, 4 无数据, 5 加载出错
			if (flag != 0) {
				// Worked example: a page of 7 rows gives state 3 (all loaded), and a page of
				// exactly 10 gives state 1. If applyList is still empty after either, it becomes
				// state 4.
				if (listMap.size() < 10) {
					lvApplyList.setTag(3);
					lvApplyListFooterMore.setText(R.string.load_full);
				}
				if (listMap.size() == 10) {
					lvApplyList.setTag(1);
					lvApplyListFooterMore.setText(R.string.load_more);
				}
				if (applyList.size() == 0) {
					lvApplyList.setTag(4);
					lvApplyListFooterMore.setText(R.string.load_empty);
				}
				lvApplyListFooterMore.setVisibility(View.VISIBLE);
			}
			lvApplyListFooterProgress.setVisibility(View.GONE);

			// Closes the progress dialog that initData opened; it runs for every action.
			dismissCustomDialog();

			// Only refresh actions reset the pull header and jump back to the top row; action 2
			// also shows the update time.
			if (msg.arg1 == 2) {
				lvApplyList.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ UIHelper.getDate(new Date()));
				lvApplyList.setSelection(0);
			} else if (msg.arg1 == 4) {
				lvApplyList.onRefreshComplete();
				lvApplyList.setSelection(0);
			}
		}
	};
	
	
	public void showType() {
		etType.setEnabled(true);
		// Assumes MyApplication.listMap is already filled; both tap listeners call this method
		// only on that path or through showDialog.
		int size=MyApplication.listMap.size();
		List<Map<String, Object>> listMap=new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The "all" entry always comes first, ahead of every cached workflow type.
		map.put("id", 0.0);
		map.put("name", getResources().getString(R.string.all));
		listMap.add(0,map);
		for (int i = 0; i < size; i++) {
			listMap.add(MyApplication.listMap.get(i));
		}
		// The dialog and the list it was built with are made only on the first call; later calls
		// show that same dialog again.
		if(radioDdialog==null){
			radioDdialog = new SingleChoiceDialog(ApplyListActivity.this,
					new SingleChoiceDialog.OnCustomDialogListener() {
						public void back(Map<String, Object> data) {
							etType.setText(StringUtils.getString(data.get("name")));
							typeId=Integer.parseInt(StringUtils.getInt(StringUtils.getString(data.get("id"))));
							// A new type restarts paging; initData loads page 1 with action 1, and
							// a successful answer sets pageNo to 2.
							pageNo = 1;
							initData();
						}
					}, listMap);
		}
		radioDdialog.show();
	}
	
	private SingleChoiceDialog radioDdialog;
	/**
	 * Hides any earlier failure panel, opens the progress dialog and loads page 1 with action 1;
	 * the Refresh button calls it too.
	 */
	private void initData(){
		loadFaillayout.setVisibility(View.GONE);
		showCustomDialog();
		loadApplyListData(1, 1, typeId);
	}
}
