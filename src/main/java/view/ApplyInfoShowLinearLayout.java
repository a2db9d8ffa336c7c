/*
 * Builds read-only application details. Each addGroup call appends one bordered box to this
 * layout. The box lists name and value rows and shows an approval status icon in its top-right
 * corner. When a group has more than five entries, the sixth entry onward goes into a sublist that
 * starts hidden. A tap row placed below the box then expands or collapses that sublist and swaps
 * its arrow icon.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;
import utils.UIHelper;

/**
 * 申请信息显示界面
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ApplyInfoShowLinearLayout extends LinearLayout {

    // 布局ID
    private final int COMMON_APPLY_DETAIL = R.layout.common_apply_info_item;// 申请信息项布局ID
    private final int COMMON_APPLY_PULL_DOWN = R.layout.common_btn_apply_info_more;// 申请信息项下拉布局ID

    // 上下文
    private Context mContext = null;
    // 布局管理器
    private LayoutInflater mInflater;
    // 收缩状态标识
    private boolean ifShink = false;

    public ApplyInfoShowLinearLayout(Context context) {
        super(context);
        mContext = context;
        // Both row layouts are inflated through this inflater.
        mInflater = LayoutInflater.from(mContext);
    }

    public ApplyInfoShowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 添加一组申请信息文本框
     *
     * @param listMap：一组申请信息项
     */
    public void addGroup(List<Map<String, Object>> listMap, int status) {

        // listMap must not be null, and the size is taken before attachment entries are filtered
        // out.
        int listMapSize = listMap.size();

        RelativeLayout rl = new RelativeLayout(mContext);
        // 设置背景图片
        rl.setBackgroundResource(R.drawable.lj_bg_text_input);
        // The padding is 10dp on the left, 30dp at the top, none on the right and 10dp at the
        // bottom.
        rl.setPadding(UIHelper.dp2px(mContext, 10), UIHelper.dp2px(mContext, 30),
                0, UIHelper.dp2px(mContext, 10));

        // 创建一个线性布局管理器，用于添加item项
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The list is the box's first child. The icon is added after it, so the icon draws on top
        // of the list at the right edge.
        rl.addView(ll);

        // 当数据数大于5时，采用收缩布局
        LinearLayout llHide = null;
        // The hidden list only exists when there are more than five entries; it starts collapsed.
        if (listMapSize > 5) {
            llHide = new LinearLayout(mContext);
            llHide.setOrientation(LinearLayout.VERTICAL);
            llHide.setVisibility(View.GONE);
        }

        for (int i = 0; i < listMapSize; i++) {
            // 把附件列表去掉
            if (!(StringUtils.getString(((Map<String, Object>) listMap.get(i)
                    .get("element")).get("name")).equals("附件"))) {
                // The split uses the entry's index, not how many rows were added. With 8 entries,
                // indexes 0–4 are shown and 5–7 are hidden, even if one of the first five was
                // skipped. An index above 4 implies more than five entries, so llHide exists here.
                if (i > 4) {
                    llHide.addView(getDetailView(listMap.get(i)));
                } else {
                    ll.addView(getDetailView(listMap.get(i)));
                }
            }

        }

        // 设置审批状态图标
        ImageView iv = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.setMargins(0, 0, UIHelper.dp2px(mContext, 10), 0);
        iv.setLayoutParams(params);
        // Statuses 0 to 4 each pick an icon. Any other value leaves the ImageView with no
        // background.
        switch (status) {
            case 0:
                // 审批中
                iv.setBackgroundResource(R.drawable.lj_ic_apply_task_status_underway);
                break;
            case 1:
                // 审批不通过
                iv.setBackgroundResource(R.drawable.lj_ic_apply_task_status_reject);
                break;
            case 2:
                // 审批通过
                iv.setBackgroundResource(R.drawable.lj_ic_apply_task_status_pass);
                break;
            case 3:
                // 审批完成
                iv.setBackgroundResource(R.drawable.lj_ic_apply_task_status_end);
                break;
            case 4:
                // 审批撤销
                iv.setBackgroundResource(R.drawable.lj_ic_apply_task_status_cancel);
                break;
        }

        rl.addView(iv);

        // The box is added before the toggle row, so the toggle appears after it in this layout.
        addView(rl);

        // 当收缩布局的应用信息条数大于0时将，显示下拉布局
        if (llHide != null) {
            // 将收缩布局加到显示布局
            ll.addView(llHide);
            // 显示下拉按钮
            View view = getShrinkView(llHide);
            addView(view);
        }

    }

    /**
     * 获取条目详情内容视图
     *
     * @param mapParam：条目项
     * @return
     */
    private View getDetailView(Map<String, Object> mapParam) {

        // Inflating with no parent leaves out the layout root's layout_ attributes, so addView
        // gives the row default parameters.
        View contentView = mInflater.inflate(COMMON_APPLY_DETAIL, null);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tvValue = (TextView) contentView.findViewById(R.id.tv_value);

        String strUnit = StringUtils.getString(mapParam.get("unit"));
        if (StringUtils.isEmpty(strUnit)) {
            // The value is followed directly by the unit with no separator: a dataValue of "3" and
            // a unit of "kg" show as "3kg".
            tvValue.setText(StringUtils.getString(mapParam.get("dataValue")));
        } else {
            tvValue.setText(StringUtils.getString(mapParam.get("dataValue"))
                    + strUnit);
        }

        tvName.setText(StringUtils.getString(mapParam.get("name")));
        return contentView;

    }

    /**
     * 获取收缩视图
     *
     * @param llHide：收缩布局
     * @return
     */
    private View getShrinkView(final LinearLayout llHide) {

        // The row is inflated without a parent, so its parameters are set by hand below: full
        // width, wrap-content height and a 2dp top margin.
        View contentView = mInflater.inflate(COMMON_APPLY_PULL_DOWN, null);
        final ImageView ivShrink = (ImageView) contentView
                .findViewById(R.id.iv_shrink);
        // 设置下拉布局的参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UIHelper.dp2px(mContext, 2), 0, 0);
        contentView.setLayoutParams(params);
        // Each tap flips the sublist. When it collapses, the unfold icon shows. When it expands,
        // the shrink icon shows. The icon shown before the first tap comes from the inflated
        // layout.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each group asks its own hidden list: ifShink is one field for the whole layout.
                if (llHide.getVisibility() == View.VISIBLE) {
                    llHide.setVisibility(View.GONE);
                    ivShrink.setImageResource(R.drawable.lj_ic_unfold);
                    ifShink = false;
                } else {
                    llHide.setVisibility(View.VISIBLE);
                    ivShrink.setImageResource(R.drawable.lj_ic_shrink);
                    ifShink = true;
                }
            }
        });

        return contentView;

    }

}
