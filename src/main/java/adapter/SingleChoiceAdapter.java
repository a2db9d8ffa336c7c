package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;

/**
 * 单选对话框的列表，一行一项，显示每项的 "name"。Rows match the list one to one (no header).
 */
public class SingleChoiceAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> listMap;
	private LayoutInflater mInflater;

	public SingleChoiceAdapter(Context context, List<Map<String, Object>> listMap) {
		this.context = context;
		this.listMap = listMap;
		this.mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.item_radio_list, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			MyApplication.changFonts(convertView, context);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtils.getString(getItem(position).get("name")));
		return convertView;
	}

	private class ViewHolder {
		public TextView tvName;
	}
}
