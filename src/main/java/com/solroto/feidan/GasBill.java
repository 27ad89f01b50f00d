/*
 * Shows one gas bill's details. onCreate binds the views, reads the bill name and id from the
 * launching intent and sets the title, then starts a background thread. With no network that
 * thread only shows an alert that can open the wireless settings. Otherwise it requests the bill
 * using the current user's mobile number, the session id and the bill id, parses the reply into
 * the shared GasHandler, and sends a message whose handler fills the views on the main thread. The
 * back button asks to quit the app when this screen is the task root, and otherwise just closes
 * it.
 */
package com.solroto.feidan;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.Gas;
import com.solroto.feidan.xml.GasHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 燃气账单详细
 * 
 */
public class GasBill extends BaseNavigationActivity {

	private TextView title;
	private Button back;
	private TextView chkdate; // 抄表日期
	private TextView lastchkval; // 上期读数
	private TextView chkval; // 本期读数
	private TextView useval; // 燃气使用量
	private TextView payamy; // 月账单金额
	private TextView billExpdt; // 账单日期
	private TextView minpayamt; // 最少交纳金额

	/**
	 * Both come from the launching intent's extras; id is sent as BILLID and stays null when no
	 * extras were given.
	 */
	private String name, id;

	/**
	 * Filled by the background thread and read by the handler, which only runs after the thread
	 * has sent its message.
	 */
	private GasHandler gasHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas);

		// Created before thread() runs, because the worker parses into this instance.
		gasHandler = new GasHandler();

		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		chkdate = (TextView) findViewById(R.id.chkdate);
		billExpdt = (TextView) findViewById(R.id.billexpdt);
		lastchkval = (TextView) findViewById(R.id.lastchkval);
		chkval = (TextView) findViewById(R.id.chkval);
		useval = (TextView) findViewById(R.id.useval);
		payamy = (TextView) findViewById(R.id.payamt);
		minpayamt = (TextView) findViewById(R.id.minpayamt);

		// 先读取账单ID，再异步加载数据
		initExt();
		thread();

		bindEvent();

	}

	/**
	 * 异步方式加载数据
	 */
	private void thread() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// On the no-network path no message is sent, so the bill fields stay empty.
				if (!Tools.isAccessNetwork(GasBill.this)) {

					// The alert needs the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.showAlertMsg(GasBill.this, "提示",
									"未发现可用的网络，请进行设置后重试！", "设置",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Opens the system wireless settings screen through an
											// explicit component name.
											Intent wIntent = new Intent(
													"/");
											ComponentName comp = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											wIntent.setComponent(comp);
											wIntent.setAction("android.intent.action.VIEW");
											startActivityForResult(wIntent, 0);
										}
									}, "取消", null);
						}
					});
				} else {
					AppGlobalData appGlobalData = (AppGlobalData) getApplication();
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202360");
					head.put("MBLNO", GasBill.this.getAppGlobalData()
							.getCurrentUser().getMobnum());
					head.put("SESSIONID", appGlobalData.getSessionId());
					body.put("BILLID", GasBill.this.id);

					Tools.requestToParse(head, body, gasHandler);

					// Sent only after parsing finishes, so the handler, which runs on the main
					// thread, sees the filled bean.
					handler.sendEmptyMessage(0);
				}

			}
		});

		thread.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initView(gasHandler.getBean());
		}

	};

	private void initExt() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.name = bundle.getString("name");
			this.id = bundle.getString("id");
		}

		// A missing or blank name falls back to a generic bill detail title.
		if (StringUtils.isBlank(name)) {
			name = "账单明细";
		}
		this.title.setText(name);
	}

	/**
	 * 显示账单数据
	 * 
	 * @param bean
	 */
	private void initView(Gas bean) {

		this.chkdate.setText(bean.getChkdate());
		this.billExpdt.setText(bean.getBillExpdt());
		this.lastchkval.setText(bean.getLastchkval());
		this.chkval.setText(bean.getChkval());
		this.useval.setText(bean.getUseval());
		this.payamy.setText(bean.getPayamy());
		this.minpayamt.setText(bean.getMinpayamt());

	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// When this is the last activity in its task, Back asks to quit; confirming stops
				// the app service and exits, while elsewhere Back returns to the previous screen.
				if (isTaskRoot()) {
					DialogUtils.showAlertMsg(GasBill.this, "提示", "是否退出飞单程序？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									GasBill.this.stopAppService();
									exitApp();

								}
							}, "取消");

				} else {
					finish();
				}

			}
		});

	}
}
