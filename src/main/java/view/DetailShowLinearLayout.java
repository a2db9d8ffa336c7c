/*
 * Lays out one row of text cells, each inflated from one layout and added with weight 1 so the
 * cells share the free space equally. Each cell stores the string id from its source map, and the
 * lookup, amend and read-back methods search the cells by that id in the order they were added.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import utils.StringUtils;
import utils.UIHelper;

@SuppressLint("SimpleDateFormat")
public class DetailShowLinearLayout extends LinearLayout {

	private LayoutInflater mInflater;
	private final int Layout_GroupID1 = R.layout.common_apply_form_item;
	private Vector<ViewHolder> mVecHolder = new Vector<ViewHolder>();
	private Context mContext = null;

	public DetailShowLinearLayout(Context context) {
		super(context);
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public DetailShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public ViewHolder addGroup(Map<String, Object> mapValue, int flag, boolean ifHasLine) {
		ViewHolder holder = new ViewHolder();
		String name = null;
		//动态布局,0的时候是name 1的时候是value
		switch (flag) {
		case 0:
			name = StringUtils.getString(mapValue.get("name"));
			break;
		case 1:
			name = StringUtils.getString(mapValue.get("value"));
			break;
		}
		// A flag other than 0 or 1 leaves name null, and that null is what the cell text and tag
		// get.
		String id = StringUtils.getString(mapValue.get("id"));
		holder.rootView = mInflater.inflate(
				Layout_GroupID1, null);
		holder.text = (TextView) holder.rootView.findViewById(R.id.tv_name);
		holder.viewLine = holder.rootView.findViewById(R.id.view_line);
		if (flag == 0) {
			// In name mode the divider is forced to 2 dp wide with a 2 dp top margin; value mode
			// keeps the size from the layout.
			LinearLayout.LayoutParams params = new LayoutParams(
					UIHelper.dp2px(mContext, 2), LayoutParams.WRAP_CONTENT);
			params.setMargins(0, UIHelper.dp2px(mContext, 2), 0, 0);
			holder.viewLine.setLayoutParams(params);
		}

		if (ifHasLine) {
			holder.viewLine.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the last cell keeps the same spacing as the others.
			holder.viewLine.setVisibility(View.INVISIBLE);
		}

		holder.text.setText(name);
		holder.id = id;
		// The tag keeps the text as first set; amendNameById later changes the text but not the
		// tag.
		holder.rootView.setTag(name);

		mVecHolder.add(holder);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 on every cell gives each an equal share, e.g. three cells each take a third.
		params.weight = 1.0f;
		addView(holder.rootView, params);
		return holder;
	}

	public List<String> getListId() {
		List<String> listStr = new ArrayList<String>();
		for (ViewHolder v : mVecHolder) {
			listStr.add(v.id);
		}
		return listStr;
	}

	public String getHolderByName(String id) {
		for (ViewHolder v : mVecHolder) {
			// The first cell with the id wins; "" comes back when none matches.
			if (v.id.equals(id)) {
				return v.text.getText().toString();
			}
		}
		return "";
	}

	public void amendNameById(String id, String value) {
		for (ViewHolder v : mVecHolder) {
			// Updates every cell with that id, not just the first.
			if (v.id.equals(id)) {
				v.text.setText(value);
			}
		}
	}

	public List<Map<String, Object>> getEachLineValue() {
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		for (ViewHolder v : mVecHolder) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", v.id);
			// The current text is stored under "name" whatever flag built the cell, so value-mode
			// cells are read back as "name" too.
			map.put("name", v.text.getText().toString());
			listMap.add(map);
		}
		return listMap;
	}

	final class ViewHolder {
		public String id;
		public View rootView;
		public TextView text;
		public View viewLine;

		private ViewHolder() {
		}
	}
}
