/*
 * Checks connectivity on every broadcast it receives and shows net_error only when no network is
 * connected; regaining a network shows nothing.
 */
package com.cytano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utils.ConnectUtil;
import utils.ToastUtils;

/**
 * 网络状态变化监听，网络断开时提示
 */
public class NetWorkChangeReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectUtil.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.net_error);
		}
	}
}
