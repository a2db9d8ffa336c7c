/*
 * Lists searched employees as "department-name" rows with a selection mark, keeping one selected
 * flag per item in a parallel list. A tap toggles the flag only when SelectData.isCanSelect
 * returns an empty message; otherwise that message is shown as a toast. addData then copies every
 * selected employee into SelectData.people, keyed by employee id.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.Employee_search;
import beans.People;
import beans.SelectData;

import com.litesuits.android.log.Log;
import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import utils.ToastUtils;
import utils.ViewFinder;

public class SearchPeopleAdapter extends CommenBaseAdapter<Employee_search> {

	/**
	 * Same order and length as the data at construction time. Entry i holds the selected state of
	 * item i.
	 */
	ArrayList<Boolean> select=new ArrayList<Boolean>();

	public SearchPeopleAdapter(Context context, ArrayList<Employee_search> data) {
		super(context, data);
		for (int i = 0; i < mData.size(); i++) {
			select.add(false);
		}
	}

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {

		final Employee_search item = getItem(position);
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_searchpeople, null);

			holder = new ItemHolder();
			holder.select = ViewFinder.findViewById(convertView,
					R.id.select);
			holder.tv = ViewFinder
					.findViewById(convertView, R.id.tv);
			holder.ll = ViewFinder.findViewById(convertView,
					R.id.ll);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Set on every bind so a recycled row shows this item's state.
		holder.select.setSelected(select.get(position));
		holder.tv.setText(item.deptName+"-"+item.realname);
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SelectData.isCanSelect(item).length()>0)
				{
					ToastUtils.showToast(mContext, SelectData.isCanSelect(item));
				}
				else
				{
					// Toggles the flag and redraws, so the mark updates through the bind above.
					select.set(position, !select.get(position));
					notifyDataSetChanged();
				}
			}
		});
		MyApplication.changFonts(convertView, mContext);
		return convertView;
	}

	public void addData(){
		// Walks all items and adds only the flagged ones. The flags are left set afterwards.
		for (int i = 0; i < mData.size(); i++) {
			Employee_search item=mData.get(i);
			if(select.get(i)){
				SelectData.people.append(item.employeeId,  new People(item.employeeId, item.deptName, item.departLevel, item.realname, item.deptId));
				Log.v("test", "添加"+item.realname);
			}
			
		}
	}

	public class ItemHolder {
		ImageView select;
		TextView tv;
		LinearLayout ll;
	}

}
