/*
 * Application object that sets up the speech and push SDKs once per process. It offers static
 * helpers that lazily load one custom font and apply it down a view tree. It also wraps the
 * approval-workflow endpoints: each method posts the given parameter string through HttpUtil and
 * returns the response text, or null if the call throws.
 */
package com.cytano;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;

import java.util.List;
import java.util.Map;

import utils.HttpUtil;

public class MyApplication extends Application {
	public static List<Map<String, Object>> listMap = null;
	private final static String APPID = "YOUR_IFLYTEK_APPID";
	/**
	 * Loaded on the first call to getTypefae and then shared by all callers.
	 */
	private static Typeface mTypefae = null;
	@Override
	public void onCreate() {
		// Runs once per process, before any activity is created, so both SDKs are set up before
		// the first screen.
		SpeechUtility.createUtility(this, "appid=" + APPID);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		super.onCreate();
	}

	/**
	 * 获取字体
	 */
	public static Typeface getTypefae(Context context) {
		// The asset is read only on the first call, using that caller's Context. Later calls
		// return the cached Typeface whatever context they pass.
		if (mTypefae == null) {
			mTypefae = Typeface.createFromAsset(context.getAssets(),
					"fangzhengcuyuan.ttf");
		}
		return mTypefae;
	}

	/**
	 * 为视图及其子视图设置字体
	 */
	public static void changFonts(View view, Context context) {
		Typeface typeface = getTypefae(context);
		changeFonts(view, typeface);
	}

	/**
	 * Sets tf on a TextView, or walks a ViewGroup's children depth-first. Other views are left as
	 * they are, and a null tf makes the whole walk do nothing.
	 */
	private static void changeFonts(View v, Typeface tf) {
		if (tf != null) {
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(tf);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				ViewGroup root = (ViewGroup) v;
				for (int i = 0; i < root.getChildCount(); i++) {
					View view = root.getChildAt(i);
					changeFonts(view, tf);
				}
			}
		}
	}

	/**
	 * 获取申请列表
	 */
	public String getApplyList(String paramStr) {
		// Every request method here follows the same pattern: fixed endpoint, paramStr posted
		// unchanged, and any exception printed and turned into a null result. Callers must treat
		// null as failure.
		String url = "https://www.app-server.example/app/getWorkflowTemplateList.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取申请字段信息
	 */
	public String getApplyField(String paramStr) {
		String url = "https://www.app-server.example/app/apply.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取我的申请
	 */
	public String getMyApply(String paramStr) {
		String url = "https://www.app-server.example/app/showInstanceDetail.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 撤销申请
	 */
	public String getCancleApply(String paramStr) {
		String url = "https://www.app-server.example/app/cancelApply.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 待我审批列表
	 */
	public String getCheckApply(String paramStr) {
		String url = "https://www.app-server.example/app/approvalHandlerPage.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 申请纪录
	 */
	public String getComeAndGoApplyRecord(String paramStr) {
		String url = "https://www.app-server.example/app/getTotalApplyHist.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 申请纪录详情
	 */
	public String getComeAndGoApplyRecordDetail(String paramStr) {
		String url = "https://www.app-server.example/app/listInstanceHist.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交审批意见
	 */
	public String submitApprove(String paramStr) {
		String url = "https://www.app-server.example/app/handlerApproval.do";
		// Of the request methods, only this one logs its endpoint before posting.
		Log.e("url", url);
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存申请
	 */
	public String saveApplyData(String paramStr) {
		String url = "https://www.app-server.example/app/saveApply.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取工作流模板类型
	 */
	public String getApplyWorkFlowType(String paramStr) {
		String url = "https://www.app-server.example/app/getWorkflowType.do";
		String result = null;
		try {
			result = HttpUtil.postByHttpURLConnection(url, paramStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
