/*
 * Shows a dialog of review opinions, one row per map in the given list. Each row shows the
 * operator, a formatted time, the shared node type, the opinion text and a pass or reject icon.
 * The rows are built in onCreate, which runs on the first show, from the list kept by the
 * constructor.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;
import utils.UIHelper;

/**
 * 查看意见对话框
 */

public class CheckOpinionDialog extends Dialog {

    // 当前上下文
    private Context context;
    // 数据
    private List<Map<String, Object>> listMap;
    // 线性布局管理器
    private LinearLayout llContent;
    // 节点类型
    private String nodeType = "";

    public CheckOpinionDialog(Context context,
                              List<Map<String, Object>> listMap, String nodeType) {
        super(context);
        // The list is kept as given and is only read when onCreate builds the rows.
        this.listMap = listMap;
        this.context = context;
        this.nodeType = nodeType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check_opinion);
        // 初始化布局
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        // 添加内容
        int size = listMap.size();
        // An empty list leaves the content area empty, and a null list throws a
        // NullPointerException at size().
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = listMap.get(i);
            llContent.addView(getView(map));
        }
    }

    /**
     * 获取查看审核的相应条目内容
     *
     * @param map：意见数据
     * @return
     */
    private View getView(Map<String, Object> map) {

        // 填充视图
        View contentView = View.inflate(context,
                R.layout.common_apply_check_opinion, null);
        // 获取控件
        TextView tvOperator = (TextView) contentView
                .findViewById(R.id.tv_operator);
        TextView tvOperationTime = (TextView) contentView
                .findViewById(R.id.tv_operation_time);
        TextView tvCheckType = (TextView) contentView
                .findViewById(R.id.tv_check_type);
        TextView tvOpinion = (TextView) contentView
                .findViewById(R.id.tv_opinion);
        ImageView ivCheckStatus = (ImageView) contentView
                .findViewById(R.id.iv_check_status);

        // 绑定数据
        tvOperator.setText(StringUtils.getString(map.get("employeeName")));
        // createTime is converted by UIHelper.getDate using the pattern yyyy-MM-dd HH:mm:ss.
        tvOperationTime.setText(UIHelper.getDate(
                StringUtils.getString(map.get("createTime")), "yyyy-MM-dd HH:mm:ss"));
        // Every row shows the same node type, which is taken from the constructor.
        tvCheckType.setText(nodeType);
        tvOpinion.setText(StringUtils.getString(map.get("idea")));

        String status = StringUtils.getString(map.get("result"));
        String pass = context.getResources().getString(R.string.pass);
        // This is an exact match against the app's "pass" string. Any other result, including an
        // empty one, shows the reject icon.
        if (status.equals(pass)) {
            ivCheckStatus.setImageResource(R.drawable.lj_ic_apply_task_status_pass);
        } else {
            ivCheckStatus.setImageResource(R.drawable.lj_ic_apply_task_status_reject);
        }
        // 设置字体
        MyApplication.changFonts(contentView, context);
        return contentView;
    }

}
