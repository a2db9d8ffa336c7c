/*
 * Multi-select list that keeps one boolean per row beside the caller's list. getMyView draws the
 * checked or unchecked icon from that flag; a tap flips the flag, rewrites etType and redraws;
 * getIdStr reads the chosen ids back in list order. The flag array is sized once, at construction,
 * so the list must keep that length.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.StringUtils;

/**
 * 多选列表。A tap toggles a row and writes the names of all selected rows, joined by ",", into
 * etType. selectItem[i] belongs to listMap[i].
 */
public class MultiChoiceAdapter extends NameListAdapter implements AdapterView.OnItemClickListener {

	private EditText etType;
	private boolean[] selectItem;

	public MultiChoiceAdapter(Context context, List<Map<String, Object>> listMap, EditText etType) {
		super(context, listMap, R.layout.item_multi_choice);
		this.etType = etType;
		// One flag per row, all false at first.
		this.selectItem = new boolean[listMap.size()];
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		convertView = super.getMyView(position, convertView, parent);
		ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_choice);
		ivChoice.setImageResource(selectItem[position] ? R.drawable.lj_ic_radio_check : R.drawable.lj_ic_radio_uncheck);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: rows A, B and C with A already selected; tapping C sets etType to "A,C".
		selectItem[position] = !selectItem[position];
		etType.setText(selectedNames(selectItem));
		notifyDataSetChanged();
	}

	/**
	 * 选中项的 id（文本形式，如 "3.0"）
	 */
	public List<String> getIdStr() {
		List<String> listStr = new ArrayList<String>();
		for (int i = 0; i < selectItem.length; i++) {
			if (selectItem[i]) {
				listStr.add(StringUtils.getString(mData.get(i).get("id")));
			}
		}
		return listStr;
	}

	/**
	 * The array replaces the current flags by direct assignment with no copy, so it must hold one
	 * entry per row.
	 */
	public void setSelectItem(boolean[] selectItem) {
		this.selectItem = selectItem;
	}
}
