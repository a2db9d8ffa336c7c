package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;

/**
 * 多选项表格。A tap toggles a cell; getStr gives the selected names joined by ",", or "" when none
 * is selected.
 */
public class MultiChoiceGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity context;
	private List<Map<String, Object>> listMap;
	private LayoutInflater mInflater;
	private boolean[] selectItem;

	public MultiChoiceGridAdapter(Activity context, List<Map<String, Object>> listMap) {
		this.context = context;
		this.listMap = listMap;
		this.mInflater = LayoutInflater.from(context);
		this.selectItem = new boolean[listMap.size()];
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_multi_choice_grid, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			MyApplication.changFonts(convertView, context);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtils.getString(getItem(position).get("name")));
		holder.tvName.setSelected(selectItem[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem[position] = !selectItem[position];
		notifyDataSetChanged();
	}

	public String getStr() {
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < selectItem.length; i++) {
			if (selectItem[i]) {
				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}
				strBuffer.append(StringUtils.getString(listMap.get(i).get("name")));
			}
		}
		return strBuffer.toString();
	}

	private class ViewHolder {
		public TextView tvName;
	}
}
