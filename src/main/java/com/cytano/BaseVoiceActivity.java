/*
 * Adds voice input to a screen through the speech recognizer. onCreate creates the recognizer and
 * the voice dialog. startSpeak clears earlier results, applies parameters and starts listening,
 * and the listener shows the dialog when speech begins. Each result segment is stored by its sn
 * field and all segments are joined into voice_str; on the last segment the text goes to update,
 * the session stops and the dialog closes. doSelect is a separate step that sends text to a search
 * request and adds matching employees to SelectData.people, refreshing the given adapter.
 */
package com.cytano;

import adapter.DeptAndPeopleAdapter;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import beans.DepartAndPeople;
import beans.MyResponse;
import beans.RequestParameter;
import beans.SelectData;
import beans.VoiceSearchListBean;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.Req_Voice_Search;

import org.json.JSONException;
import org.json.JSONObject;

import view.VoiceDialog;

/**
 * Voice input base. Set type, then call startSpeak. When the last result arrives, update receives
 * the joined text together with that type.
 */
public abstract class BaseVoiceActivity extends BaseActivity {
    
    
    /**
     * True from startSpeak until stopSpeak; onDestroy uses it to cancel a session that is still
     * running.
     */
    boolean isSpeak = false;
    /**
     * Joined text of all segments received in the current session; startSpeak resets it.
     */
    String voice_str = "";
    public static enum VoiceType {
        /**
         * 抄送 提醒谁做 同事 经理 组长
         */
        SENDTO,
        /**
         * 关注
         */
        ATTENTION,
        /**
         * 主题
         */
        THEME,
        /**
         * 内容
         */
        CONTENT,
        /**
         * 默认
         */
        DEF,
        /**
         * 与会人员
         */
        HOST
    }

    /**
     * Read when the last result arrives and passed to update; stopSpeak sets it back to DEF.
     */
    public VoiceType type = VoiceType.DEF;// 口述类型

    public void stopSpeak() {
        // Because type is reset here, onResult must call update before stopSpeak.
        type = VoiceType.DEF;
        isSpeak = false;
        mIat.cancel();
    }

    private SpeechRecognizer mIat;

    /**
     * Clears parameters left from an earlier call first, so only the values set below apply to the
     * new session.
     */
    public void setParam() {

        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // mIsSpeakChinese is private and set only where it is declared, so this class takes the
        // zh_cn branch with the mandarin accent.
        if (!mIsSpeakChinese) {

            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {

            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", "mandarin");
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "5000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter("vad_eos", "2000");

        // 设置标点符号
        mIat.setParameter("asr_ptt", "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("asr_audio_path", Environment
                .getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

        mIat.setParameter("asr_dwa", "1");
    }

    public void startSpeak() {
        // Clearing mIatResults matters because onResult joins every stored segment; without it,
        // text from the previous session would come before the new text.
        isSpeak = true;
        voice_str = "";
        mIatResults.clear();
        setParam();
        // A nonzero return is only logged, and isSpeak stays true until stopSpeak or onDestroy.
        ret = mIat.startListening(recognizerListener);

        if (ret != 0) {
            Log.d("讯飞", "听写失败,错误码：" + ret);
        }
    }

    private VoiceDialog mVoiceDialog;

    @Override
    protected void onDestroy() {
        // Stops before super.onDestroy so the session is cancelled while the activity is still
        // alive.
        if (isSpeak) {
            stopSpeak();
        }
        // Dismissing a dialog that is still showing keeps its window from leaking when the
        // activity is destroyed.
        if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
            mVoiceDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startSpeak, setParam and stopSpeak all use mIat, so none of them may run before this
        // onCreate.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mVoiceDialog = new VoiceDialog(this, R.style.VoiceDialog);
    }

    /**
     * LinkedHashMap keeps segments in arrival order, and a segment whose sn is already present
     * replaces that text in place; for example, sn 1 "hello" and then sn 2 " world" join to "hello
     * world".
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.v("讯飞", "初始化" + code);
            // A failed init ends any voice input through stopSpeak, which resets type and cancels
            // the recognizer.
            if (code != 0) {
                Log.v("讯飞", "初始化失败，错误码：" + code);
                stopSpeak();
            }
        }
    };
    
    /**
     * Return code of the latest startListening call; 0 means listening started.
     */
    int ret = 0; // 函数调用返回值

    private Boolean mIsSpeakChinese=true;//是否说中文

    private RecognizerListener recognizerListener = new RecognizerListener() {

        /**
         * 开始说话回调
         * 
         * @see com.iflytek.cloud.RecognizerListener#onBeginOfSpeech()
         */
        @Override
        public void onBeginOfSpeech() {
            Log.d("讯飞", "开始说话");
            if (mVoiceDialog != null) {
                mVoiceDialog.show();
                mVoiceDialog.setActivity(BaseVoiceActivity.this);
                Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

                WindowManager.LayoutParams p = mVoiceDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                // Width is 90% of the display, truncated by the cast; for example, 1080 px gives
                // 972 px.
                p.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9

                mVoiceDialog.getWindow().setAttributes(p); // 设置生效

            }

        }

        /**
         * 出错回调
         * 
         * @see com.iflytek.cloud.RecognizerListener#onError(com.iflytek.cloud.SpeechError)
         */
        @Override
        public void onError(SpeechError error) {// 这里不显示对话框
            // While the voice dialog shows, cancels and starts a new session for the same type, so
            // an error does not end voice input: it continues until the last result or until the
            // dialog is closed. An error before the dialog shows ends the input.
            VoiceType voiceType = type;
            // type was saved just above because stopSpeak sets it to DEF, and it is restored
            // before startSpeak so the retried session reports to the same type.
            stopSpeak();
            if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
                type = voiceType;
                startSpeak();
            }
            Log.d("讯飞", "error.getPlainDescription(true)" + error + "");
        }

        /**
         * volume 音量值
         * 
         * @see com.iflytek.cloud.RecognizerListener#onVolumeChanged(int)
         */
        @Override
        public void onVolumeChanged(int volume) {
        }

        /**
         * 结束说话回调
         * 
         * @see com.iflytek.cloud.RecognizerListener#onEndOfSpeech()
         */
        @Override
        public void onEndOfSpeech() {
            // The last result segments may still follow; onResult ends the input on the last one.
            Log.d("讯飞", "结束说话");
        }

        /**
         * results 结果
         * 
         * @see com.iflytek.cloud.RecognizerListener#onResult(com.iflytek.cloud.
         *      RecognizerResult, boolean)
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            Log.d("讯飞", results.getResultString());

            // JsonParser extracts this segment's words; the sn read below decides where they go in
            // the joined text.
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            try {
                // 读取json结果中的sn字段
                JSONObject resultJson = new JSONObject(results.getResultString());
                // optString gives an empty string when sn is absent, and on a parse error sn stays
                // null; LinkedHashMap accepts both as keys.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mIatResults.put(sn, text);

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }

            voice_str = resultBuffer.toString();
            // Earlier segments only update voice_str; update runs only here, on the last segment,
            // while type still holds the caller's value.
            if (isLast) {
                update(type, voice_str);
                stopSpeak();
                if (mVoiceDialog != null) {
                    // Closes the dialog that onBeginOfSpeech opened, once the text has been
                    // delivered.
                    mVoiceDialog.dismiss();
                }
            }
        }

        /**
         * eventType事件类型,arg1、arg2预留参数,obj附加数据
         * 
         * @see com.iflytek.cloud.RecognizerListener#onEvent(int, int, int,
         *      android.os.Bundle)
         */
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    public void doSelect(String text, final DepartAndPeople dp,
            final DeptAndPeopleAdapter adapter) {

        // The custom dialog's cancel listener aborts req, so storing this request in the shared
        // field lets the user cancel the search.
        showCustomDialog();
        req = new Request("http://api.sample.example/app/search.do");
        Req_Voice_Search req_voice = new Req_Voice_Search(user.CompanyId,text);
        // The JSON body carries the current user's CompanyId and the text to search for.
        req.setHttpBody(new JsonBody(new RequestParameter(req_voice)));
        asyncExcutor.execute(req, new HttpResponseHandler() {

            @Override
            protected void onSuccess(Response res, HttpStatus status,
                    NameValuePair[] headers) {
                // Dismissed before parsing, so the dialog closes on every success path, including
                // empty and unmatched results.
                dismissCustomDialog();
                MyResponse.ApiResult api = res
                        .getObject(MyResponse.ApiResult.class);
                if (api != null) {

                    // ret 0 marks a successful search; any other ret, or a body that gives no
                    // ApiResult, is only logged.
                    if (api.ret == 0) {
                        VoiceSearchListBean bean = api.getData(VoiceSearchListBean.class);
                        if (bean.employeeList != null
                                && bean.employeeList.size() > 0) {
                            // An employee that is already selected or rejected by isCanSelect is
                            // skipped, and the later employees in the list are still added.
                            for(int i=0;i<bean.employeeList.size();i++)
                            {
                            if (SelectData.getPeople(bean.employeeList.get(i).id,
                                            bean.employeeList.get(i).departLevel)) {
                                Log.v("voice", "已选择了该人员");
                                    continue;
                                } else if (SelectData
                                        .isCanSelect(bean.employeeList.get(i)).length() > 0) {
                                    toast(SelectData
                                            .isCanSelect(bean.employeeList.get(i)));
                                    continue;
                                } else {
                                    SelectData.people.append(
                                            bean.employeeList.get(i).id,
                                            bean.employeeList.get(i));
                                    
                                    Log.v("voice", "识别到"+bean.employeeList.get(i).realname);
                                    // Runs once for each employee added, so several matches
                                    // refresh the data and the list several times.
                                    dp.setData();
                                    adapter.notifyDataSetChanged();
                                }
                        }
                        } else {
                            toast("未找到相关人员");
                            Log.v("voice", "未识别到人");
                        }

                    } else {
                        Log.v("voice", "未识别到人");
                    }
                } else {
                    Log.v("voice", "未识别到人");
                }

            }

            @Override
            protected void onFailure(Response res, HttpException e) {
                // Every transport failure shows the same string resource and closes the dialog.
                toast(R.string.login_faild);
                dismissCustomDialog();
            }
        });
    }

    /**
     * Called only from onResult on the last segment, with the full joined text and the type set
     * before speaking.
     */
    public abstract void update(VoiceType type, String voice_str);

}
