/*
 * Logs in again in the background with the stored default user's credentials, but only while the
 * app is in the offline-login state. onStart stops the service in any other state. Otherwise it
 * sends one login request through Tools.singleThreadRun and posts to handler when the request is
 * done. On the main thread, handler clears the in-progress flag. If the reply checks out, it
 * stores the new session in AppGlobalData, switches the status to normal login and starts
 * CometService and ActivityNotificeService.
 */
package com.solroto.feidan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ChannelUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.LoginHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动登录的后台任务， 每次网络状态变化的时候，都需要经过这个类进行判断是否需要自动登入
 * 
 */
public class AutoLoginService extends Service {
	/**
	 * Written by the worker thread before it sends the message, and read by handler only after
	 * that message arrives.
	 */
	private LoginHandler xmlhandler;
	private AppGlobalData appGlobalData;
	private LocalAccessor la;

	/**
	 * Set in onStart and cleared in handleMessage, both on the main thread, so only one login
	 * request is in flight at a time.
	 */
	private boolean isLogining;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		la = LocalAccessor.getInstance(this);
		appGlobalData = (AppGlobalData) getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d(getClass(), "AutoLoginService onStart() run");

		// 当前不是离线登录状态
		if (appGlobalData.getStatus() != AppGlobalData.OFFLINE_LOGIN) {
			LogUtils.d(getClass(), "current status is not OFFLINE_LOGIN,stop service");
			stopSelf();
			return;
		}

		// A start that arrives while a request is pending does nothing.
		if (!isLogining) {
			// 当前为离线登录且未在登录中，进行自动登录
			isLogining = true;
			Tools.singleThreadRun(new Runnable() {
				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "100000");
					head.put("MBLNO", la.getDefaultUser().getMobnum());

					body.put("PLAT", "Android");
					body.put("MODEL", "Android");
					body.put("MERINF", "Android");
					body.put("PASSWD", la.getDefaultUser().getPsd());
					body.put("IMEI", FeidanUtils.getIMEI(AutoLoginService.this));
					body.put("PROM_ID", ChannelUtil.getChannel(AutoLoginService.this));

					xmlhandler = new LoginHandler();
					Tools.requestToParse(head, body, xmlhandler);
					handler.sendEmptyMessage(0);
				}
			});
		} 
	}

	/**
	 * Created with the service on the main thread, so handleMessage runs there, not on the request
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the result is checked, so a failed login can be tried again on the
			// next start. After a failure the status stays offline and the service is not stopped.
			isLogining = false;
			if (xmlhandler.checkData(AutoLoginService.this, false)) {
				User user = la.getDefaultUser();
				user.setSessionid(xmlhandler.getSessionid());

				appGlobalData.setCurrentUser(user);
				appGlobalData.setSessionId(xmlhandler.getSessionid());
				appGlobalData.setStatus(AppGlobalData.NOMAL_LOGIN);
				appGlobalData.setOfflineLogin(false);
				
				// Only a positive interval from the server replaces the current shared value.
				if (xmlhandler.getAskitv() > 0) {
					AppGlobalData.askitv = xmlhandler.getAskitv();
				}
				
				if (xmlhandler.getPicitv() > 0) {
					AppGlobalData.picitv = xmlhandler.getPicitv();
				}

				LogUtils.d(getClass(), "login success,askitv=" + AppGlobalData.askitv + ",picitv=" + AppGlobalData.picitv);
				
				Intent intent = new Intent(AutoLoginService.this,
						CometService.class);
				startService(intent);
				
				Intent intent1 = new Intent(AutoLoginService.this,
						ActivityNotificeService.class);
				startService(intent1);
			} 
		}
	};
}
