/*
 * Screen that adds or edits a set of detail fields and returns them to the caller. onCreate reads
 * the mode from the intent's "type" extra (0 edit, anything else add) and the field definitions
 * from "listDetailName"; in edit mode it also reads existing values and an id. initData builds a
 * GroupLinearLayout from the definitions and, when editing, fills in the values. On confirm,
 * required fields are checked, then the values go back as "listDetailValue" with RESULT_OK, plus
 * "id" when editing. Back returns result code 3.
 */
package com.cytano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.StringUtils;
import utils.UIHelper;

import view.GroupLinearLayout;

public class AddDetailActivity extends Activity {

	private ImageView ivBack;
	private ImageView ivTitle;
	private Button btnSure;
	private LinearLayout llContent;
	private GroupLinearLayout groupLinearLayout;
	private List<Map<String, Object>> listMapName = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listMapValue = new ArrayList<Map<String, Object>>();
	private int type;// 0修改，1添加
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_detail);
		Intent intent = getIntent();
		// A missing extra gives 0, which takes the edit path.
		type = intent.getIntExtra("type", 0);
		if (type == 0) {
			listMapValue = (List<Map<String, Object>>) intent.getSerializableExtra("listMapValue");
			id=intent.getIntExtra("id", 0);
		}
		// Each map in this list becomes one group in the form.
		listMapName = (List<Map<String, Object>>) getIntent().getSerializableExtra("listDetailName");
		// initView must run first, because initData adds to llContent and the listeners use the
		// views it finds.
		initView();
		initListener();
		initData();
	}

	private void initData() {
		groupLinearLayout = new GroupLinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		groupLinearLayout.setOrientation(LinearLayout.VERTICAL);
		groupLinearLayout.setBackgroundResource(R.drawable.lj_bg_content);
		groupLinearLayout.setPadding(0, UIHelper.dp2px(this, 10), 0, UIHelper.dp2px(this, 10));
		int size = listMapName.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> mapValue = listMapName.get(i);
			groupLinearLayout.addDetailGroup(mapValue);
		}
		groupLinearLayout.setLayoutParams(params);
		// Index 0 puts the form before any children llContent already has.
		llContent.addView(groupLinearLayout, 0);
		if (type == 0) {
			int valueSize = listMapValue.size();
			// Each value map gives "name" as the text and "id", which setDetailFiledValue uses to
			// find the field.
			for (int i = 0; i < valueSize; i++) {
				Map<String, Object> map = listMapValue.get(i);
				String value = StringUtils.getString(map.get("name"));
				String paramid = StringUtils.getString(map.get("id"));
				groupLinearLayout.setDetailFiledValue(value, paramid);
			}
		}
		// Runs after the form is added, so its views also get the fonts.
		MyApplication.changFonts(llContent, AddDetailActivity.this);
	}

	/**
	 * The request code is used as the id of the date field to update; only RESULT_OK writes the
	 * returned "time" string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求码 和结果码
		if (resultCode == RESULT_OK) {
			// 日期
			groupLinearLayout.setDateValueById(requestCode, data.getStringExtra("time"));
		}
	};

	private void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag=groupLinearLayout.detailIsEmpty();
				if(flag){
					//返回true说明带*的必填项中有空值
					UIHelper.ToastMessage(AddDetailActivity.this,R.string.behind_has_star_can_not_empty);
				}else{
					//导入所有填写项的详细信息
					List<Map<String, Object>> listMap = groupLinearLayout.getDetailFiledValue();
					Intent mIntent = new Intent();
					mIntent.putExtra("listDetailValue", (Serializable) listMap);
					// Only edit mode sends the id back, so the caller can tell which entry the
					// values replace.
					if (type == 0) {
						mIntent.putExtra("id", id);
						setResult(RESULT_OK, mIntent);
					}else{
						setResult(RESULT_OK, mIntent);
					}
					// finish() does not end this method, so the keyboard is still hidden after it.
					finish();
					//隐藏输入法软件盘，确定后关闭
					UIHelper.collapseSoftInputMethod(AddDetailActivity.this, v);
				}
			}
		});
	}

	/**
	 * Code 3 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a back
	 * press from the other results.
	 */
	private void back() {
		Intent mIntent = new Intent();
		setResult(3, mIntent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		// The title image follows the mode: the amend image for edit, the add image otherwise.
		if (type == 0) {
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_amend_detail);
		} else {
			ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_add_detail);
		}
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		btnSure = (Button) findViewById(R.id.btn_sure);
	}
}
