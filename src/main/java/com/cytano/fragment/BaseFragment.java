/*
 * Gives fragments a shared base that keeps the host Activity from onAttach and uses it for toasts
 * and for starting activities. It also registers the fragment with the default EventBus in
 * onCreate when isRegisterEventBus is true, and unregisters it in onDestroy when that flag is
 * still true.
 */
package com.cytano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ioc.BaseInjectUtils;

import org.simple.eventbus.EventBus;

import utils.IntentUtils;
import utils.ToastUtils;

public abstract class BaseFragment extends Fragment {
	/**
	 * Read in onCreate and again in onDestroy, so it decides both registering and unregistering.
	 */
	protected Boolean isRegisterEventBus = false;
	public Activity mActivity;

	@Override
	public void onDestroy() {
		if (isRegisterEventBus) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the flag is checked, so any value the inject call sets for the flag decides
		// registration.
		BaseInjectUtils.injectEventBus(this);
		if (isRegisterEventBus) {
			EventBus.getDefault().register(this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before any other fragment code runs, because the toast and startActivity helpers
		// all use it and it is null before attach.
		mActivity = activity;
		super.onAttach(activity);
	}

	public void toast(String msg) {
		ToastUtils.showToast(mActivity, msg);
	}

	public void toast(int stringId) {
		ToastUtils.showToast(mActivity, stringId);
	}

	public void setIsRegisterEventBus(Boolean isRegisterEventBus) {
		this.isRegisterEventBus = isRegisterEventBus;
	}

	public void startActivity(Class clazz) {
		IntentUtils.startActivity(mActivity, clazz);
	}

	public void startActivity(Class clazz, Bundle bundle) {
		Intent intent = new Intent(mActivity, clazz);
		// Every entry of the bundle is copied into the intent's extras for the started activity.
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
}
