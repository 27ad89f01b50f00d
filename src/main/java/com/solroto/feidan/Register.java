/*
 * Registers a new account, then sets up the session and leaves the screen. The register button
 * checks the input locally and reg sends the request on a worker thread. On success the Handler
 * stores the user locally and in global data, applies the server intervals and city, and calls
 * getSystemInfo for a second request. That request needs the user and session set just before it.
 * The SYSTEM_INFO result opens a page by its type; otherwise the screen returns a result, forwards
 * to a class named in the launch extras, or opens Coupon.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ChannelUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.RegisterHandler;
import com.solroto.feidan.xml.SystemInfoHandler;

import java.util.HashMap;
import java.util.Map;

public class Register extends BaseActivity {

	private Button reg, linklogin;

	private EditText mobnum, psd, psdagain;

	/**
	 * Captured on the register click; the worker thread and the Handler both read these values
	 * later.
	 */
	private String mobnumtext, psdtext;

	private static final int REGISTER = 1;

	private static final int SYSTEM_INFO = 2;

	private RegisterHandler xmlhandler;

	private SystemInfoHandler systemInfoHandler;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeCurrentProgressDialog();
			switch (msg.what) {
			case REGISTER:
				// On failure nothing is stored and no system-info request is sent, so the user
				// stays on the form.
				if (xmlhandler.checkData(Register.this)) {
					// The stored record for this number is overwritten with number, password and
					// session, then saved as both that user and the default user.
					User user = LocalAccessor.getInstance(Register.this)
							.getUser(mobnumtext);
					user.setMobnum(mobnumtext);
					user.setPsd(psdtext);
					user.setSessionid(xmlhandler.getSessionid());
					LocalAccessor.getInstance(Register.this).updateUser(user);
					LocalAccessor.getInstance(Register.this).updateDefaultUser(
							user);
					AppGlobalData appGlobalData = (AppGlobalData) getApplicationContext();
					appGlobalData.setSessionId(xmlhandler.getSessionid());
					appGlobalData.setCurrentUser(user);
					appGlobalData.setStatus(AppGlobalData.NOMAL_LOGIN);
					appGlobalData.setOfflineLogin(false);
					// Non-positive intervals from the server leave the current static values
					// unchanged.
					if (xmlhandler.getAskitv() > 0) {
						AppGlobalData.askitv = xmlhandler.getAskitv();
					}
					if (xmlhandler.getPicitv() > 0) {
						AppGlobalData.picitv = xmlhandler.getPicitv();
					}
					// The server city is used only when none is set or the code is "000000". If
					// the code is still blank afterwards, the fixed default label and an empty
					// code are used, which Recommend treats as no city filter.
					if (StringUtils.isBlank(appGlobalData.getCityNo())
							|| appGlobalData.getCityNo().equals("000000")) {
						appGlobalData.setCity(xmlhandler.getCitynm());
						appGlobalData.setCityNo(xmlhandler.getCitycd());
						LogUtils.d(getClass(), "city:" + xmlhandler.getCitynm()
								+ ",num:" + xmlhandler.getCitycd());
					}
					if (StringUtils.isBlank(appGlobalData.getCityNo())) {
						appGlobalData.setCity("全国");
						appGlobalData.setCityNo("");
					}
					// Must come after setCurrentUser and setSessionId, because the request reads
					// both from global data.
					getSystemInfo();
				}
				break;
			case SYSTEM_INFO:
				closeCurrentProgressDialog();
				String url = null;
				// When the check fails, url stays null and the normal flow below runs; the service
				// start and reward notification still happen.
				if (systemInfoHandler.checkData(Register.this,false)) {
					url = systemInfoHandler.getUrl();
				} 
				startAppService();
				if(!StringUtils.isBlank(systemInfoHandler.getInforminf())) {
					showRewardNotification(systemInfoHandler.getInforminf());
				}
				// A known type opens its page and breaks out of the switch, skipping the flow
				// below; type "40000" passes only URL, CPLFLG and MERCNO. An unknown type or an
				// empty url falls through.
				if (!StringUtils.isBlank(url)) {
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("CPLFLG", systemInfoHandler.getCplflg());
					bundle.putString("MERCNO", systemInfoHandler.getMercno());
					if ("10000".equals(systemInfoHandler.getType())) {
						bundle.putString("PRMNO", systemInfoHandler.getId());
						bundle.putString("PRMNAME", systemInfoHandler.getName());
						startOtherActivity(WebViewShowCoupon.class, bundle,true);
						break;
					} else if ("20000".equals(systemInfoHandler.getType())) {
						bundle.putString("ITEMNO", systemInfoHandler.getId());
						bundle.putString("SUBJECT", systemInfoHandler.getName());
						bundle.putString("CLSNO", "-1");
						startOtherActivity(WebViewShowActivity.class, bundle,true);
						break;
					} else if ("30000".equals(systemInfoHandler.getType())) {
						bundle.putString("GDSNO", systemInfoHandler.getId());
						bundle.putString("GDSNAME", systemInfoHandler.getName());
						startOtherActivity(WebViewShowNewGoods.class, bundle,true);
						break;
					} else if ("40000".equals(systemInfoHandler.getType())) {  
		                startOtherActivity(WebViewShowCommon.class, bundle, true);
		                break;
					} 
					
				}
				// no handled system info page: continue with the normal flow
				boolean needResult = false;
				boolean needForward = false;
				// Extras from the intent that launched this screen decide where to go after
				// registering.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					needResult = bundle.getBoolean("need_login");
					needForward = bundle.getBoolean("need_login_forward");
				}
				LogUtils.d(getClass(), "get needResult:" + needResult);
				// need_login wins over need_login_forward. Forwarding starts the class named in
				// "class" by reflection, reusing the same bundle; if that fails the trace is
				// printed and the screen stays. Without "class" it returns RESULT_OK like
				// need_login. With neither flag, Coupon opens.
				if (needResult) {
					closeCurrentProgressDialog();
					setResult(Activity.RESULT_OK);
					finish();
				} else if (needForward) {
					if (bundle.containsKey("class")) {
						try {
							@SuppressWarnings("unchecked")
							Class<? extends Activity> target = (Class<? extends Activity>) Class
									.forName(bundle.getString("class"));
							if (target != null) {
								startOtherActivity(target, bundle, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					startOtherActivity(Coupon.class, true);
				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		reg = (Button) findViewById(R.id.reg);
		linklogin = (Button) findViewById(R.id.linklogin);
		mobnum = (EditText) findViewById(R.id.regmobnum);
		psd = (EditText) findViewById(R.id.regpsd);
		psdagain = (EditText) findViewById(R.id.regpsdagain);
		linklogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		reg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mobnumtext = mobnum.getText().toString();
				psdtext = psd.getText().toString();
				String repassword = psdagain.getText().toString();
				// Checks run in order and only the first failure shows an alert; reg runs only
				// when all pass.
				if (StringUtils.isBlank(mobnumtext)) {
					alertDialog("温馨提示", "手机号不能为空！");
				} else if (!FeidanUtils.isMobile(mobnumtext)) {
					alertDialog("温馨提示", "手机号不正确！");
				} else if (StringUtils.isBlank(psdtext)) {
					alertDialog("温馨提示", "密码不能为空！");
				} else if (psdtext.length() < 6 || psdtext.length() > 16) {
					alertDialog("温馨提示", "请输入6-16位的数字或字母或数字与字母组合！");
				} else if (!psdtext.equals(repassword)) {
					alertDialog("温馨提示", "两次密码不一致！");
				} else {
					reg();
				}

			}

		});
	}

	private void reg() {
		// With no network no dialog opens and no request is sent.
		if (Tools.checkNetWorkAndAlert(Register.this)) {
			waitDialog();
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202100");
					head.put("MBLNO", mobnumtext);
					body.put("IMEI", FeidanUtils.getIMEI(Register.this));
					body.put("PASSWD", psdtext);
					body.put("OP_SYS", "Android");
					body.put("PROM_ID", ChannelUtil.getChannel(Register.this));
					xmlhandler = new RegisterHandler();
					Tools.requestToParse(head, body, xmlhandler);
					// Sent after parsing whatever the result; the Handler decides success through
					// checkData.
					handler.sendEmptyMessage(REGISTER);
				}

			});
		}
	}

	/**
	 * 提示
	 */
	private void alertDialog(String title, String msg) {
		DialogUtils.showAlertMsg(this, title, msg);
	}

	// 等待
	private void waitDialog()

	{

		updateProgressDialog("正在注册", getString(R.string.LoadContent));

	}

	private void getSystemInfo() {
		// Changes the text of the dialog already open from registration; the SYSTEM_INFO branch
		// closes it.
		updateProgressDialog(null, "注册成功，页面跳转中！");
		Tools.singleThreadRun(new Runnable() {

			@Override
			public void run() {
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				head.put("TXNCD", "202720");
				head.put("MBLNO", getAppGlobalData().getCurrentUser()
						.getMobnum());
				head.put("SESSIONID", getAppGlobalData().getSessionId());
				systemInfoHandler = new SystemInfoHandler();
				Tools.requestToParse(head, body, systemInfoHandler);
				handler.sendEmptyMessage(SYSTEM_INFO);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(getClass(), "Register... onActivityResult,requestCode:"
				+ 101 + ",resultCode:" + resultCode);
		// A successful result for request code 101 passes RESULT_OK back to this screen's caller
		// and closes it.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 101) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
