/*
 * Shows the chain of parent departments as an indented list on CommenBaseAdapter, with each row
 * shifted right by its position. The isExpand flag collapses the list to its first row. The toggle
 * for it appears only on row 0, and only when there are more than 5 entries. Tapping any row
 * except the last posts its department on the EventBus as click_parent_department.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.Department_choose;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

import utils.ViewFinder;

public class ChooseParentAdapter extends CommenBaseAdapter<Department_choose> {

	public ChooseParentAdapter(Context mContext, ArrayList<Department_choose> mData) {
		super(mContext, mData);
	}

	private Boolean isExpand = true;

	@Override
	public int getCount() {
		// When collapsed, at most one row shows: 8 entries give 1, and an empty list gives 0.
		return isExpand ? super.getCount() : Math.min(super.getCount(), 1);
	}

	@Override
	public View getMyView(final int position,View v,ViewGroup parent) {
		ItemHolder holder = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.item_choosedepartment, null);
			holder = new ItemHolder();
			holder.expand = ViewFinder.findViewById(v, R.id.expand);
			holder.tv = ViewFinder.findViewById(v, R.id.tv);
			holder.ll = ViewFinder.findViewById(v, R.id.ll);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}
		if (mData.size() > 5 && position == 0) {
			holder.expand.setVisibility(View.VISIBLE);
		} else {
			holder.expand.setVisibility(View.GONE);
		}

		// Row 0 gets no left icon and every later row gets the red point; all rows get the
		// cons_smore2 drawable on the right.
		holder.tv.setCompoundDrawablesWithIntrinsicBounds(
				(position == 0 ? 0 : R.drawable.icon_redpoint), 0,
				R.drawable.cons_smore2, 0);
		holder.tv.setText(getItem(position).dept_name);
			
		holder.ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The last visible row is excluded and posts nothing; when collapsed, getCount is
				// 1, so even row 0 does nothing.
				if(position < getCount() - 1){
					EventBus.getDefault().post(getItem(position), "click_parent_department");
				}
			}
		});
		holder.expand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isExpand = !isExpand;
				notifyDataSetChanged();
			}
		});
		// Indentation grows by 20 pixels per position: row 3 starts 60 pixels in.
		holder.tv.setPadding(position * 20, 0, 0, 0);
		MyApplication.changFonts(v, mContext);
		return v;
	}

	public class ItemHolder {
		ImageView iv;
		ImageView expand;
		TextView tv;
		LinearLayout ll;
	}
}
