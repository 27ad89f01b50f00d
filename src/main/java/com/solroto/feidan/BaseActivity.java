/*
 * Common base for the app's activities: each registers itself with the Application-level
 * AppGlobalData on create and removes itself in finish. It reports resume and pause to
 * MobclickAgent, adds a logout/exit options menu, and routes Back at the task root either to the
 * Coupon screen or to an exit prompt. It keeps one progress dialog at a time, gates screens on
 * login status by starting Login for a result, and static helpers start and stop the three
 * background services together.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.mobclick.android.MobclickAgent;
import com.solroto.feidan.service.ActivityNotificeService;
import com.solroto.feidan.service.CometService;
import com.solroto.feidan.service.ImageFileCacheService;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.User;

public class BaseActivity extends Activity {

	/**
	 * Filled lazily by getAppGlobalData; several methods read the field directly and rely on
	 * onCreate having set it.
	 */
	private AppGlobalData appGlobalData;

	/**
	 * At most one dialog is kept; each new one cancels the previous.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Bundle keys for Login: NEED_LOGIN comes from checkNomalLogin, NEED_LOGIN_FORWARD from
	 * checkIsLogin; both use LOGIN_FOR_RESULT as the request code.
	 */
	public static final String NEED_LOGIN_FORWARD = "need_login_forward";
	public static final String NEED_LOGIN = "need_login";
	public static final int LOGIN_FOR_RESULT = 101;

	public AppGlobalData getAppGlobalData() {
		if (this.appGlobalData == null) {
			// The cast assumes the Application object is an AppGlobalData; any other type throws
			// ClassCastException.
			this.appGlobalData = (AppGlobalData) this.getApplication();
		}
		return appGlobalData;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the field so the null check below and later direct uses see it.
		this.getAppGlobalData();
		if (this.appGlobalData != null) {
			this.appGlobalData.addActivity(this);
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 logs out and id 1 exits; these ids are matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "注销");

		menu.add(0, 1, 0, "退出");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:

			// Same steps as logout(), except the in-memory current user is replaced by the stored
			// copy with cleared credentials instead of being cleared in place.
			LocalAccessor la = LocalAccessor.getInstance(this);
			User user = la.getUser(this.getAppGlobalData().getCurrentUser()
					.getMobnum());
			user.setMobnum("");
			user.setPsd("");
			la.updateUser(user);

			this.getAppGlobalData().setCurrentUser(user);
			// 0: not logged in
			this.getAppGlobalData().setStatus(AppGlobalData.NO_LOGIN);

			this.getAppGlobalData().setOfflineLogin(false);

			this.redirectToHome();

			break;
		case 1:
			this.exitApp();
			break;
		}

		return true;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.d(this.getClass(), "keycode_back press. isTaskRoot:"
					+ this.isTaskRoot());
			// Non-root activities fall through to the default Back handling.
			if (!this.isTaskRoot()) {

			} else {
				LogUtils
						.d(
								this.getClass(),
								"login:"
										+ (this.getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN || this
												.getAppGlobalData().getStatus() == AppGlobalData.OFFLINE_LOGIN));
				LogUtils.d(this.getClass(), "current not is coupon:"
						+ !(this.getClass().equals(Coupon.class)));
				// At the root, any screen but Coupon goes to Coupon; Coupon itself asks before
				// exiting, and the key is consumed either way.
				if (!this.getClass().equals(Coupon.class)) {

					this.forwardToHome();
				} else {
					DialogUtils.showAlertMsg(this, "提示", "是否退出千惠集客户端？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BaseActivity.this.exitApp();
								}
							}, "取消");
				}
				return true;

			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The Menu key is consumed while not logged in.
			if (this.getAppGlobalData().getStatus() == AppGlobalData.NO_LOGIN) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void updateProgressDialog(String title, String msg) {
		// Nothing is shown once the activity is finishing; a null msg shows the default loading
		// dialog, otherwise the current dialog is replaced by one with title and msg.
		if (!this.isFinishing()) {
			if (msg == null) {
				this.startWaitingProgressDialog();
			} else {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				progressDialog = ProgressDialog.show(BaseActivity.this, title,
						msg);
			}
		}
	}

	protected void startWaitingProgressDialog() {
		if (!this.isFinishing()) {
			if (this.progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = DialogUtils.showProgressDialog(this, null,
					"数据加载中...");
		}
	}

	protected void startWaitingProgressDialog(boolean isOverWrite) {
		if (!this.isFinishing()) {
			// Replaces the dialog only when none is showing or isOverWrite is true, so repeated
			// calls don't stack dialogs.
			if (this.progressDialog == null || !this.progressDialog.isShowing()
					|| isOverWrite) {
				this.startWaitingProgressDialog();
			}
		}
	}

	protected void closeCurrentProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	protected void showRewardNotification(String informinf) {

		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.icon;

		// 第一时间显示信息
		CharSequence tickerText = "你有奖励信息";

		// 发生通知的时间
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		// Auto-cancel removes the notification once tapped; it opens Barball with showCoupon set
		// to true.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = "优惠奖励";

		CharSequence contentText = informinf;

		Intent notificationIntent = new Intent(this, Barball.class);
		notificationIntent.putExtra("showCoupon", true);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		// A fixed id of 0 means each call replaces the previous reward notification.
		final int id = 0;

		mNotificationManager.notify(id, notification);
	}

	protected void startOtherActivity(Class<? extends Activity> classActivity,
			boolean isFinish) {
		this.startOtherActivity(classActivity, null, isFinish);
	}

	/**
	 * Extras are optional; with isFinish set, this activity closes after launching the target.
	 */
	protected void startOtherActivity(Class<? extends Activity> classActivity,
			Bundle bundle, boolean isFinish) {
		Intent intent = new Intent(this, classActivity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		this.startActivity(intent);

		if (isFinish) {
			this.finish();
		}
	}

	protected void startOtherActivity(Class<? extends Activity> classActivity,
			Bundle bundle, int actionCode) {
		Intent intent = new Intent(this, classActivity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		this.startActivityForResult(intent, actionCode);

	}

	/**
	 * Stops services and closes tracked activities through AppGlobalData before opening Login;
	 * reads the field directly, so onCreate must have run.
	 */
	protected void redirectToLogin() {
		this.stopAppService();
		appGlobalData.finishTaskActivity();
		Intent intent = new Intent(BaseActivity.this, Login.class);
		startActivity(intent);
	}

	/**
	 * Same sequence as redirectToLogin, but opens the Coupon home screen.
	 */
	protected void redirectToHome() {
		this.stopAppService();
		appGlobalData.finishTaskActivity();
		Intent intent = new Intent(BaseActivity.this, Coupon.class);
		startActivity(intent);
	}

	protected void startAppService() {
		this.startAllAppService(BaseActivity.this);
	}

	protected void stopAppService() {
		stopAllServiceAndNotification(BaseActivity.this);
	}

	/**
	 * Only NOMAL_LOGIN passes; offline login also starts Login for a result and returns false.
	 */
	protected boolean checkNomalLogin() {
		boolean isNomalLogin = true;
		// 2: normal login
		if (getAppGlobalData().getStatus() != AppGlobalData.NOMAL_LOGIN) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(NEED_LOGIN, true);
			this.startOtherActivity(Login.class, bundle, LOGIN_FOR_RESULT);
			isNomalLogin = false;
		}
		return isNomalLogin;
	}

	/**
	 * Normal and offline login both pass; otherwise Login is started for a result with
	 * NEED_LOGIN_FORWARD plus the caller's data, such as the navigation bar's "class" entry, and
	 * false is returned.
	 */
	protected boolean checkIsLogin(Bundle data) {
		boolean isLogin = false;
		// 2: normal login, 1: offline login
		if (getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN) {
			isLogin = true;
		} else if (getAppGlobalData().getStatus() == AppGlobalData.OFFLINE_LOGIN) {
			isLogin = true;
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean(NEED_LOGIN_FORWARD, true);
			if (data != null) {
				bundle.putAll(data);
			}
			this.startOtherActivity(Login.class, bundle, LOGIN_FOR_RESULT);
			isLogin = false;
		}
		return isLogin;
	}

	protected boolean isOfflineLogin() {
		return this.getAppGlobalData().isOfflineLogin();
	}

	/**
	 * With isShowMsg and offline status, shows a re-login toast when a network is reachable, or a
	 * dialog whose Settings button opens the wireless settings screen; the offline flag is
	 * returned either way.
	 */
	protected boolean isOfflineLogin(boolean isShowMsg) {
		boolean off = this.getAppGlobalData().isOfflineLogin();
		if (isShowMsg && off) {
			if (Tools.isAccessNetwork(this)) {
				DialogUtils.showToastMsg(this, "你当前是在离线登录状态，请重新登录后重试！");
			} else {
				DialogUtils.showAlertMsg(this, "提示", "你当前是在离线登录状态，请进行连网后重试！",
						"设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent("/");

								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								i.setComponent(comp);
								i.setAction("android.intent.action.VIEW");
								startActivityForResult(i, 0);

							}
						}, "取消", null);
			}

		}
		return off;
	}

	protected void setNomalLogin() {
		this.getAppGlobalData().setStatus(AppGlobalData.NOMAL_LOGIN);
		this.getAppGlobalData().setOfflineLogin(false);
	}

	protected void forwardToHome() {
		Intent intent = new Intent(this, Coupon.class);
		// CLEAR_TOP reuses an existing Coupon in the task and removes activities above it; this
		// one then finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	protected void exitApp() {
		// Does nothing if appGlobalData was never set; otherwise closes tracked activities and
		// clears the session id.
		if (this.appGlobalData != null) {
			this.appGlobalData.finishTaskActivity();
			this.appGlobalData.setSessionId("");
		}

	}

	protected void logout() {
		LocalAccessor la = LocalAccessor.getInstance(this);
		User user = la.getUser(this.getAppGlobalData().getCurrentUser()
				.getMobnum());
		user.setMobnum("");
		user.setPsd("");
		la.updateUser(user);

		getAppGlobalData().setStatus(AppGlobalData.NO_LOGIN);

		getAppGlobalData().getCurrentUser().setMobnum("");
		getAppGlobalData().getCurrentUser().setPsd("");
		getAppGlobalData().setOfflineLogin(false);
		this.redirectToHome();

	}

	@Override
	public void finish() {
		super.finish();
		// Assumes onCreate set appGlobalData; a null field would throw here.
		this.appGlobalData.removeActivity(this);
	}

	/**
	 * Clears the four app notification ids and stops the same three services that
	 * startAllAppService starts.
	 */
	public static void stopAllServiceAndNotification(Context context) {
		FeidanUtils.clearNotification(context, AppGlobalData.ACTIVITY_NOTIFICATIONID);
		FeidanUtils.clearNotification(context, AppGlobalData.COUPON_NOTIFICATIONID);
		FeidanUtils.clearNotification(context, AppGlobalData.GOODS_NOTIFICATIONID);
		FeidanUtils.clearNotification(context, AppGlobalData.QUESTION_NOTIFICATIONID);

		Intent cometIsService = new Intent(context, CometService.class);
		context.stopService(cometIsService);

		Intent activityNotiService = new Intent(context,
				ActivityNotificeService.class);
		context.stopService(activityNotiService);

		Intent imageFileCacheService = new Intent(context,
				ImageFileCacheService.class);
		context.stopService(imageFileCacheService);

	}

	public static void startAllAppService(Context context) {

		Intent cometIsService = new Intent(context, CometService.class);

		context.startService(cometIsService);

		Intent activityNotiService = new Intent(context,
				ActivityNotificeService.class);
		context.startService(activityNotiService);

		Intent imageFileCacheService = new Intent(context,
				ImageFileCacheService.class);
		context.startService(imageFileCacheService);

	}

}
