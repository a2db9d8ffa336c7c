/*
 * Shows each option string in the groupItem text of opt_item_view. The array is copied into a new
 * list, so later changes to the caller's array do not reach the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row per option of the operation popup (opt_list).
 */
public class OptAdapter extends CommenBaseAdapter<String> {

	public OptAdapter(Context mContext, String[] opts) {
		super(mContext, new ArrayList<String>(Arrays.asList(opts)));
	}

	@Override
	public View getMyView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = mInflater.inflate(R.layout.opt_item_view, parent, false);
		}
		TextView groupItem = (TextView) v.findViewById(R.id.groupItem);
		groupItem.setText(mData.get(position));
		// Fonts are reapplied on every bind, recycled views included.
		MyApplication.changFonts(v, mContext);
		return v;
	}
}
