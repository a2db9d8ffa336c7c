/*
 * Inflates a row layout chosen by the caller and fills its tv_name with the row map's "name",
 * turned into text. The three list adapters reuse it by passing their own layouts, and
 * selectedNames turns their per-row flags into one comma-joined text.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;

/**
 * 每行显示一项的 "name"（申请模板、单选、多选列表共用）。The list is the caller's own instance.
 */
public class NameListAdapter extends CommenBaseAdapter<Map<String, Object>> {

	private final int layout;

	public NameListAdapter(Context context, List<Map<String, Object>> listMap, int layout) {
		super(context, listMap);
		this.layout = layout;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Fonts are set only on a freshly inflated view; recycled views already carry them.
			convertView = mInflater.inflate(layout, null);
			MyApplication.changFonts(convertView, mContext);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		// A missing "name" shows as empty text.
		tvName.setText(StringUtils.getString(getItem(position).get("name")));
		return convertView;
	}

	/**
	 * 选中行的 name，以 "," 连接；selectItem[i] belongs to row i.
	 */
	protected String selectedNames(boolean[] selectItem) {
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < selectItem.length; i++) {
			if (selectItem[i]) {
				// The comma goes only before the second and later names: flags {true,false,true}
				// over A, B and C give "A,C".
				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}
				strBuffer.append(StringUtils.getString(mData.get(i).get("name")));
			}
		}
		return strBuffer.toString();
	}
}
