/*
 * Lists employees with a select icon on CommenBaseAdapter. Tapping anywhere on the row toggles the
 * employee in the static SelectData.people collection, keyed by employee id, then redraws all rows
 * so every icon matches the shared selection.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.Employee_choose;
import beans.People;
import beans.SelectData;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import utils.ToastUtils;
import utils.ViewFinder;

public class ChooseChildPeopleAdapter extends CommenBaseAdapter<Employee_choose> {

	public ChooseChildPeopleAdapter(Context mContext, ArrayList<Employee_choose> mData) {
		super(mContext,mData);
	}

	@Override
	public View getMyView(final int position,View v,ViewGroup parent) {
		ItemHolder holder = null;
		// Held as final so the click listener acts on the item bound at this position.
		final Employee_choose item = getItem(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.item_choosepeople, null);
			holder = new ItemHolder();
			holder.select = ViewFinder.findViewById(v, R.id.select);
			holder.iv = ViewFinder.findViewById(v, R.id.iv);
			holder.tv = ViewFinder.findViewById(v, R.id.tv);
			holder.ll = ViewFinder.findViewById(v, R.id.ll);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}
		holder.select.setSelected(SelectData.getPeople(item.id, item.departLevel));
		holder.iv.setVisibility(View.GONE);
		holder.tv.setText(item.realname);
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SelectData.getPeople(item.id, item.departLevel)){
					SelectData.people.remove(item.id);
				}else{
					// Non-empty text from isCanSelect vetoes the add and is shown as a toast;
					// removing an already selected employee is not checked.
					if(SelectData.isCanSelect(getItem(position)).length() > 0){
						ToastUtils.showToast(mContext, SelectData.isCanSelect(getItem(position)));
						return;
					}else{
						// Stored as a People built from the employee's id, department name, level,
						// real name and department id.
						SelectData.people.append(item.id, new People(item.id,item.dept_name,item.departLevel,item.realname,item.dept_id));
					}
				}
				
				notifyDataSetChanged();
			}
		});
		MyApplication.changFonts(v, mContext);
		return v;
	}

	public class ItemHolder {
		ImageView select;
		ImageView iv;
		TextView tv;
		LinearLayout ll;
	}
}
