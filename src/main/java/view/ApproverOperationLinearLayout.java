/*
 * Builds the approver section. It adds a title row, then one row per approver map showing the
 * approver's name and a status text. When the approver has opinion history, the row shows a red
 * "check" label, and tapping the row opens a CheckOpinionDialog. The dialog is given that
 * approver's history and node type, then sized to full width and 250dp height.
 */
package view;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;
import utils.UIHelper;

public class ApproverOperationLinearLayout extends LinearLayout {

    // 布局ID
    private final int COMMON_APPROVER_OPERATION_TITLE = R.layout.common_approver_operation_title;// 处理人信息标题
    private final int COMMON_APPROVER_OPERATION_VALUE = R.layout.common_approver_operation_value;// 处理人信息项

    // 上下文
    private Activity mContext = null;
    // 布局解析器
    private LayoutInflater mInflater;

    public ApproverOperationLinearLayout(Activity context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public ApproverOperationLinearLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 添加处理操作人
     *
     * @param listMap
     */
    public void addGroup(List<Map<String, Object>> listMap) {

        // 添加处理人信息标题
        addApproverOperationTitle();

        // The title is added even when listMap is null. Each call appends another title with its
        // own rows.
        if (listMap != null) {
            int size = listMap.size();
            for (int i = 0; i < size; i++) {
                // 添加处理人操作值
                addApproverOperationValue(listMap.get(i));
            }
        }
    }

    /**
     * 添加处理人分组标题
     */
    private void addApproverOperationTitle() {

        // The cast needs the title layout's root to be a LinearLayout.
        LinearLayout contentView = (LinearLayout) mInflater.inflate(
                COMMON_APPROVER_OPERATION_TITLE, null);
        addView(contentView);

    }

    /**
     * 添加处理人分组内容
     *
     * @param map：处理人操作信息
     */
    private void addApproverOperationValue(Map<String, Object> map) {

        LinearLayout contentView = (LinearLayout) mInflater.inflate(
                COMMON_APPROVER_OPERATION_VALUE, null);
        TextView tvOperator = (TextView) contentView
                .findViewById(R.id.tv_operator);
        TextView tvOperation = (TextView) contentView
                .findViewById(R.id.tv_operation_type);
        TextView tvOpinion = (TextView) contentView
                .findViewById(R.id.tv_opinion);

        // Each approver map supplies employeeName, status, nodeType and listHist.
        String operatorStr = StringUtils.getString(map.get("employeeName"));
        final String statusStr = StringUtils.getInt(StringUtils.getString(map
                .get("status")));
        final String nodeType = StringUtils.getString(map.get("nodeType"));
        tvOperator.setText(operatorStr);
        // The status string is parsed as an int before the switch.
        int status = Integer.parseInt(statusStr);
        // Statuses 0 to 3 map to waiting, rejected, passed and terminated. Any other value keeps
        // the text from the layout.
        switch (status) {
            case 0:
                // 等待
                tvOperation.setText(R.string.waiting);
                break;
            case 1:
                // 已驳回
                tvOperation.setText(R.string.already_reject);
                break;
            case 2:
                // 已通过
                tvOperation.setText(R.string.already_passed);
                break;
            case 3:
                // 已终止
                tvOperation.setText(R.string.already_terminated);
                break;
        }

        // 查看操作意见
        int size;
        final List<Map<String, Object>> listHist = (List<Map<String, Object>>) map
                .get("listHist");
        // listHist must be present, because a missing list throws a NullPointerException at
        // size().
        size = listHist.size();

        if (size == 0) {
            // INVISIBLE rather than GONE keeps the opinion cell's space in the row.
            tvOpinion.setVisibility(View.INVISIBLE);
        } else {
            tvOpinion.setText(R.string.check);
            tvOpinion.setTextColor(Color.RED);
            // The whole row takes the click, not only the label.
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new dialog is built on every tap from the final listHist and nodeType
                    // captured here.
                    CheckOpinionDialog opinionCheckDialog = new CheckOpinionDialog(
                            mContext, listHist, nodeType);
                    opinionCheckDialog.show();

                    // The sizing follows show(), which is when the dialog's onCreate builds its
                    // content.
                    Window win = opinionCheckDialog.getWindow();
                    win.getDecorView().setPadding(
                            UIHelper.dp2px(mContext, 10), 0,
                            UIHelper.dp2px(mContext, 10), 0);
                    WindowManager.LayoutParams lp = win.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // The width fills the screen apart from the 10dp decor padding on each side,
                    // and the height is fixed at 250dp.
                    lp.height = UIHelper.dp2px(mContext, 250);
                    win.setAttributes(lp);
                }
            });
        }
        addView(contentView);

    }

}
