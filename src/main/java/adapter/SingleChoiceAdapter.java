/*
 * Binds each map's "name" into the item_radio_list row, with position i showing the list's entry
 * i; everything else comes from NameListAdapter.
 */
package adapter;

import android.content.Context;

import com.cytano.R;

import java.util.List;
import java.util.Map;

/**
 * 单选对话框的列表，一行一项，显示每项的 "name"。Rows match the list one to one (no header).
 */
public class SingleChoiceAdapter extends NameListAdapter {

	public SingleChoiceAdapter(Context context, List<Map<String, Object>> listMap) {
		super(context, listMap, R.layout.item_radio_list);
	}
}
