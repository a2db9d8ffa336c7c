/*
 * Builds a vertical list of rows, each inflated from one layout and filled with a
 * DetailShowLinearLayout whose cells come from a list of maps. Rows made by addGroup are kept in
 * mVecHolder in the order added and found by the integer id passed in; deleting, reading and
 * amending all search that vector by id. Tapping an editable row other than row 0 starts
 * AddDetailActivity for a result, carrying the titles from setListMapTitle and the row's current
 * values, so setListMapTitle should be called before rows can be tapped. getDetailValue joins each
 * column across rows into one comma-separated string per id in listId.
 */
package view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytano.AddDetailActivity;
import com.cytano.MyApplication;
import com.cytano.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import utils.StringUtils;

@SuppressLint("SimpleDateFormat")
public class DetailRawLinearLayout extends LinearLayout{
	private LayoutInflater mInflater;
	/**
	 * Layout inflated for every row; it must contain dsll_detail_value and btn_reduce or the casts
	 * and lookups below fail.
	 */
	private final int Layout_GroupID1 = R.layout.common_apply_add_detail_value;
	/**
	 * Column ids read by getDetailValue; only the three-argument constructor fills it, otherwise
	 * it stays empty and getDetailValue returns an empty map.
	 */
	private List<String> listId = new ArrayList<String>();
	/**
	 * Sent to AddDetailActivity as listDetailName; it stays an empty list until setListMapTitle is
	 * called.
	 */
	private List<Map<String, Object>> listMapTitle = new ArrayList<Map<String, Object>>();
	/**
	 * Only addGroup adds here; rows from addComeAndGoApplyRecord are shown but never found by id,
	 * counted by getSize or read by getDetailValue.
	 */
	private Vector<ViewHolder> mVecHolder = new Vector<ViewHolder>();
	private Activity mContext = null;

	public DetailRawLinearLayout(Activity context) {
		super(context);
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public DetailRawLinearLayout(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public DetailRawLinearLayout(Activity context, List<String> listId) {
		super(context);
		mContext = context;
		this.listId = listId;
		this.mInflater = LayoutInflater.from(mContext);
	}

	// add a new raw
	public ViewHolder addGroup(final List<Map<String, Object>> listMap,
			final int id, int flag, int ifOperate) {
		// Ids are not checked for uniqueness: with duplicates, deteleById removes the first match,
		// getValueById returns the last, and amendById updates all of them.
		final ViewHolder holder = new ViewHolder();
		holder.id = id;
		holder.rootView = mInflater.inflate(
				Layout_GroupID1, null);
		holder.dsll = (DetailShowLinearLayout) holder.rootView
				.findViewById(R.id.dsll_detail_value);
		holder.btn = (Button) holder.rootView.findViewById(R.id.btn_reduce);
		int detailSize = listMap.size();
		// Every cell but the last shows its divider line, e.g. three maps give lines on cells 0
		// and 1 only; an empty list adds no cells.
		for (int i = 0; i < detailSize; i++) {
			if (i == detailSize - 1) {
				holder.dsll.addGroup(listMap.get(i), flag, false);
			} else {
				holder.dsll.addGroup(listMap.get(i), flag, true);
			}
		}
		// 不可操作时隐藏删除按钮
		if (ifOperate == 0) {
			holder.btn.setVisibility(View.GONE);
		}
		// 第一栏不可删除
		if (id == 0) {
			// This runs after the ifOperate check, so row 0 ends INVISIBLE even when ifOperate is
			// 0, keeping the button's space in the first row.
			holder.btn.setVisibility(View.INVISIBLE);
		}
		// 不是第一栏,并且可以操作时 点击栏目跳转到添加详细数据Activity
		if (ifOperate != 0 && id != 0) {
			holder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AddDetailActivity.class);
					intent.putExtra("id", id);
					// Values are taken from getValueById at click time, so changes made through
					// amendById since the row was added are included.
					intent.putExtra("listDetailName",
							(Serializable) listMapTitle);
					intent.putExtra("listMapValue",
							(Serializable) getValueById(id));
					intent.putExtra("type", 0);
					mContext.startActivityForResult(intent, 1001);
				}
			});
		}
		// Set on every row; when the button is GONE or INVISIBLE it cannot be tapped.
		holder.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deteleById(id);
			}
		});
		mVecHolder.add(holder);
		MyApplication.changFonts(holder.rootView, mContext);
		addView(holder.rootView);
		return holder;
	}

	// 添加只读的一栏，可点击时回调click
	public ViewHolder addComeAndGoApplyRecord(
			final List<Map<String, Object>> listMap, int flag, boolean ifClick) {
		// This holder keeps the default id 0 and is not stored in mVecHolder.
		final ViewHolder holder = new ViewHolder();
		holder.rootView = mInflater.inflate(
				Layout_GroupID1, null);
		holder.dsll = (DetailShowLinearLayout) holder.rootView
				.findViewById(R.id.dsll_detail_value);
		holder.btn = (Button) holder.rootView.findViewById(R.id.btn_reduce);
		int detailSize = listMap.size();
		for (int i = 0; i < detailSize; i++) {
			if (i == detailSize - 1) {
				holder.dsll.addGroup(listMap.get(i), flag, false);
			} else {
				holder.dsll.addGroup(listMap.get(i), flag, true);
			}
		}

		// Read-only rows never show the delete button.
		holder.btn.setVisibility(View.GONE);
		
		if (ifClick) {
			holder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the same list the row was built from, not the cells' current text.
					click(listMap);
				}
			});
			
		}
		addView(holder.rootView);
		return holder;
	}
	
	/**
	 * Empty here; a subclass can override it to react to taps on read-only rows.
	 */
	public void click(List<Map<String, Object>> listMap){
		
	}

	// delete the raw line delete the holder from mVecHolder
	public void deteleById(int targetId) {
		// The break right after remove stops the for-each before its iterator moves on past the
		// changed vector.
		for (ViewHolder v : mVecHolder) {
			int holderId = v.id;
			if (holderId == targetId) {
				removeView(v.rootView);
				mVecHolder.remove(v);
				break;
			}
		}
	}

	public void setListMapTitle(List<Map<String, Object>> listMapTitle) {
		this.listMapTitle = listMapTitle;
	}

	public int getSize() {
		// Counts addGroup rows only, including row 0.
		return mVecHolder.size();
	}

	/**
	 * Returns an empty list when no row has the id; each entry holds "id" and "name" as built by
	 * getEachLineValue.
	 */
	public List<Map<String, Object>> getValueById(int targetId) {
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		for (ViewHolder v : mVecHolder) {
			int id = v.id;
			if (id == targetId) {
				listMap = v.dsll.getEachLineValue();
			}
		}
		return listMap;
	}

	public void name() {
	}

	// 修改某一列数据
	public void amendById(int targetId, List<Map<String, Object>> listMap) {
		for (ViewHolder v : mVecHolder) {
			int id = v.id;
			if (id == targetId) {
				// Each map must carry "id" and "value"; ids that match no cell change nothing.
				int size = listMap.size();
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = listMap.get(i);
					String ids = StringUtils.getString(map.get("id"));
					String value = StringUtils.getString(map.get("value"));
					v.dsll.amendNameById(ids, value);
				}
			}
		}
	}

	// 按listId中的每个id，把各栏的值用逗号拼接，空值用空格代替
	public Map<String, Object> getDetailValue() {
		int idSize = listId.size();
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < idSize; i++) {
			String ids = listId.get(i);
			// The converted id is used both to find cells and as the suffix of the result key.
			String id = StringUtils.getInt(ids);
			StringBuffer strBuffer = new StringBuffer();
			int sizeVecHolder = mVecHolder.size();
			// 从第1项开始，跳过第0项
			for (int j = 1; j < sizeVecHolder; j++) {
				ViewHolder v = mVecHolder.get(j);
				if (StringUtils.isEmpty(v.dsll.getHolderByName(id))) {
					strBuffer.append(" ");
				} else {
					strBuffer.append(v.dsll.getHolderByName(id));
				}
				if (j != sizeVecHolder - 1) {
					strBuffer.append(",");
				}
			}
			map.put("detail" + id, strBuffer.toString());
		}

		return map;
	}

	/**
	 * Links a row's id to its inflated view, delete button and cell container.
	 */
	private final class ViewHolder {
		public int id;
		public Button btn;
		public View rootView;
		public DetailShowLinearLayout dsll;
	}
}
