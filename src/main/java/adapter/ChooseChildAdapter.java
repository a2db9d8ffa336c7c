/*
 * Lists a department's children in one list, sub-departments first and then employees, both read
 * from an EmployeeDepartmentList_choose. Checked state lives in the static SelectData department
 * and people collections keyed by id, which the other choose adapters share. Each toggle calls
 * notifyDataSetChanged to repaint the icons. Tapping a department row posts it on the EventBus
 * under the tag click_child_department, while its select icon toggles it; for an employee, the
 * whole row toggles.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.Department_choose;
import beans.EmployeeDepartmentList_choose;
import beans.Employee_choose;
import beans.People;
import beans.SelectData;

import com.cytano.MyApplication;
import com.cytano.R;

import org.simple.eventbus.EventBus;

import utils.ToastUtils;
import utils.ViewFinder;

public class ChooseChildAdapter extends BaseAdapter {

	EmployeeDepartmentList_choose data;
	Context mContext;
	public LayoutInflater mInflater;

	public ChooseChildAdapter(Context mContext, EmployeeDepartmentList_choose data) {
		this.data = data;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Order matters: indexes below departments.size() are departments, and the rest are
		// employees.
		return data.departments.size() + data.employees.size();
	}

	/**
	 * getItem and getItemId return a fixed null and 0; getView resolves rows from data directly
	 * instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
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
		if (position < data.departments.size()) {
			final Department_choose item = data.departments.get(position);
			holder.select.setSelected(SelectData.getDepartment(item.id,item.level));
			holder.iv.setVisibility(View.GONE);
			holder.tv.setText(item.dept_name);
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(item, "click_child_department");
				}
			});
			holder.select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SelectData.getDepartment(item.id, item.level)){
						SelectData.department.remove(item.id);
					}else{
						// isCanSelect returns a message, and any non-empty text blocks the
						// selection and is shown as a toast.
						if(SelectData.isCanSelect(item).length() > 0){
							ToastUtils.showToast(mContext, SelectData.isCanSelect(item));
							return;
						}else{
							SelectData.department.append(item.id, item);
						}
					}
					// Redraws every row so each select icon reflects the changed SelectData.
					notifyDataSetChanged();
				}
			});
		}else{
			// Employees are offset by the department count: with 3 departments, position 5 is
			// employee index 2.
			final Employee_choose item = data.employees.get(position - data.departments.size());
			holder.select.setSelected(SelectData.getPeople(item.id, item.departLevel));
			holder.iv.setVisibility(View.GONE);
			holder.tv.setText(item.realname);
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SelectData.getPeople(item.id, item.departLevel)){
						SelectData.people.remove(item.id);
					}else{
						if(SelectData.isCanSelect(item).length() > 0){
							ToastUtils.showToast(mContext, SelectData.isCanSelect(item));
							return;
						}else{
							// The selection stores a new People built from the employee's fields,
							// not the Employee_choose itself.
							SelectData.people.append(item.id, new People(item.id,item.dept_name,item.departLevel,item.realname,item.dept_id));
						}
					}
					
					notifyDataSetChanged();
				}
			});
		}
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
