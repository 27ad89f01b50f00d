/*
 * Logs the user in from a mobile number and a password and then decides which screen to open. A
 * click validates the fields. Without a network, the code offers either the system settings or an
 * offline login checked against accounts stored in LocalAccessor. With a network, a worker thread
 * sends request 100000, and the LOGIN message stores the user and fills the global data, then
 * starts a second request, 202720, for system information. The progress dialog stays open across
 * both requests until SYSTEM_INFO closes it. That step either opens a web window chosen by the
 * reply's type, returns RESULT_OK to the caller, forwards to a named activity, or opens Coupon.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ChannelUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.LoginHandler;
import com.solroto.feidan.xml.SystemInfoHandler;

import java.util.HashMap;
import java.util.Map;

public class Login extends BaseActivity {

	/**
	 * classname
	 */
	public static final String FORWARD_CLASS = "class";

	/**
	 * Message codes sent by the two worker threads; handleMessage switches on them.
	 */
	private static final int LOGIN = 1;
	private static final int SYSTEM_INFO = 2;

	private Button login;
	private Button linkreg;
	private LocalAccessor la;
	private User user;
	private LoginHandler xmlhandler;
	private EditText mobnum;
	private EditText psd;
	private String mobnumtext;
	private String psdtext;
	private String sessionid;
	private TextView forgotPwd;
	/**
	 * Collects validation messages during one click and is reset to "" at the end of every click,
	 * so errors never carry over to the next attempt.
	 */
	private String failureMes = "";

	/**
	 * The extras of the starting intent; may be null when the activity was started without extras.
	 */
	private Bundle bundle;

	private SystemInfoHandler systemInfoHandler;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN:

				// When the reply is rejected, only the dialog is closed, and no user or global
				// state has been changed yet.
				if (!xmlhandler.checkData(Login.this)) {
					closeCurrentProgressDialog();
					return;
				}

				// The stored record for the typed number is loaded and overwritten with the typed
				// password and the new session id, then saved both as that user and as the default
				// user.
				user = la.getUser(mobnumtext);
				user.setMobnum(mobnumtext);
				user.setPsd(psdtext);
				user.setSessionid(sessionid);

				la.updateUser(user);
				la.updateDefaultUser(user);

				AppGlobalData g = getAppGlobalData();
				g.setCurrentUser(user);
				g.setSessionId(sessionid);
				g.setStatus(AppGlobalData.NOMAL_LOGIN);
				g.setOfflineLogin(false);

				// Interval values from the reply replace the static defaults only when they are
				// positive, so a zero or missing value keeps the current setting.
				if (xmlhandler.getAskitv() > 0) {
					AppGlobalData.askitv = xmlhandler.getAskitv();
				}
				if (xmlhandler.getPicitv() > 0) {
					AppGlobalData.picitv = xmlhandler.getPicitv();
				}

				// The server's city is taken only when no city is set or the city code is
				// "000000", so a city the user already has is kept.
				if (StringUtils.isBlank(g.getCityNo()) || g.getCityNo().equals("000000")) {
					g.setCity(xmlhandler.getCitynm());
					g.setCityNo(xmlhandler.getCitycd());
					LogUtils.d(getClass(), "city:" + xmlhandler.getCitynm() + ",num:" + xmlhandler.getCitycd());
				}
				LogUtils.d(getClass(), "login success,askitv=" + AppGlobalData.askitv + ",picitv="
						+ AppGlobalData.picitv);

				// 登录成功之后再获取窗口信息
				checkSystemInfo();
				break;

			case SYSTEM_INFO:
				// This closes the dialog opened by waitDialog, which the LOGIN branch left open
				// while system information was fetched.
				closeCurrentProgressDialog();

				String url = null;
				if (systemInfoHandler.checkData(Login.this, false)) {
					url = systemInfoHandler.getUrl();
				}
				// 启动应用服务
				startAppService();

				// 有系统消息时显示通知
				if (!StringUtils.isBlank(systemInfoHandler.getInforminf())) {
					showRewardNotification(systemInfoHandler.getInforminf());
				}

				// The reply's type picks the window when a URL is present. For example, type
				// "30000" opens WebViewShowNewGoods with URL, CPLFLG, MERCNO, GDSNO and GDSNAME. A
				// URL with any other type falls through to the result and forward logic below.
				if (!StringUtils.isBlank(url)) {
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("CPLFLG", systemInfoHandler.getCplflg());
					bundle.putString("MERCNO", systemInfoHandler.getMercno());
					if ("10000".equals(systemInfoHandler.getType())) {// 优惠券窗口
						bundle.putString("PRMNO", systemInfoHandler.getId());
						bundle.putString("PRMNAME", systemInfoHandler.getName());
						startOtherActivity(WebViewShowCoupon.class, bundle, true);
						return;
					} else if ("20000".equals(systemInfoHandler.getType())) {// 商品详细页面
						bundle.putString("ITEMNO", systemInfoHandler.getId());
						bundle.putString("SUBJECT", systemInfoHandler.getName());
						bundle.putString("CLSNO", "-1");
						startOtherActivity(WebViewShowActivity.class, bundle, true);
						return;
					} else if ("30000".equals(systemInfoHandler.getType())) {// 新品发布窗口
						bundle.putString("GDSNO", systemInfoHandler.getId());
						bundle.putString("GDSNAME", systemInfoHandler.getName());
						startOtherActivity(WebViewShowNewGoods.class, bundle, true);
						return;
					} else if ("40000".equals(systemInfoHandler.getType())) {// 普通窗口
						startOtherActivity(WebViewShowCommon.class, bundle, true);
						return;
					}
				}

				// 是否需要返回true
				boolean needResult = false;
				boolean needForward = false;
				// From here on, bundle is the intent extras field again, not the local Bundle
				// built for the URL window above.
				if (bundle != null) {
					needResult = bundle.getBoolean("need_login");
					needForward = bundle.getBoolean("need_login_forward");
				}
				LogUtils.d(getClass(), "get needResult:" + needResult);
				if (needResult) {
					closeCurrentProgressDialog();

					setResult(Activity.RESULT_OK);
					finish();
					return;
				}
				// When forwarding is requested and a class name is present, the named activity is
				// started with the same extras. A class that cannot be loaded only prints the
				// stack trace and returns, leaving this screen open. Without a class name, the
				// caller just gets RESULT_OK.
				if (needForward) {
					if (bundle.containsKey(FORWARD_CLASS)) {
						try {
							@SuppressWarnings("unchecked")
							Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(bundle
									.getString(FORWARD_CLASS));
							if (clazz != null) {
								startOtherActivity(clazz, bundle, true);
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}

					setResult(Activity.RESULT_OK);
					finish();
					return;
				}

				startOtherActivity(Coupon.class, true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		la = LocalAccessor.getInstance(this);

		user = la.getDefaultUser();

		login = (Button) findViewById(R.id.login);
		linkreg = (Button) findViewById(R.id.linkreg);
		mobnum = (EditText) findViewById(R.id.mobnum);
		psd = (EditText) findViewById(R.id.psd);

		bundle = getIntent().getExtras();
		// 如果从注册界面返回，则取出注册的手机号和密码
		if (bundle != null && bundle.containsKey("username") && bundle.containsKey("password")) {
			mobnum.setText(bundle.getString("username"));
			psd.setText(bundle.getString("password"));
		} else {
			mobnum.setText(user.getMobnum());
			psd.setText(user.getPsd());
		}

		forgotPwd = (TextView) findViewById(R.id.forgotPwd);
		forgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改账户资料
				startOtherActivity(ResetAccount.class, false);
			}
		});

		linkreg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(Register.class, bundle, 101);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请输入您的账号-请输入手机号码-请输入密码
				if (mobnum.getText().toString().equals("")) {
					failureMes = "请输入您的账号";
				} else if (mobnum.getText().toString().replaceAll(" ", "").length() != 11) {
					failureMes = "请输入正确的手机号码";
				}

				if (psd.getText().toString().equals("")) {
					if (failureMes.equals("")) {
						failureMes = "请输入密码";
					} else {
						// When both the account and the password are missing, the messages are
						// joined with a newline and shown in one dialog.
						failureMes = failureMes + ("\n请输入密码");
					}
				}

				if (failureMes.equals("")) {
					mobnumtext = mobnum.getText().toString();
					psdtext = psd.getText().toString();
					// 验证登录账号及密码
					login();
					failureMes = "";
				} else {
					alertDialog("温馨提示", failureMes);
					failureMes = "";
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(this.getClass(), "Login... onActivityResult,requestCode:101,resultCode:"
				+ resultCode);
		// 101 is the request code used when Register is started, so a successful registration ends
		// this screen with RESULT_OK too; the settings screen started with code 0 is ignored here.
		if (resultCode == RESULT_OK && requestCode == 101) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * 显示带有确定按钮的信息对话框
	 * 
	 * @param title
	 *            消息对话框标题
	 * @param msg
	 *            消息对话框内容
	 */
	private void alertDialog(String title, String msg) {
		DialogUtils.showAlertMsg(this, title, msg);
	}

	/**
	 * 等待提示框
	 */
	private void waitDialog() {
		updateProgressDialog("正在登录", getString(R.string.LoadContent));
	}

	private void login() {
		// 检查网络链接状态
		if (!Tools.isAccessNetwork(this)) {
			// The choice rests on the default user loaded in onCreate: with no saved mobile
			// number, only the network settings dialog is offered; otherwise offline login is
			// offered.
			if (StringUtils.isBlank(user.getMobnum())) {
				DialogUtils.showAlertMsg(this, "提示", "未发现可用的网络，请进行设置后重试！", "设置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("/");
								ComponentName cm = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(cm);
								intent.setAction("android.intent.action.VIEW");
								startActivityForResult(intent, 0);
							}
						}, "取消", null);
			} else {
				DialogUtils.showAlertMsg(this, "离线提示", "您当前没有可用的网络连接，是否采用离线方式登录？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loginWithoutNetwork();
							}
						}, "取消");
			}
		} else {
			waitDialog();
			Tools.singleThreadRun(new Runnable() {
				public void run() {
					// The default user object has its number, password and session blanked before
					// it is passed to Tools.createData; the LOGIN branch later loads a fresh
					// record from LocalAccessor instead of using this object.
					user.setMobnum("");
					user.setPsd("");
					user.setSessionid("");
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> data = new HashMap<String, String>();
					head.put("TXNCD", "100000");
					head.put("MBLNO", mobnumtext);
					data.put("IMEI", FeidanUtils.getIMEI(Login.this));
					data.put("PLAT", "Android");
					data.put("MODEL", "Android");
					data.put("MERINF", "Android");
					data.put("PROM_ID", ChannelUtil.getChannel(Login.this));
					data.put("PASSWD", psdtext);
					xmlhandler = new LoginHandler();
					Tools.requestToParse("100000", Tools.createData(head, data, user), xmlhandler);
					// Read on the worker thread right after the parse, before LOGIN is posted, so
					// the handler finds the session id already stored in sessionid.
					sessionid = xmlhandler.getSessionid();
					handler.sendEmptyMessage(LOGIN);
				}
			});
		}
	}

	private void checkSystemInfo() {
		Tools.singleThreadRun(new Runnable() {
			public void run() {
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> data = new HashMap<String, String>();
				head.put("TXNCD", "202720");
				// Uses the user that the LOGIN branch just filled with the typed number and the
				// new session id.
				head.put("MBLNO", user.getMobnum());
				head.put("SESSIONID", user.getSessionid());
				systemInfoHandler = new SystemInfoHandler();
				Tools.requestToParse(head, data, systemInfoHandler);
				handler.sendEmptyMessage(SYSTEM_INFO);
			}
		});
	}

	private void loginWithoutNetwork() {
		// Uses the values saved by the last valid click, because this runs only from the offline
		// dialog that login() shows after validation.
		if (!StringUtils.isBlank(mobnumtext) && !StringUtils.isBlank(psdtext)) {
			// 首先判断当前账目在本地是否存在
			User saved = la.getUser(mobnumtext);
			// A record whose mobile number is blank counts as no stored account for this number.
			if (StringUtils.isBlank(saved.getMobnum())) {
				// 本地未存储，不必继续
				DialogUtils.showToastMsg(this, "账号错误，本地未保存此账户下的离线信息");
			} else {
				// 判断密码是否正确
				if (mobnumtext.equals(saved.getMobnum()) && psdtext.equals(saved.getPsd())) {
					// 登录成功
					user = saved;
					getAppGlobalData().setOfflineLogin(true);
					getAppGlobalData().setCurrentUser(user);
					// An offline login has no server session, so the session id is set to an empty
					// string and the status to OFFLINE_LOGIN.
					getAppGlobalData().setSessionId("");
					getAppGlobalData().setStatus(AppGlobalData.OFFLINE_LOGIN);

					// 离线登录直接进入到手机金融窗口
					startOtherActivity(Coupon.class, true);

				} else {
					DialogUtils.showToastMsg(this, "用户名或密码错误");
				}
			}
		} else {
			DialogUtils.showToastMsg(this, "用户名或密码不能为空");
		}
	}
}
