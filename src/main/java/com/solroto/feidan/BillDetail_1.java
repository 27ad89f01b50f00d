/*
 * Shows one bill's detail figures, loaded from the server by bill id. initExt reads the name and
 * id from the intent extras. thread() then starts a worker that either shows a no-network alert,
 * which can open the wireless settings, or sends the request and parses the reply into chandler.
 * handler then copies the parsed CreditCard's fields into the text views through initView. Pay
 * opens BillPay; back finishes the screen, or asks whether to quit when this activity is the task
 * root.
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
import com.solroto.feidan.xml.CreditCard;
import com.solroto.feidan.xml.CreditCardHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 账单明细信息
 * 
 */
public class BillDetail_1 extends BaseNavigationActivity { 

	// 返回按钮
	private Button back;
	// 支付按钮
	private Button pay;

	// 账单日
	private TextView billDate;
	// 还款日
	private TextView payDate;
	// 上期账单金额
	private TextView lateBillAmount;
	// 已还款金额
	private TextView latePayAmount;
	// 本期账单额
	private TextView thisBillAnoumt;
	// 调整金额
	private TextView adjustment;
	// 本期计算利息
	private TextView interest;
	// 本期应还款
	private TextView shouldAmount;
	// 最低应还款
	private TextView minPay;
	// 标题
	private TextView title;

	/**
	 * Parser created once per screen: the worker thread fills it and handler reads it after the
	 * message.
	 */
	private CreditCardHandler chandler;

	private String name;

	/**
	 * Bill id from the extras, sent as BILLID; stays null when no extras were passed.
	 */
	private String id;

	private AppGlobalData appGlobalData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billdetail_1);
		appGlobalData = (AppGlobalData) getApplication();
		title = (TextView) this.findViewById(R.id.title);
		back = (Button) this.findViewById(R.id.back);
		pay = (Button) this.findViewById(R.id.pay);
		billDate = (TextView) this.findViewById(R.id.billdate);
		payDate = (TextView) this.findViewById(R.id.paydate);
		lateBillAmount = (TextView) this.findViewById(R.id.late_bill_mount);
		latePayAmount = (TextView) this.findViewById(R.id.late_mount);
		thisBillAnoumt = (TextView) this.findViewById(R.id.this_bill_mount);
		adjustment = (TextView) this.findViewById(R.id.adjustment);
		interest = (TextView) this.findViewById(R.id.interest);
		shouldAmount = (TextView) this.findViewById(R.id.should_amount);
		minPay = (TextView) this.findViewById(R.id.min_pay);

		chandler = new CreditCardHandler();

		// Must run before thread(), because the request body uses id and the title uses name.
		initExt();

		// The request is asynchronous; the title is set immediately, without waiting for the
		// response.
		thread();
		
		title.setText(name);
		this.bindEvent();
	}

	private void initView(CreditCard bean) {
		billDate.setText(bean.getBillDate());
		payDate.setText(bean.getBillExpdt());
		lateBillAmount.setText(bean.getLastBillAmt());
		latePayAmount.setText(bean.getLastPayAmt());
		thisBillAnoumt.setText(bean.getBillAmt());
		adjustment.setText(bean.getAdjAmt());
		interest.setText(bean.getCycInterest());
		shouldAmount.setText(bean.getPayAmt());
		minPay.setText(bean.getMinPayAmt());
	}

	/**
	 * Created with the activity on the UI thread, so initView updates the views there rather than
	 * on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initView(chandler.getBean());
		}
	};

	private void thread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network check runs on the worker thread; only the alert is posted to the UI
				// thread.
				if (!Tools.isAccessNetwork(BillDetail_1.this)) {
					// The alert needs the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.showAlertMsg(BillDetail_1.this, "提示",
									"未发现可用的网络，请进行设置后重试！", "设置",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The intent explicitly targets the system settings
											// app's wireless settings component.
											Intent intent = new Intent("/");
											ComponentName cn = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											intent.setComponent(cn);
											intent.setAction("android.intent.action.VIEW");
											startActivityForResult(intent, 0);
										}
									}, "取消", null);
						}
					});
				} else {
					// 构造访问xml的head和body
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					// Fixed transaction code; the mobile number comes from getAppGlobalData() and
					// the session id from the appGlobalData field.
					head.put("TXNCD", "202360");
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					head.put("SESSIONID",
							appGlobalData.getSessionId());
					body.put("BILLID", id);
					// 根据url获取xml
					Tools.requestToParse(head, body, chandler);
					// Sent after requestToParse returns, so chandler.getBean() is read only once
					// parsing has finished.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	public void pay() {
		this.startOtherActivity(BillPay.class, false);
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// As task root there is no activity beneath this one, so going back would leave
				// the app; the user confirms first, then the app service stops and the app exits.
				if(BillDetail_1.this.isTaskRoot()){
					DialogUtils.showAlertMsg(BillDetail_1.this, "提示","是否退出飞单程序？",
						new DialogInterface.OnClickListener(){@Override
						public void onClick(DialogInterface dialog,
								int which) {
							stopAppService();
							exitApp();
						}},"取消" );
				}else{
					finish();
				}
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});

	}

	private void initExt() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.name = bundle.getString("name");
			this.id = bundle.getString("id");
		}
		// Fallback title, e.g. extras without "name" or with a blank one give "账单明细".
		if (StringUtils.isBlank(this.name)) {
			this.name = "账单明细";
		}
	}
}
