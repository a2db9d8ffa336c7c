/*
 * Binds each map's "name" into the item_apply_list row layout; inflation, recycling and font setup
 * all come from NameListAdapter.
 */
package adapter;

import android.content.Context;

import com.cytano.R;

import java.util.List;
import java.util.Map;

/**
 * 申请模板列表。The list is the caller's own instance: it adds and clears rows, then calls
 * notifyDataSetChanged.
 */
public class ApplyListAdapter extends NameListAdapter {

	public ApplyListAdapter(Context context, List<Map<String, Object>> listMap) {
		super(context, listMap, R.layout.item_apply_list);
	}
}
