/*
 * Popup that shows a list of text lines, one inflated view per string, stacked in a content
 * container that setViews clears and refills. It takes focus, uses the given width and wraps its
 * height, and any tap on its view dismisses it.
 */
package view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;

import utils.UIHelper;

public class ReminderPopupWindow extends PopupWindow {

	private Activity mActivity;
	private LinearLayout llContent;
	private View mMenuView;

	@SuppressWarnings("deprecation")
	public ReminderPopupWindow(Activity activity, int width) {
		super(activity);
		this.mActivity = activity;
		this.mMenuView = View.inflate(activity, R.layout.popu_reminder, null);
		initViews();
		this.setContentView(mMenuView);

		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.my_popupwindow);
		// Fully transparent, so only the inflated layout's own backgrounds are visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 初始化组件
	private void initViews() {
		llContent = (LinearLayout) mMenuView.findViewById(R.id.ll_content);
	}

	public void setViews(List<String> listStr) {
		// Clearing first makes repeated calls replace the lines instead of adding to them.
		llContent.removeAllViews();
		int listStrSize = listStr.size();
		for (int i = 0; i < listStrSize; i++) {
			llContent.addView(getContentView(listStr.get(i), i));
		}
		MyApplication.changFonts(mMenuView, mActivity);
	}

	private View getContentView(String text, int i) {
		View contentView = View.inflate(mActivity, R.layout.common_textview,
				null);
		TextView tvContent = (TextView) contentView
				.findViewById(R.id.tv_name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Puts a 5 dp gap above every line.
		params.setMargins(0, UIHelper.dp2px(mActivity, 5), 0, 0);
		contentView.setLayoutParams(params);
		tvContent.setText(text);
		// The first line is shown in full; every later one is cut to two lines ending in an
		// ellipsis.
		if(i > 0){
			tvContent.setEllipsize(TextUtils.TruncateAt.END);
			tvContent.setMaxLines(2);
		}
		return contentView;
	}

}
