/*
 * Binds to-do or handled work items to tiles whose icon and shown name depend on isTodo and the
 * item's type. Sizes come from the parent's measured size. Each tile and image is at least a third
 * of the parent's width. The image takes a quarter of the parent's height in past mode and the
 * full height otherwise. A tap hands the item and both flags to IntentUtils.mainDoItemClick.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beans.WorkToDoRespondItem;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.IntentUtils;
import utils.ViewFinder;

public class WorkToDoAdapter extends CommenBaseAdapter<WorkToDoRespondItem> {

	Boolean isTodo;
	Boolean isPast;

	public WorkToDoAdapter(Context context,
			ArrayList<WorkToDoRespondItem> data, Boolean isTodo, Boolean isPast) {
		super(context, data);
		this.isTodo = isTodo;
		this.isPast = isPast;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {

		final WorkToDoRespondItem item = getItem(position);
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.work_todo_item, null);

			holder = new ItemHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.rl = ViewFinder.findViewById(convertView, R.id.rl);
			holder.iv = ViewFinder.findViewById(convertView, R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Defaults for a type that matches no case: the pending-work icon and the sender name.
		int res = R.drawable.main_dbgz_selecter;
		String showName = item.sendName;
		// isTodo=true代表待办箱为true，false为已办箱
		if (isTodo) {
			// In the to-do box only types 1 to 4 are matched, so type 5 keeps the defaults above.
			switch (item.type) {
			// 待办工作
			case 1:
				res = R.drawable.main_dbgz_selecter;
				break;
			// 待参与的会议
			case 2:
				res = R.drawable.main_wcydhy_selecter;
				showName = item.realName;
				break;
			// 待审批的申请
			case 3:
				res = R.drawable.main_wddsp_selecter;
				showName = item.name;
				break;
			// 未读的督查
			case 4:
				res = R.drawable.main_wdsq_selecter;
				showName = item.name;
				break;
			}
		} else {
			// The handled box also matches type 5. Types 2, 3 and 5 show realName, and types 1 and
			// 4 show the sender.
			switch (item.type) {
			// 我的工作追踪
			case 1:
				res = R.drawable.main_wdgzzz_selecter;
				showName = item.sendName;
				break;
			// 我的会议
			case 2:
				res = R.drawable.main_wdhy_selecter;
				showName = item.realName;
				break;
			// 我的申请
			case 3:
				res = R.drawable.main_wdsq_doing_selecter;
				showName = item.realName;
				break;
			// 我关注的工作追踪
			case 4:
				res = R.drawable.main_wdgzzz_doing_selecter;
				showName = item.sendName;
				break;
			// 申请关注
			case 5:
				res = R.drawable.main_sqgz_doing_selecter;
				showName = item.realName;
				break;
			}
		}
		
		// Reset on every bind, so a recycled tile is resized for the parent it is bound in.
		holder.rl.setMinimumWidth(parent.getMeasuredWidth() / 3);
		if (isPast)
			holder.rl.setMinimumHeight(parent.getMeasuredHeight()/4);
		
		holder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cast requires the adapter to be built with an Activity context; otherwise
				// the tap throws.
				IntentUtils.mainDoItemClick((Activity)mContext, item, isTodo, isPast);
			}
		});

		// Written into the existing layout params. For example, a parent 800 px tall gives 200 px
		// in past mode and 800 px otherwise.
		if (isPast)
			holder.iv.getLayoutParams().height = parent
					.getMeasuredHeight() / 4;
		else
			holder.iv.getLayoutParams().height = parent
					.getMeasuredHeight();
		holder.iv.setMinimumWidth(parent
				.getMeasuredWidth() / 3);
		holder.iv.setImageResource(res);
		
		holder.name.setText(showName);
		// A createDate of 0 shows no time. Otherwise it shows as month-day hour:minute.
		if (item.createDate != 0) {
			holder.time.setText(CommonUtil.getFormatTime(item.createDate,
					"MM-dd HH:mm"));
		} else {
			holder.time.setText("");
		}
		MyApplication.changFonts(convertView, mContext);
		return convertView;
	}

	public class ItemHolder {
		ImageView iv;
		TextView name;
		TextView time;
		RelativeLayout rl;
	}

}
