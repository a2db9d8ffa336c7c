package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.StringUtils;

/**
 * 多选列表。A tap toggles a row and writes the names of all selected rows, joined by ",", into
 * etType. selectItem[i] belongs to listMap[i].
 */
public class MultiChoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<Map<String, Object>> listMap;
	private EditText etType;
	private LayoutInflater mInflater;
	private boolean[] selectItem;

	public MultiChoiceAdapter(Context context, List<Map<String, Object>> listMap, EditText etType) {
		this.context = context;
		this.listMap = listMap;
		this.etType = etType;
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
			convertView = mInflater.inflate(R.layout.item_multi_choice, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivChoice = (ImageView) convertView.findViewById(R.id.iv_choice);
			convertView.setTag(holder);
			MyApplication.changFonts(convertView, context);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtils.getString(getItem(position).get("name")));
		if (selectItem[position]) {
			holder.ivChoice.setImageResource(R.drawable.lj_ic_radio_check);
		} else {
			holder.ivChoice.setImageResource(R.drawable.lj_ic_radio_uncheck);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem[position] = !selectItem[position];
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < selectItem.length; i++) {
			if (selectItem[i]) {
				if (strBuffer.length() > 0) {
					strBuffer.append(",");
				}
				strBuffer.append(StringUtils.getString(listMap.get(i).get("name")));
			}
		}
		etType.setText(strBuffer.toString());
		notifyDataSetChanged();
	}

	/**
	 * 选中项的 id（文本形式，如 "3.0"）
	 */
	public List<String> getIdStr() {
		List<String> listStr = new ArrayList<String>();
		for (int i = 0; i < selectItem.length; i++) {
			if (selectItem[i]) {
				listStr.add(StringUtils.getString(listMap.get(i).get("id")));
			}
		}
		return listStr;
	}

	public void setSelectItem(boolean[] selectItem) {
		this.selectItem = selectItem;
	}

	private class ViewHolder {
		public TextView tvName;
		public ImageView ivChoice;
	}
}
