/*
 * Grid variant of the multi-choice list. A boolean per cell, sized once from the list, is flipped
 * by onItemClick, and each redraw marks the cell's tv_name as selected so the layout's state
 * drawables show the choice. getStr builds the joined names from the same flags.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cytano.R;

import java.util.List;
import java.util.Map;

/**
 * 多选项表格。A tap toggles a cell; getStr gives the selected names joined by ",", or "" when none
 * is selected.
 */
public class MultiChoiceGridAdapter extends NameListAdapter implements AdapterView.OnItemClickListener {

	private boolean[] selectItem;

	public MultiChoiceGridAdapter(Activity context, List<Map<String, Object>> listMap) {
		super(context, listMap, R.layout.item_multi_choice_grid);
		this.selectItem = new boolean[listMap.size()];
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		convertView = super.getMyView(position, convertView, parent);
		convertView.findViewById(R.id.tv_name).setSelected(selectItem[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem[position] = !selectItem[position];
		// Redraw so the toggled cell's selected state is applied.
		notifyDataSetChanged();
	}

	public String getStr() {
		return selectedNames(selectItem);
	}
}
