/*
 * Screen for editing an existing work task. It loads the task passed in the intent and fills the
 * theme, content, reminder, recipient, follower and attachment views, which the user then changes
 * by typing, speaking or picking people and images. Recipient and follower choices live in two
 * DepartAndPeople holders, each shown through its own adapter, and they are staged through the
 * static SelectData collections. Sending first validates the form. Then upload() pushes any new
 * local attachments through UploadService, and only after that does editWork() post the edited
 * task as JSON. The fileids string links these steps: formatData() seeds it with the existing
 * files, and each upload callback appends a server id.
 */
package com.cytano;

import adapter.DeptAndPeopleAdapter;
import adapter.FileListAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.MyResponse;
import beans.People;
import beans.RecevierInfo;
import beans.RequestParameter;
import beans.SelectData;
import beans.SelectType;
import beans.TaskBean;
import beans.TrackWorkDetailBean;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import net.Category;
import net.Req_EditWork;
import net.Star;
import net.Type;

import org.simple.eventbus.EventBus;

import utils.CheckEmpty;
import utils.ConnectUtil;
import utils.Constant;
import utils.CreateUtil;
import utils.L;
import utils.PhotoUtil;
import utils.ToastUtils;
import utils.file.AttachmentInfo;
import utils.file.CompressUtil;
import utils.file.UploadService;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.GridViewForScrollView;

/**
 * 编辑新建工作 activity_creatework.xml
 */
@ContentView(R.layout.activity_creatework)
public class EditWorkActivity extends BaseVoiceActivity {
    /**
     * Task detail read from the "WorkDetail" extra in formatData(). When that extra holds nothing
     * it stays null, and editWork() then sends no task or record id.
     */
    private TrackWorkDetailBean mWork;

    @ViewInject(R.id.iv_title)
    ImageView ivTitle;
    @ViewInject(R.id.iv_back)
    ImageView back;
    @ViewInject(R.id.right)
    Button right;
    @ViewInject(R.id.btn_send)
    Button send;
    @ViewInject(R.id.btn_send_to)
    ImageView btn_send_to;
    @ViewInject(R.id.btn_attention)
    ImageView btn_attention;
    @ViewInject(R.id.ll_all)
    RelativeLayout ll_all;
    @ViewInject(R.id.gv_send_to)
    GridView gv_send_to;
    @ViewInject(R.id.gv_attention)
    GridView gv_attention;
    @ViewInject(R.id.ll_sendto)
    LinearLayout ll_sendto;
    @ViewInject(R.id.ll_attention)
    LinearLayout ll_attention;
    @ViewInject(R.id.btn_time)
    Button time;
    @ViewInject(R.id.sp_work_remind)
    TextView mRemind;
    @ViewInject(R.id.btn_theme)
    ImageView btn_theme;
    @ViewInject(R.id.btn_content)
    ImageView btn_content;
    @ViewInject(R.id.et_theme)
    EditText et_theme;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.addAttachmentBtn)
    ImageView mAddAttachmentBtn;


    DeptAndPeopleAdapter sendToAdapter;// 向谁汇报
    DeptAndPeopleAdapter attentionAdapter;// 关注人
    DepartAndPeople sendtoDp;   // 向谁汇报
    DepartAndPeople attentionDp;// 关注人
    /**
     * Attachments shown in the grid: server files copied in by formatData() plus compressed images
     * added by addFile(). From this list, upload() picks the local entries that still have no
     * response.
     */
    private FileListAdapter mFileListAdapter;
    private ArrayList<AttachmentInfo> mUploadInfoList = new ArrayList<AttachmentInfo>();
    /**
     * Request codes for the people chooser. onActivityResult uses them to decide which holder and
     * adapter to refresh.
     */
    public static final int REQUESTCODE_FOR_SENDTO = 101;
    public static final int REQUESTCODE_FOR_ATTENTION = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holders and adapters are built before initLinsener() and formatData(), because
        // formatData() calls setData() and notifyDataSetChanged() on them.
        sendtoDp = new DepartAndPeople();
        attentionDp = new DepartAndPeople();
        sendToAdapter = new DeptAndPeopleAdapter(mActivity, sendtoDp);
        attentionAdapter = new DeptAndPeopleAdapter(mActivity, attentionDp);
        gv_send_to.setAdapter(sendToAdapter);
        gv_attention.setAdapter(attentionAdapter);
        ivTitle.setBackgroundResource(R.drawable.title_bianji);
        right.setVisibility(View.GONE);
        send.setText("编辑");
        initLinsener();// 初始化点击事件
        GridViewForScrollView mAttachmentGridView = (GridViewForScrollView) findViewById(R.id.attachmentGridView);
        mFileListAdapter = new FileListAdapter(mActivity, mUploadInfoList);
        mAttachmentGridView.setAdapter(mFileListAdapter);

        // Must run after mFileListAdapter exists, since loading existing files ends by notifying
        // that adapter.
        formatData();

        /*
        获取etContent焦点
         */
        initFocus(this, et_theme);
        initFocus(this, et_content);
    }

    /**
     * 初始化点击事件
     */
    private void initLinsener() {
        ll_sendto.setOnClickListener(this);
        ll_attention.setOnClickListener(this);
        time.setOnClickListener(this);
        mRemind.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        btn_send_to.setOnClickListener(this);
        back.setOnClickListener(this);
        send.setOnClickListener(this);
        btn_theme.setOnClickListener(this);
        btn_content.setOnClickListener(this);
        findViewById(R.id.ll_attachment).setOnClickListener(this);
        findViewById(R.id.addAttachmentBtn).setOnClickListener(this);

        // A long press on either grid switches its adapter into show mode, and returning false
        // leaves the event unconsumed. A tap on ll_all switches both adapters back off.
        gv_send_to.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                sendToAdapter.setShow(true);
                return false;
            }
        });
        // Covers long presses on the grid view itself rather than on one of its items.
        gv_send_to.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendToAdapter.setShow(true);
                return false;
            }
        });
        btn_attention.setOnClickListener(this);
        gv_attention.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                attentionAdapter.setShow(true);
                return false;
            }
        });
        gv_attention.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                attentionAdapter.setShow(true);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_time://选择提醒时间
                hideSoftInput(et_theme);
                hideSoftInput(et_content);
                startSelectTimeActivity(false, true);
                break;
            case R.id.ll_all:// 点击gridview之外的区域--去掉list的长按点击事件
                sendToAdapter.setShow(false);
                attentionAdapter.setShow(false);
                break;
            case R.id.ll_sendto: // 向谁汇报--向动态中选择人
                // Both holders and the kind being picked are handed to SelectData before the
                // chooser or voice input starts. This keeps the shared selection state pointing at
                // the group the result belongs to.
                SelectData.setWork(sendtoDp, attentionDp, SelectType.RECEIVE);
                startPeopleChooseActivity("false",
                        REQUESTCODE_FOR_SENDTO);
                break;
            case R.id.btn_send_to: // 向谁汇报--向语音中选择人
                SelectData.setWork(sendtoDp, attentionDp, SelectType.RECEIVE);
                // type records which field the next voice result is for. update() reads it and
                // resets it to DEF.
                type = VoiceType.SENDTO;
                startSpeak();
                break;
            case R.id.ll_attention:// 关注人--向动态中选择人
                SelectData.setWork(sendtoDp, attentionDp, SelectType.ATTEND);
                startPeopleChooseActivity("false",
                        REQUESTCODE_FOR_ATTENTION);
                break;
            case R.id.btn_attention: // 关注人--向语音中选择人
                SelectData.setWork(sendtoDp, attentionDp, SelectType.ATTEND);
                type = VoiceType.ATTENTION;
                startSpeak();
                break;
            case R.id.sp_work_remind:// 提醒
                startActivity(SelectNotifyTime.class, Constant.REQUESTCODE_FOR_SELECT_NOTIFYTIME);
                break;
            case R.id.btn_theme:// 主题语音
                type = VoiceType.THEME;
                startSpeak();
                break;
            case R.id.btn_content:// 内容语音
                type = VoiceType.CONTENT;
                startSpeak();
                break;
            case R.id.ll_attachment:
            case R.id.addAttachmentBtn:
                // Leaves delete mode and redraws the grid before a new file is picked.
                mFileListAdapter.setDeteleMode(false);
                mFileListAdapter.notifyDataSetChanged();
                addAttachment();
                break;
            case R.id.btn_send:
                // The result is treated as "a required field is empty". Only when it is false does
                // upload() run, and that in turn leads to editWork().
                boolean isEmpty = CheckEmpty.checkEditText(mActivity, et_theme,
                        et_content, mRemind);
                if (!isEmpty)
                    upload();
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 添加附件
     */
    public void addAttachment(View view) {
        // The picker is limited to image MIME types. The chosen item comes back under
        // GALLERY_REQUEST_CODE and is handled by addFile().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, Constant.GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of a chooser leaves both holders
        // and the reminder text as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_FOR_SENDTO:
                    // The people chooser's intent data is not read. setData() is called on the
                    // holder that matches the request code, and then its adapter redraws.
                    sendtoDp.setData();
                    sendToAdapter.notifyDataSetChanged();
                    break;
                case REQUESTCODE_FOR_ATTENTION:
                    attentionDp.setData();
                    attentionAdapter.notifyDataSetChanged();
                    break;
                // The notify-time picker and the time-range picker both return their text in the
                // "time" extra, which replaces the reminder field. A null intent leaves the field
                // unchanged.
                case Constant.REQUESTCODE_FOR_SELECT_NOTIFYTIME:
                    if (data != null) {
                        mRemind.setText(data.getStringExtra("time"));
                    }
                    break;
                case Constant.REQUESTCODE_FOR_SELECT_TIME:// 设定提醒时间范围
                    if (data != null) {
                        mRemind.setText(data.getStringExtra("time"));
                    }
                    break;
                case Constant.GALLERY_REQUEST_CODE:
                    addFile(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传附件
     */
    private void upload() {
        // Without a network, nothing is uploaded or sent. The user only sees a toast.
        if (!ConnectUtil.isNetworkAvailable(this)) {
            toast("世界最遥远的距离就是没有网络，请检查！");
            return;
        }
        if (!mUploadInfoList.isEmpty()) {
            ArrayList<AttachmentInfo> mNeedUploadInfoList = new ArrayList<AttachmentInfo>();
            for (int i = 0; i < mUploadInfoList.size(); i++) {
                AttachmentInfo info = mUploadInfoList.get(i);

                // Only local files whose response is still empty need uploading. Server files and
                // files already uploaded are skipped, so a retry after a partial upload sends only
                // the rest.
                if (info.isLocalFile() && TextUtils.isEmpty(info.getResponse())) {
                    Log.e("test", "i: " + i);
                    mNeedUploadInfoList.add(info);
                }
            }
            // When every attachment is already on the server, the task is sent right away.
            if (mNeedUploadInfoList.size() == 0) {
                editWork();
                return;
            }
            // The listener is registered before the service starts. On error it dismisses the
            // dialog and toasts without calling editWork(), so the task is not saved when an
            // upload fails.
            UploadService.addUploadCompleteListener(new UploadService.UploadCompleteListener() {
                @Override
                public void onError(AttachmentInfo attachmentInfo) {
                    dismissCustomDialog();
                    toast(R.string.upload_attachment_fail);
                }

                @Override
                public void onComplete(ArrayList<AttachmentInfo> attachmentInfoList) {
                    dismissCustomDialog();
                    editWork();

                }

                @Override
                public void onTotalProgress(int totalProgress, AttachmentInfo info) {
                    // Each call appends info's response to fileids, adding a comma only if the
                    // string already has content. For example, "before_5.jpg" plus a response of
                    // 77 gives "before_5.jpg,77".
                    if (!TextUtils.isEmpty(fileids)) {
                        fileids = fileids + ",";
                    }
                    fileids = fileids + info.getResponse();
                }
            });
            Intent mUploadService = new Intent(this, UploadService.class);
            mUploadService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the subset that needs uploading is passed to the service, as the
            // "attachmentList" extra.
            mUploadService.putExtra("attachmentList", mNeedUploadInfoList);
            startService(mUploadService);
        } else {
            editWork();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops UploadService whenever this screen is destroyed, even if an upload is still
        // running.
        stopService(new Intent(this, UploadService.class));
    }

    /**
     * 添加附件
     */
    private void addFile(Intent data) {
        // A null intent or URI means nothing usable was picked. The user is told and the list
        // stays unchanged.
        if (data == null || data.getData() == null) {
            ToastUtils.showToast(this, R.string.fail_to_get_attachment);
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            ToastUtils.showToast(this, R.string.fail_to_get_attachment);
        } else {
            // An empty path means the URI could not be resolved to a file, and the user gets the
            // same failure toast.
            String filePath = PhotoUtil.getPath(this, uri); // 获取图片路径
            if (!TextUtils.isEmpty(filePath)) {
                for (int i = 0; i < mUploadInfoList.size(); i++) {
                    AttachmentInfo info = mUploadInfoList.get(i);
                    // Duplicates are detected by file name only. For "/sdcard/DCIM/a.jpg", the
                    // text after the last separator ("a.jpg") is compared with each entry's name,
                    // so a same-named image from another folder is also refused.
                    if (info.getFileName().equals(
                            filePath.substring(filePath.lastIndexOf(File.separator) + 1))) {
                        toast(R.string.please_rechoice_the_attachment_exist);
                        return;
                    }
                }
                // Compression reports back through the listener. The dialog stays up until then,
                // and the result is marked local so that upload() will send it.
                showCustomDialog();
                CompressUtil mCompressUtil = new CompressUtil(mActivity);
                mCompressUtil.compress(filePath);
                mCompressUtil.addCompressFinishLister(new CompressUtil.CompressFinishLister() {
                    @Override
                    public void onCompressFinish(AttachmentInfo info) {
                        dismissCustomDialog();
                        info.setLocalFile(true);
                        mUploadInfoList.add(info);
                        mFileListAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                ToastUtils.showToast(this, R.string.fail_to_get_attachment);
            }
        }
    }

    @Override
    public void update(VoiceType type, String str) {

        // An empty recognition result is ignored and leaves type unchanged, so the next result
        // still goes to the same target.
        if (!TextUtils.isEmpty(str)) {
            switch (type) {
                case SENDTO:
                    // Spoken text meant for people goes to doSelect together with that group's
                    // holder and adapter.
                    doSelect(str, sendtoDp, sendToAdapter);
                    break;
                case ATTENTION:
                    doSelect(str, attentionDp, attentionAdapter);
                    break;
                case THEME:
                    // Recognized text is appended to what is already typed rather than replacing
                    // it.
                    et_theme.setText(et_theme.getText().toString() + str);
                    break;
                case CONTENT:
                    et_content.setText(et_content.getText().toString() + str);
                default:
                    break;
            }
            this.type = VoiceType.DEF;
        }
    }

    @SuppressLint("NewApi")
    private void editWork() {
        L.e("editWork()");
        showCustomDialog();
        req = new Request("http://www.api.example/app/editWork.do");

        Req_EditWork work = new Req_EditWork();
        // The loaded task's id fills both taskId and record_id. With no loaded task, neither is
        // set.
        if (mWork != null && mWork.getTask() != null) {
            work.setTaskId(mWork.getTask().id);
            work.setRecord_id(mWork.getTask().id);
        }
        // Sender and company fields come from the logged-in user held by the base activity.
        work.setCompanyId(user.CompanyId);
        work.setEmployeeId(user.UserId);
        work.setEmployeeName(user.RealName);
        work.setDept_id(user.DepartmentId);
        work.setDept_name(user.DepartmentName);
        work.setContent(et_content.getText().toString().trim());
        work.setRemind(mRemind.getText().toString());
        work.setCategory(Category.CATEGORY_NEWWORK);
        work.setStar(Star.STAR_NEWWORK);
        work.setType(Type.TYPE_NEWWORK);
        work.setTheme(et_theme.getText().toString().trim());
        // Followers and recipients are each sent as separate employee-id and department-id arrays
        // built from their holders. Both group-id arrays are always empty.
        work.setAttentionEmployee(CreateUtil
                .getUserIDs(attentionDp.people));
        work.setAttentionDept(CreateUtil
                .getDepartmentIDs(attentionDp.department));
        work.setListenerGroupIds(new Integer[0]);
        work.setEmployee(CreateUtil
                .getUserIDs(sendtoDp.people));
        work.setDeptIds(CreateUtil
                .getDepartmentIDs(sendtoDp.department));
        work.setReceiverGroupIds(new Integer[0]);
        L.e("fileids: " + fileids);
        // fileids is attached only when non-empty. It mixes "before_"-prefixed ids of existing
        // files with ids returned by new uploads.
        if (!fileids.isEmpty()) {
            work.setFileids(fileids);
        }
        req.setHttpBody(new JsonBody(new
                RequestParameter(work)));
        asyncExcutor.execute(req, new HttpResponseHandler() {
            @Override
            protected void onSuccess(final Response res,
                                     HttpStatus status, NameValuePair[] headers) {
                dismissCustomDialog();
                MyResponse.ApiResult api = res
                        .getObject(MyResponse.ApiResult.class);
                // Only ret 0 counts as success. It posts an event tagged "NEAD_REFRESH_DETAIL" for
                // subscribers and closes the screen. Any other result only dismisses the dialog
                // and leaves the form open for another send.
                if (api != null && api.ret == 0) {
                    EventBus.getDefault().post("", "NEAD_REFRESH_DETAIL");
                    finish();
                }
            }

            @Override
            protected void onFailure(Response res, HttpException e) {
                // On a transport failure the dialog closes and the form stays as it was, so the
                // user can send again.
                toast("网络不给力");
                dismissCustomDialog();
            }
        });
    }

    /**
     * Comma-separated attachment ids sent with the task. It starts empty, is filled by
     * formatData() and the upload callbacks, and is not cleared anywhere in this class. A second
     * send after a failure therefore reuses and extends it.
     */
    String fileids = "";

    private void formatData() {

        // Reads the task from the "WorkDetail" extra. A null value skips all loading and leaves
        // the form blank.
        mWork = (TrackWorkDetailBean) getIntent().getExtras().getSerializable("WorkDetail");
        if (mWork == null) {
            return;
        }
        TaskBean task = mWork.getTask();
        // 向谁汇报
        SelectData.people.clear();
        // SelectData's static people and department collections serve as staging. They are
        // cleared, receivers are added, and sendtoDp.setData() runs while they hold only
        // receivers.
        SelectData.department.clear();
        if (mWork.recevierInfo != null) {
            if (task != null) {
                String receiveDepartLevels = task.getReceiveDepartLevels();
                if (!TextUtils.isEmpty(receiveDepartLevels)) {
                    String[] levels = receiveDepartLevels.split(",");
                    // Receivers are loaded only when the comma-separated level list has one entry
                    // per receiver, and they are paired by index. For levels "2,3" and two
                    // receivers, the first gets level "2". Otherwise nothing is staged, but
                    // setData() still runs. parseInt throws NumberFormatException for a
                    // non-numeric empId.
                    if (levels.length == mWork.getRecevierInfo().size()) {
                        for (int i = 0; i < mWork.recevierInfo.size(); i++) {
                            RecevierInfo m = mWork.recevierInfo.get(i);
                            int empId = Integer.parseInt(m.empId);
                            String empLevel = levels[i];
                            People p = new People(empId, "", empLevel, m.name, 0);
                            SelectData.people.append(empId, p);
                        }
                    }
                }
            }
            sendtoDp.setData();
            sendToAdapter.notifyDataSetChanged();
        }
        // 关注人--添加关注人
        if (mWork.attentionEmployees != null) {
            // Clearing again keeps the receivers out of the follower holder, so
            // attentionDp.setData() sees only followers.
            SelectData.people.clear();
            SelectData.department.clear();
            for (TrackWorkDetailBean.AttentionEmployee em : mWork.attentionEmployees) {
                People p = new People(em.employeeId, "", em.departLevel, em.realname, em.dept_id);
                SelectData.people.append(em.employeeId, p);
            }

            attentionDp.setData();
            attentionAdapter.notifyDataSetChanged();
        }

        if (task != null) {
            // 提醒
            if (task.remind != null) {
                mRemind.setText(task.remind);
            }
            // 内容
            if (task.content != null) {
                String strContent = task.content;
                // Content containing "</script>" is not shown, and the field is left blank
                // instead.
                if (strContent.contains("</script>")) {
                    et_content.setText("");
                } else {
                    et_content.setText(strContent);
                }

            }

            // 主题
            if (task.theme != null) {
                et_theme.setText(task.theme);
            }
        }
        // 附件
        ArrayList<AttachmentInfo> listFiles = mWork.listFiles;
        L.i("初始化listFiles.size(): " + (listFiles == null ? 0 : listFiles.size()));
        if (listFiles != null && listFiles.size() > 0) {
            for (int i = 0; i < listFiles.size(); i++) {
                AttachmentInfo info = listFiles.get(i);
                String path = info.getFilePath();
                // The suffix runs from the last dot, so a file with id 5 at "/files/a.jpg" adds
                // "before_5.jpg". A path with no dot makes substring throw, because lastIndexOf
                // returns -1.
                String suffix = path.substring(path.lastIndexOf("."));
                L.e("suffix: " + suffix);
                // No comma follows the last id. Two files with ids 5 and 9 ending in ".jpg" and
                // ".png" give "before_5.jpg,before_9.png".
                if (i == listFiles.size() - 1) {// 判断是不是最后一个
                    fileids += ("before_" + info.getId()) + suffix;
                } else {
                    fileids += ("before_" + info.getId()) + suffix + ",";
                }
                L.e("原有的文件fileids: " + fileids);
            }
            // The existing files replace the attachment list so that the grid shows them.
            mUploadInfoList.clear();
            mUploadInfoList.addAll(listFiles);
            mFileListAdapter.notifyDataSetChanged();
        }
    }
}
