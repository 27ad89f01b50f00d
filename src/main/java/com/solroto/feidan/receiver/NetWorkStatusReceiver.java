/*
 * Each received broadcast refreshes the shared Tools.isCmwapNet flag. Only when Tools reports
 * network access does it also start AutoLoginService, which decides for itself whether a login is
 * needed.
 */
package com.solroto.feidan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroto.feidan.service.AutoLoginService;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.LogUtils;

/**
 * 网络状态变化的信息接受类
 * 
 */
public class NetWorkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		if (!Tools.isAccessNetwork(context)) {
			LogUtils.d(getClass(),"network not available");
			Tools.isCmwapNet = false;
		} else {
			// 检测是否是CMWAP网络
			if (Tools.isCmwapNetwork(context)) {
				LogUtils.d(getClass(),"network cmwap");
				Tools.isCmwapNet = true;
			} else {
				Tools.isCmwapNet = false;
			}

			// Repeated starts go to the running service's onStart, whose isLogining flag stops
			// overlapping logins.
			Intent intent = new Intent(context, AutoLoginService.class);
			context.startService(intent);
		}
	}

}
