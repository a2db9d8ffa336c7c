/*
 * Lists sub-departments with a select icon, built on CommenBaseAdapter. Selection is read from and
 * written to the static SelectData.department collection keyed by id. Tapping the row body posts
 * the department on the EventBus as click_child_department. Tapping the icon toggles the selection
 * and redraws the list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.Department_choose;
import beans.SelectData;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

import utils.ToastUtils;
import utils.ViewFinder;

public class ChooseChildDepartmentAdapter extends CommenBaseAdapter<Department_choose> {

	public ChooseChildDepartmentAdapter(Context mContext, ArrayList<Department_choose> mData) {
		super(mContext,mData);
	}

	@Override
	public View getMyView(final int position,View v,ViewGroup parent) {
		ItemHolder holder = null;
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
		// Selected state is recomputed on every bind because a recycled row still carries the
		// previous row's state.
		holder.select.setSelected(SelectData.getDepartment(getItem(position).id,getItem(position).level));
		holder.iv.setVisibility(View.GONE);
		holder.tv.setText(getItem(position).dept_name);
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(getItem(position), "click_child_department");
			}
		});
		holder.select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SelectData.getDepartment(getItem(position).id, getItem(position).level)){
					SelectData.department.remove(getItem(position).id);
				}else{
					// A non-empty message from isCanSelect means the department may not be added;
					// it is shown as a toast and the selection is left unchanged.
					if(SelectData.isCanSelect(getItem(position)).length() > 0){
						ToastUtils.showToast(mContext, SelectData.isCanSelect(getItem(position)));
						return;
					}else{
						SelectData.department.append(getItem(position).id, getItem(position));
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
