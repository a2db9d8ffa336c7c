/*
 * Fetches the company's workflow types in a background task and stores the parsed list in the
 * static MyApplication.listMap. Construct it with an activity, then call getWorkflowType, which
 * sets the application context that the background step needs before starting the task. The ifShow
 * flag, shared with the inner task through a field, decides whether a progress dialog, an error
 * toast and the showDialog hook appear.
 */
package utils;

import android.app.Activity;
import android.os.AsyncTask;

import beans.RequestParameter;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import view.CustomProgressDialog;

/**
 * 获取工作流类型并保存到 MyApplication.listMap
 */
public class GetWorkFlowType {

    private boolean ifShow;
    private Activity context;
    private CustomProgressDialog pBar;
    private MyApplication appContext;

    public GetWorkFlowType(Activity activity) {
        this.context = activity;
    }


    public void getWorkflowType(boolean ifShow) {
        // Must run before execute, because doInBackground calls appContext. Each call also
        // overwrites ifShow, and later pBar, for any task still running.
        appContext = (MyApplication) context.getApplication();
        this.ifShow=ifShow;
        new DataAsyncTasks().execute();
    }

    class DataAsyncTasks extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created even when it stays hidden, so the unconditional cancel in
            // onPostExecute always has a dialog to act on.
            pBar = new CustomProgressDialog(context, context.getResources().getString(R.string.loading));
            if (ifShow){
                pBar.show();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pBar.cancel();
            List<Map<String, Object>> listMap;
            // A null result means the request failed, and listMap keeps its earlier value.
            if (result == null) {
                if (ifShow) {
                    UIHelper.ToastMessage(context, R.string.net_error);
                }
            } else {
                Map<String, Object> mapResult = JsonUtils.keyMaps(result);
                // Reads ret from the top-level map. For example,
                // {"ret":0,"data":{"workflow_types":[...]}} stores that list, while any nonzero
                // ret stores an empty list that replaces the earlier types.
                int ret = Integer.parseInt(StringUtils
                        .getInt((StringUtils
                                .getString(mapResult.get("ret")))));
                if (ret == 0) {
                    Map<String, Object> dataMap = (Map<String, Object>) mapResult
                            .get("data");

                    listMap = (List<Map<String, Object>>) dataMap.get("workflow_types");
                } else {
                    listMap = new ArrayList<>();
                }
                MyApplication.listMap=listMap;
             if (ifShow){
                 showDialog();
             }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<>();
            // The company id comes from the saved login data. The map is wrapped in a
            // RequestParameter and sent in its string form.
            map.put("companyId", SP_Util.getRes_Login(context)
                    .CompanyId);

            RequestParameter<HashMap<String, Object>> param = new RequestParameter<>(
                    map);

            String paramStr = param.toString();
            try {
                paramStr = appContext.getApplyWorkFlowType(paramStr);
            } catch (Exception e) {
                e.printStackTrace();
                // No reply: the request text must not be read as one.
                paramStr = null;
            }
            return paramStr;
        }
    }
     public void showDialog(){
     }

    }
