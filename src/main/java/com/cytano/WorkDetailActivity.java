/*
 * Loads and shows one to-do work item. onCreate reads the WorkToDoRespondItem from the intent, and
 * initData posts its id with the user's id. A reply with ret 0 is parsed into mWork, and initView
 * then fills every section from it. initView also decides which action controls appear, using the
 * option strings from StateUtil.getOpt; those controls lead to other activities or to endWork,
 * which reloads through initData. Attachments already under the upload directory open at once,
 * others are downloaded on a worker thread, receivers become labels built by AddViewTask, and a
 * NEAD_REFRESH_DETAIL event reloads the whole screen.
 */
package com.cytano;

import adapter.AttachmentShowAdapter;
import adapter.OptAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import beans.MyResponse;
import beans.RecevierInfo;
import beans.RequestParameter;
import beans.WorkDetailBean;
import beans.WorkToDoRespondItem;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.meeting.MeetingDetailActivity;

import ioc.BaseInject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.Req_WaitWorkDetail;
import net.Req_Work_Opt_End;
import net.Req_Work_Opt_Finish;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

import utils.ConnectUtil;
import utils.Constant;
import utils.L;
import utils.OperateFile;
import utils.StateUtil;
import utils.ToastUtils;
import utils.UIHelper;
import utils.file.AttachmentInfo;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import view.BGAFlowLayout;
import view.ListViewForScrollView;

import xutils.view.annotation.event.OnClick;

@BaseInject(eventbus = true, ismain = false)
@ContentView(R.layout.activity_work_detail)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WorkDetailActivity extends BaseActivity
{
    @ViewInject(R.id.iv_title)
    ImageView ivTitle;
    
    @ViewInject(R.id.right)
    private Button mRightBT;
    @ViewInject(R.id.meetingDetailName)
    private TextView mMeetingDetailName;
    @ViewInject(R.id.meetingDetailTime)
    private TextView mMeetingDetailTime;
    @ViewInject(R.id.meetingDetailTimeEnd)
    private TextView mMeetingDetailTimeEnd;
    @ViewInject(R.id.meetingDetailCompere)
    private TextView mMeetingDetailCompere;
    @ViewInject(R.id.meetingDetailContent)
    private TextView mMeetingDetailContent;
    @ViewInject(R.id.tv_state)
    private TextView mStateTV;
    @ViewInject(R.id.btn_opt)
    private LinearLayout mOpt;
    @ViewInject(R.id.detailWV)
    private WebView detailWV;
    /**
     * Comes from the launching intent and is never replaced. Its id is sent as the teId of the
     * detail request, and the same object is passed on to GroupActivity.
     */
    private WorkToDoRespondItem mWorkToDoRespondItem;
    /**
     * Replaced wholesale on every successful reload. Click handlers read whatever it holds at
     * click time, not what it held when the listener was set.
     */
    private WorkDetailBean mWork;
    
    /**
     * Used as the request code by both the set-complete button and the popup's "完成" entry, so both
     * open CompleteActivity the same way.
     */
    public static final int REQUEST_CODE_COMPLETE = 2000;
    @ViewInject(R.id.tv_set_finish)
    private Button tv_set_finish;
    /**
     * The thread policy logs disk reads, disk writes and network access on the calling thread. The
     * VM policy logs leaked SQLite objects and, through penaltyDeath, ends the process when one is
     * found.
     */
    @SuppressLint("NewApi")
    public static void strictMode(){
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()// 这里可以替换为detectAll()就包括了磁盘读写和网络I/O
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()// 探测SQLite数据库操作
                .penaltyLog()// 打印logcat
                .penaltyDeath().build());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applied on every create, before any view or network work runs, so the policies cover the
        // rest of the setup.
        strictMode();
        // The launcher must supply extras with a "WorkToDoRespondItem" entry. Without it the
        // extras or the item is null and the next line throws.
        mWorkToDoRespondItem =
            (WorkToDoRespondItem)getIntent().getExtras().getSerializable("WorkToDoRespondItem");
        L.e(mWorkToDoRespondItem.toString());
        ivTitle.setBackgroundResource(R.drawable.lj_ic_head_title_to_do_the_work);
        mRightBT.setVisibility(View.VISIBLE);
        // Must be set before initView and any later addReceivers call, because addReceivers clears
        // this list.
        views = new ArrayList<View>();
        // Order matters here. initData only starts the request, so the initView call right after
        // it runs while mWork is still null and does nothing. The screen is really filled from
        // initData's success callback.
        initLinsener();
        initData();
        initView();
        setTouchDarkEffect(new View[] {mOpt, mRightBT,tv_set_finish});
        
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // The title-bar button forwards the same item, under the same extra key, to
            // GroupActivity.
            case R.id.right:
                Bundle extras = new Bundle();
                extras.putSerializable("WorkToDoRespondItem", mWorkToDoRespondItem);
                startActivity(GroupActivity.class, extras);
                break;
            case R.id.tv_set_finish://设完成 
            	// The te part is required because its id becomes the taskId extra for
            	// CompleteActivity.
            	if(mWork == null || mWork.getTe() == null){
            		toast("数据不完整");
            		return ;
            	}
            	Intent intent =new Intent(mActivity,CompleteActivity.class);
            	intent.putExtra("taskId", mWork.getTe().id);
            	startActivityForResult(intent, REQUEST_CODE_COMPLETE);
            	break;
            case R.id.btn_opt://选项操作
            	// Taps are ignored until a detail with a task has loaded. The status argument is
            	// passed, but showWindow recomputes its options from mWork.
            	if(mWork!=null&&mWork.getTask()!=null)
            	showWindow(v,mWork.getTask().getStatus());
            	break;
        }
    }
    /**
     * Expects milliseconds since the epoch and formats them in the device's default time zone. A
     * new formatter is built on each call, so no formatter is shared between threads.
     */
    private String getFormatTime(long timeStamp)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(timeStamp));
    }

    @OnClick(R.id.back)
    private void back(View view)
    {
        finish();
    }

    /**
     * 请求数据
     */
    private void initData()
    {
        // req is a shared field, so each call replaces whatever request it held before.
        req = new Request("http://www.server.example/app/waitWork/detail.do");
        Req_WaitWorkDetail rWork = new Req_WaitWorkDetail();
        rWork.setEmpId(user.UserId);
        rWork.setTeId(mWorkToDoRespondItem.id);
        req.setHttpBody(new JsonBody(new RequestParameter(rWork)));
        // The dialog is dismissed in both callbacks, so every outcome hides it.
        showCustomDialog();
        asyncExcutor.execute(req, new HttpResponseHandler()
        {

            @Override
            protected void onSuccess(Response res, HttpStatus httpStatus, NameValuePair[] headers)
            {
                dismissCustomDialog();
                MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
                // Only ret 0 counts as success. Any other ret, or a body that does not parse,
                // closes the dialog with no message and leaves the screen unchanged.
                if (null != api && api.ret == 0)
                {
                    mWork = api.getData(WorkDetailBean.class);
                    initView();
                }
            }

            @Override
            protected void onFailure(Response res, HttpException e)
            {
                dismissCustomDialog();
                toast(R.string.net_load_error);
            }
        });
    }

    /**
     * 请求数据结果返回
     */
    private void initView()
    {

        // The null check makes the call from onCreate a no-op; the callback in initData repeats
        // the call once data has arrived.
        if (null != mWork)
        {
        	if(!TextUtils.isEmpty(mWork.getManagerNames())){
        		ll_fuze.setVisibility(View.VISIBLE);
        		tv_fuzeren.setText(""+mWork.getManagerNames());
        	}else{
        		
        		ll_fuze.setVisibility(View.GONE);
        	}
            // The click listener and the attachment container are set up only when the list has
            // entries. With no files the container keeps its layout visibility.
            if(mWork.listFiles!=null&&mWork.listFiles.size()>0){
            	
            	 mAttachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                 {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view,
                                             final int position, long id)
                     {
                    	
                         // The file name comes from the server. The check below resolves the
                         // joined path canonically, so a name such as "../a" that leads outside
                         // the upload directory is refused with the failure toast.
                         String targetPath =Constant.UPLOAD_DIR + mWork.listFiles.get(position).getFileName();
                         if (!isInUploadDir(targetPath))
                         {
                             ToastUtils.showToast(WorkDetailActivity.this, "下载失败，请重试");
                             return;
                         }
                         // Stored in a field because DownLoadRunnable reads it later, on its
                         // worker thread, both to write the file and to open it.
                         mTargetPath = targetPath;
                         
                         final File file = new File(mTargetPath);
                         // Files are found by name only. Any existing file at that path is opened
                         // without downloading again.
                         if (file.exists())
                         {
                             OperateFile.openFile(file,WorkDetailActivity.this);
                         }
                         else
                         {
                             showCustomDialog();
                             new Thread(new DownLoadRunnable(mWork.listFiles.get(position))).start();
                         }
                     }
                 });
            	 findViewById(R.id.attachmentContainer).setVisibility(View.VISIBLE);
            	 mAttachmentList.setAdapter(new AttachmentShowAdapter(this,
                         mWork.listFiles));
            }
            if (!TextUtils.isEmpty(mWork.getAttentionNames()))
            {
                ll_attentions.setVisibility(View.VISIBLE);
                tv_attentions.setText(mWork.getAttentionNames());
            }
            else
            {

                ll_attentions.setVisibility(View.GONE);
            }
            if (null != mWork.getTask())
            {
                // The theme is trimmed without a null check, so the task is expected to always
                // carry one.
                mMeetingDetailName.setText(mWork.getTask().getTheme().trim());
                mMeetingDetailTime.setText(getFormatTime(mWork.getTask().getCreateTime()));
                // The completion time is followed by the "前完成" suffix in the same text view.
                mMeetingDetailTimeEnd.setText(getFormatTime(mWork.getTask().getCompleteTime()) + "前完成");

                mMeetingDetailCompere.setText(mWork.getTask().getSendName());
                addReceivers(mWork.recevierInfo);

                String strContent = mWork.getTask().getContent();
                if(strContent!=null)
                {
                    // Content holding a closing script tag is rendered as HTML in the WebView. Any
                    // other content, including other HTML, goes into the TextView as plain text.
                    if (strContent.contains("</script>"))
                    {
                        detailWV.setBackgroundColor(0);
                        detailWV.setAlpha(2f);
                        // The base URL lets relative links and resources in the content resolve
                        // against the server host.
                        detailWV.loadDataWithBaseURL("http://www.server.example",strContent,"text/html", "utf-8",null);
                        detailWV.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mMeetingDetailContent.setText(strContent);
                        mMeetingDetailContent.setVisibility(View.VISIBLE);
                    }
                }

                mStateTV.setText("状态：" + StateUtil.format(mWork.getTask().getStatus()));
                // The option labels depend on both the te record and the task. The same call is
                // repeated in showWindow when the popup opens.
                final String[] opts =StateUtil.getOpt(mWork.getTe(), mWork.getTask());
                // The option button is hidden when there is nothing to offer, or when the only
                // option is "完成", which the set-complete button covers. For example, {"完成"} hides
                // mOpt and ll_other, and the loop below then shows tv_set_finish.
                if (opts == null
                    || opts.length < 1
                    || (opts.length == 1 && opts[0].equalsIgnoreCase("完成")))
                {
                    mOpt.setVisibility(View.GONE);
                    ll_other.setVisibility(View.GONE);
                }
              
                // A "完成" entry shows the set-complete button and ll_opt and returns. The
                // visibility logic below is then skipped, so ll_finished keeps whatever state it
                // already had.
                if (opts != null){
                	for(int i =0;i<opts.length;i++)
                	{
                		if(opts[i].equals("完成"))
                		{
                			tv_set_finish.setVisibility(View.VISIBLE);
                			tv_set_finish.setText("设完成");
                			ll_opt.setVisibility(View.VISIBLE);
                			return;
                		}
                	}
                }
                // Reached only when there is no "完成" option. Because the button is made invisible
                // here, the check below depends only on mOpt.
                tv_set_finish.setVisibility(View.INVISIBLE);
                if(tv_set_finish.getVisibility()==View.VISIBLE||mOpt.getVisibility()==View.VISIBLE){
                	ll_opt.setVisibility(View.VISIBLE);
                	 ll_finished.setVisibility(View.GONE);
                }else{
                	
                	ll_opt.setVisibility(View.GONE);
                	ll_finished.setVisibility(View.VISIBLE);
                }
                // A paused task hides the finished panel even when no option controls are shown.
                if(mWork.getTask().status==StateUtil.STATE_PAUSE){
                	ll_finished.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 初始化监听
     */
    private void initLinsener()
    {
        mOpt.setOnClickListener(this);
        mRightBT.setOnClickListener(this);
        tv_set_finish.setOnClickListener(this);
    }

    private ListView lv_group;
    private PopupWindow popupWindow;
    private View view;
    TextView label;
    /**
     * 操作选项框
     *
     * @param v
     */
    private void showWindow(View v,int status)
    {
        // Options are recomputed from mWork at open time, so the list matches the latest loaded
        // detail. The status parameter is not used.
        final String[] opts = StateUtil.getOpt(mWork.getTe(), mWork.getTask());
        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.opt_list, null);
        lv_group = (ListView)view.findViewById(R.id.lvGroup);
        OptAdapter groupAdapter = new OptAdapter(this, opts);
        lv_group.setAdapter(groupAdapter);

        int width = UIHelper.dp2px(mActivity, 90);
        // The height grows with the option count; for example, three options give 3 × 39dp
        // converted to pixels.
        int height = UIHelper.dp2px(mActivity, 39) * opts.length;

        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets the popup close on outside touches on older Android versions,
        // together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Placed above the anchor: shifted 35px left of its x, and raised by the popup height plus
        // 5px from its y.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 35, location[1] - popupWindow.getHeight() - 5);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id)
            {
            	if(mWork != null && mWork.getTask() != null ){
            	// Dispatch is by label text, so these literals must match the strings
            	// StateUtil.getOpt returns exactly. Labels with no branch here only close the
            	// popup.
            	if("完成".equals(opts[which])){
            		Intent intent =new Intent(mActivity,CompleteActivity.class);
            		intent.putExtra("taskId", mWork.getTe().id);
            		startActivityForResult(intent, REQUEST_CODE_COMPLETE);
            	}else if("延时".equals(opts[which])){
            	    Intent intentDelay =new Intent(mActivity,DelayActivity.class);
            	    startActivity(intentDelay);
            	}else if("取消".equals(opts[which])){
            		endWork(mWork.getTask().getId());
            	}else if("删除".equals(opts[which])){
            		ToastUtils.showToast(mActivity, "暂未开通此功能");
            	}else if("分享".equals(opts[which])){
            		ToastUtils.showToast(mActivity, "暂未开通此功能");
            	}else if("进入会议".equals(opts[which])){
            	    
            		// Builds a WorkToDoRespondItem from the task's mettingId, so
            		// MeetingDetailActivity receives it under the same extra key this activity
            		// reads.
            		WorkToDoRespondItem heardinfo = new WorkToDoRespondItem(mWork.getTask().mettingId,
                    "",
                    "",
                    1,
                    "",
                    12L,
                    "",
                    1,
                    "");
            		Bundle extras = new Bundle();
                    extras.putSerializable("WorkToDoRespondItem", heardinfo);
            		startActivity(MeetingDetailActivity.class, extras);
            	}
            	else if("编辑".equals(opts[which])){
            	    // The edit entry passes the whole loaded detail to MeetingDetailActivity under
            	    // "WorkDetail" instead of an item.
            	    Bundle extras = new Bundle();
                    extras.putSerializable("WorkDetail", mWork);
                    startActivity(MeetingDetailActivity.class, extras);
                }
            	}
               	
               // Runs after every choice, including the ones that only show a toast.
               if(popupWindow!=null)
                popupWindow.dismiss();
            }
        });
    }

    private final String TAG = "WorkDetailActivity";
    private void finishWork(int taskId)
    {

        req = new Request("http://www.server.example/app/finishTask.do");
        Req_Work_Opt_Finish f = new Req_Work_Opt_Finish(taskId);
        req.setHttpBody(new JsonBody(new RequestParameter(f)));
        showCustomDialog();
        asyncExcutor.execute(req, new HttpResponseHandler()
        {

            @Override
            protected void onSuccess(Response res, HttpStatus httpStatus, NameValuePair[] headers)
            {
                dismissCustomDialog();
                MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
                if (null != api && api.ret == 0)
                {
                    if (mWork != null && mWork.getTask() != null)
                    {
                        mWork.getTask().setStatus(StateUtil.STATE_FINISH);
                        initData();                       
                    }
                    EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
                }
            }

            @Override
            protected void onFailure(Response res, HttpException e)
            {
                dismissCustomDialog();
                toast(R.string.net_load_error);
            }
        });

    }

    /**
     * Sends the task id to the end endpoint. On ret 0 it marks the task cancelled locally,
     * broadcasts NEAD_REFRESH_MAINDATA so screens listening for that tag reload, and refetches
     * this detail. The broadcast happens only while a task is loaded.
     */
    private void endWork(int taskId)
    {

        req = new Request("http://www.server.example/app/endTask.do");
        Req_Work_Opt_End f = new Req_Work_Opt_End(taskId);
        req.setHttpBody(new JsonBody(new RequestParameter(f)));

        asyncExcutor.execute(req, new HttpResponseHandler()
        {

            @Override
            protected void onSuccess(Response res, HttpStatus httpStatus, NameValuePair[] headers)
            {
                dismissCustomDialog();
                MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
                if (null != api && api.ret == 0)
                {
                    if (mWork != null && mWork.getTask() != null)
                    {
                        mWork.getTask().setStatus(StateUtil.STATE_CANCLE);
                        EventBus.getDefault().post("", "NEAD_REFRESH_MAINDATA");
                        initData();
                    }
                }
            }

            @Override
            protected void onFailure(Response res, HttpException e)
            {
                dismissCustomDialog();
                toast(R.string.net_load_error);
            }
        });

    }

    @ViewInject(R.id.gv_receiver)
    private BGAFlowLayout gv_receiver;
    @ViewInject(R.id.ll_opt)
    private LinearLayout ll_opt;
    @ViewInject(R.id.ll_finished)
    private LinearLayout ll_finished;
    @ViewInject(R.id.ll_attentions)
    private LinearLayout ll_attentions;
    @ViewInject(R.id.tv_attentions)
    private TextView tv_attentions;
    @ViewInject(R.id.ll_fuze)
    private LinearLayout ll_fuze;
    @ViewInject(R.id.tv_fuzeren)
    private TextView tv_fuzeren;
    @ViewInject(R.id.ll_other)
    private LinearLayout ll_other;
    /**
     * Cleared on each receiver load. The labels themselves are collected in AddViewTask's own
     * list.
     */
    List<View> views;

    // 添加接收人
    private void addReceivers(final ArrayList<RecevierInfo> recevierInfo)
    {
        // A null or empty receiver list leaves the labels already shown untouched.
        if (recevierInfo != null && recevierInfo.size() >= 1)
        {
            // Removes every child except index 0, stepping i back after each removal. For example,
            // [A,B,C]: i=1 removes B to give [A,C], i returns to 0, then i=1 removes C, leaving
            // [A].
            if (gv_receiver.getChildCount() > 1)
            {
                for (int i = 0; i < gv_receiver.getChildCount(); i++)
                {
                    if (i != 0)
                    {
                        gv_receiver.removeViewAt(i);
                        i = i - 1;
                    }
                }

            }
            views.clear();
            // A label task still running from an earlier load adds nothing when it ends.
            if (addViewTask != null)
            {
                addViewTask.cancel(false);
            }
            addViewTask = new AddViewTask(recevierInfo);
            addViewTask.execute("");
        }
    }
    
    /**
     * Styles a label by receiver status, compared case-insensitively: "Waitting" is red,
     * "completed" is blue, and "setComplete" or "Cancel" is black. Any other status, or null, gets
     * no background or icon. The shared label field is overwritten on every call.
     */
    private TextView getLabel(RecevierInfo receiver)
    {
        label = new TextView(WorkDetailActivity.this);
        label.setTextColor(getResources().getColor(R.color.tv_defalt));
        
        int padding = UIHelper.dp2px(mActivity, 2);
        label.setPadding(padding,padding,padding,padding);
        if ("Waitting".equalsIgnoreCase(receiver.status))
        {
            label.setBackgroundResource(R.drawable.red_user);
            Drawable icon = getResources().getDrawable(R.drawable.red_user_icon);
            // setCompoundDrawables draws the icon using the bounds it already has, so they are set
            // to its minimum size first.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            label.setCompoundDrawables(icon, null, null, null);

        }
        else if ("completed".equalsIgnoreCase(receiver.status))
        {
            label.setBackgroundResource(R.drawable.blue_user);
            Drawable icon = getResources().getDrawable(R.drawable.blue_user_icon);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            label.setCompoundDrawables(icon, null, null, null);
        }
        else if ("setComplete".equalsIgnoreCase(receiver.status)
            || "Cancel".equalsIgnoreCase(receiver.status))
        {
            label.setBackgroundResource(R.drawable.black_user);
            Drawable icon = getResources().getDrawable(R.drawable.black_user_icon);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            label.setCompoundDrawables(icon, null, null, null);
        }
        label.setSingleLine(true);
        // Long names are cut to one line ending in an ellipsis, so each label stays a single row
        // in the flow layout.
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(receiver.name);
        return label;
    }
    
    /**
     * Downloads one attachment on a worker thread to the path in mTargetPath. Every dialog and
     * toast update is posted back with runOnUiThread.
     */
    private class DownLoadRunnable implements Runnable
    {
        private AttachmentInfo info;

        public DownLoadRunnable(AttachmentInfo info)
        {
            super();
            this.info = info;
        }

        @Override
        public void run()
        {
            InputStream is = null;
            try
            {
                 is =	ConnectUtil.getInputStream("http://www.server.example/files.do?method=download&fileId="+info.getId(), null, 1);
                // A null stream means the connection gave nothing to read. The dialog is closed
                // and the failure toast shown without creating the file.
                if (is == null)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissCustomDialog();
                            ToastUtils.showToast(WorkDetailActivity.this, "下载失败，请重试");
                        }
                    });
                    return;
                }
                File file = new File(mTargetPath);
                boolean isSucceed = ConnectUtil.DownloadFile(is, file);
                if (isSucceed)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissCustomDialog();
                            // Opened through a new File built from mTargetPath at the moment this
                            // runs on the UI thread.
                            OperateFile.openFile(new File(mTargetPath), WorkDetailActivity.this);
                        }
                    });
                }
                else
                {
                    // A partial file would be opened later as if it were whole.
                    file.delete();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissCustomDialog();
                            ToastUtils.showToast(WorkDetailActivity.this, "下载失败，请重试");
                        }
                    });
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed whether the download succeeded, failed or threw.
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @ViewInject(R.id.attachmentList)
    ListViewForScrollView mAttachmentList;
    private String mTargetPath;

    /**
     * Takes the parent of UPLOAD_DIR + "x" as the directory part of the prefix; for example,
     * "/sdcard/app/" gives "/sdcard/app". Canonical paths resolve ".." and links before the prefix
     * test. Any IOException counts as outside.
     */
    private static boolean isInUploadDir(String path)
    {
        try
        {
            File base = new File(Constant.UPLOAD_DIR + "x").getAbsoluteFile().getParentFile();
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/appx/f" from matching the
            // base "/sdcard/app".
            if (!basePath.endsWith(File.separator))
            {
                basePath += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Any event posted with this tag reloads the detail; the string argument is ignored.
     */
    @Subcriber(tag = "NEAD_REFRESH_DETAIL")
    public void refreshData(String arg)
    {
        initData();
    }

    Html.ImageGetter imgGetter = new Html.ImageGetter()
    {
        @Override
        public Drawable getDrawable(String source)
        {
            Log.i("RG", "source---?>>>" + source);
            // source为 标签 img属性 src的值
            URL url;
            // 将url路径 转变成 Drawable
            Drawable drawable;
            try
            {
                url = new URL(source);
                Log.i("RG", "url---?>>>" + url);
                drawable = Drawable.createFromStream(url.openStream(), "");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            // 设定该图片的显示范围的
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Log.i("RG", "url---?>>>" + url);

            return drawable;
        }
    };
    /**
     * Holds the most recently started label task, so addReceivers can cancel it before starting
     * the next one.
     */
    private AddViewTask addViewTask;

    /**
     * 添加标签
     */
    class AddViewTask extends AsyncTask<String, String, String>
    {
        ArrayList<RecevierInfo> infos;
        // Each task fills its own list, so a later load does not clear or add to it meanwhile.
        List<View> views = new ArrayList<View>();

        public AddViewTask(ArrayList<RecevierInfo> recevierInfo)
        {
            this.infos = recevierInfo;
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            if (this.infos != null && this.infos.size() >= 1)
            {
            	System.out.println("开始new view。。。。。。。。。。。。。。。。。。。。。");
                for (RecevierInfo receiver : this.infos)
                {
                    views.add(getLabel(receiver));    
                }
                System.out.println("结束new view。。。。。。。。。。。。。。。。。。。。。");
               // "success" is the signal onPostExecute checks before adding labels. An empty list
               // returns "" and adds nothing.
               return "success";
               
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if(result!=null&&"success".equals(result))
            {
            	System.out.println("开始addd...................................");
            	for(View view:views)
            	gv_receiver.addView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            	System.out.println("结束addd...................................");
            	// Fonts are applied after the labels are added, so the newly created labels get
            	// them too.
            	MyApplication.changFonts(gv_receiver, mActivity);
            }
        }
    }

}
