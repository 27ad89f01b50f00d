/*
 * Runs a two-step password reset screen. The first button press sends the typed mobile number to
 * the server. The second press sends the new password and verification code, together with the
 * mobile number and session id taken from the first reply. Each request runs on a worker through
 * Tools.singleThreadRun, fills a fresh ResetPwdHandler and then posts an empty message. The
 * Handler then closes the progress dialog, checks the parsed reply and acts on the current step.
 * After step two succeeds, the new password is saved to the local user record and the login screen
 * opens.
 */
package com.solroto.feidan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.ThreadUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.ResetPwdHandler;

import java.util.HashMap;
import java.util.Map;

public class ResetAccount extends BaseActivity {

	/**
	 * The step constants also index stepViews, so they must stay 0 and 1 to match the step1 and
	 * step2 layouts.
	 */
	private static final int STEP_1 = 0;

	private static final int STEP_2 = 1;

	/**
	 * Only the Handler advances this, after checkData accepts a step-one reply. A failed reply
	 * leaves the step unchanged, so the next press repeats the same request.
	 */
	private int currentStep = STEP_1;

	private EditText restAccMobnum;

	private EditText restAccAuthCode;

	private EditText restAccNewPwd;

	private EditText restAccRePwd;

	private Button nextStep;

	private Handler handler;

	/**
	 * Replaced by each worker before parsing. The Handler reads whichever instance was assigned
	 * last.
	 */
	private ResetPwdHandler xmlHandler;

	/**
	 * Read from the input on step one, then overwritten from the step-one reply and sent back in
	 * the step-two header.
	 */
	private String mobile;

	private String sessionId;

	private String authCode;

	private String password;

	private View[] stepViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaccount);

		stepViews = new View[3];
		stepViews[STEP_1] = findViewById(R.id.step1);
		stepViews[STEP_2] = findViewById(R.id.step2);

		restAccMobnum = (EditText) findViewById(R.id.restAccmobnum);
		restAccAuthCode = (EditText) findViewById(R.id.restAccAuthCode);
		restAccNewPwd = (EditText) findViewById(R.id.restAccNewPwd);
		restAccRePwd = (EditText) findViewById(R.id.restAccRePwd);
		nextStep = (Button) findViewById(R.id.nextStep);

		restAccMobnum.requestFocus();

		// 步骤一：向服务器发送手机号

		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The log lines below still show the old step, because the step only changes once
				// the server reply reaches the Handler.
				switch (currentStep) {
				case STEP_1:
					doStep1();
					LogUtils.d(ResetAccount.class, "start doStep1(),the currentStep:" + currentStep);
					break;
				case STEP_2:
					doStep2();
					LogUtils.d(ResetAccount.class, "start doStep2(),the currentStep:" + currentStep);
					break;
				default:
					break;
				}

				LogUtils.d(ResetAccount.class, "the current step is:" + currentStep);
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every reply, failed ones included, since checkData below decides
				// whether to move on.
				closeCurrentProgressDialog();

				if (xmlHandler.checkData(ResetAccount.this)) {

					switch (currentStep) {
					case STEP_1:
						// changeStep(0, 1) hides stepViews[0] and shows stepViews[1]. The counter
						// is raised only afterwards, so the next button press calls doStep2.
						changeStep(currentStep, currentStep + 1);
						currentStep++;
						mobile = xmlHandler.getMblno();
						sessionId = xmlHandler.getSessionId();
						restAccNewPwd.requestFocus();
						nextStep.setText("提交修改");

						LogUtils.d(ResetAccount.class, "show step2,the currentStep:" + currentStep);
						break;
					case STEP_2:
						// Stores the new password under the mobile number from the step-one reply.
						User user = LocalAccessor.getInstance(ResetAccount.this).getUser(mobile);
						user.setMobnum(mobile);
						user.setPsd(password);
						LocalAccessor.getInstance(ResetAccount.this).updateUser(user);
						DialogUtils.showAlertMsg(ResetAccount.this, "提示", "更改密码成功，马上去登录哦。", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startOtherActivity(Login.class, true);
							}
						});
						break;
					default:
						break;
					}
				}
			}
		};

	}

	private void doStep1() {
		// Read on the UI thread before the worker starts, because the worker uses this field
		// rather than the view.
		mobile = restAccMobnum.getEditableText().toString();
		// 判断手机号是否合法
		if (StringUtils.isBlank(mobile)) {
			DialogUtils.showToastMsg(this, "手机号不能为空");
		} else {
			if (Tools.checkNetWorkAndAlert(this)) {
				updateProgressDialog(null, "数据提交中...");
				Tools.singleThreadRun(new Runnable() {
					@Override
					public void run() {
						// The worker waits one second before sending, and the progress dialog
						// stays up meanwhile.
						ThreadUtils.sleep(1000);
						Map<String, String> head = new HashMap<String, String>();
						Map<String, String> body = new HashMap<String, String>();
						head.put("MBLNO", mobile);
						head.put("TXNCD", "202105");

						xmlHandler = new ResetPwdHandler();

						Tools.requestToParse("202105", Tools.createData(head, body, null), xmlHandler);

						// The empty message only signals completion. The Handler reads the result
						// from xmlHandler, not from the message.
						handler.sendMessage(handler.obtainMessage());
					}
				});
			}

		}
	}

	private void doStep2() {
		if (Tools.checkNetWorkAndAlert(this)) {
			// The checks run in order and stop at the first failure, so only one alert shows:
			// code, then new password, then confirmation, then whether the two match.
			String repassword = restAccRePwd.getEditableText().toString();
			password = restAccNewPwd.getEditableText().toString();
			authCode = restAccAuthCode.getEditableText().toString();

			if (StringUtils.isBlank(authCode)) {
				DialogUtils.showAlertMsg(this, FeidanUtils.getStringResources(this, R.string.errorTitle), "验证码不能为空！");
			} else if (StringUtils.isBlank(password)) {
				DialogUtils.showAlertMsg(this, FeidanUtils.getStringResources(this, R.string.errorTitle), "新密码不能为空！");
			} else if (StringUtils.isBlank(repassword)) {
				DialogUtils.showAlertMsg(this, FeidanUtils.getStringResources(this, R.string.errorTitle), "确认密码不能为空！");
			} else if (!password.equals(repassword)) {
				DialogUtils.showAlertMsg(this, FeidanUtils.getStringResources(this, R.string.errorTitle), "两次密码不一致！");
			} else {
				updateProgressDialog(null, "数据提交中...");
				Tools.singleThreadRun(new Runnable() {
					@Override
					public void run() {
						Tools.singleThreadRun(new Runnable() {
							@Override
							public void run() {
								Map<String, String> head = new HashMap<String, String>();
								Map<String, String> body = new HashMap<String, String>();
								head.put("MBLNO", mobile);
								head.put("TXNCD", "202108");
								// The mobile number and session id come from the step-one reply,
								// which ties this request to that session.
								head.put("SESSIONID", sessionId);
								body.put("PASSWD", password);
								body.put("CAPTCHA", authCode);

								xmlHandler = new ResetPwdHandler();

								Tools.requestToParse("202108", Tools.createData(head, body, null), xmlHandler);

								handler.sendMessage(handler.obtainMessage());
							}
						});
					}
				});
			}
		}
	}

	/**
	 * The parameters shadow the currentStep field and the nextStep button. Here both are stepViews
	 * indexes.
	 */
	private void changeStep(int currentStep, int nextStep) {
		LogUtils.d(getClass(), "changeStep, from " + currentStep + " to " + nextStep);
		stepViews[currentStep].setVisibility(View.GONE);
		stepViews[nextStep].setVisibility(View.VISIBLE);
	}

}
