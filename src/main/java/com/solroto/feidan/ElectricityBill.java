/*
 * Shows one electricity bill. The bill name and id arrive as intent extras. A background thread
 * sends request 202360 with that id and fills an ElectricityHandler, then a main-thread handler
 * copies the parsed fields into five text views. When no network is found, the thread instead
 * shows an alert whose button opens the wireless settings screen. The back button either finishes
 * or, when this is the task's root activity, asks before stopping the service and exiting.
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
import com.solroto.feidan.xml.Electricity;
import com.solroto.feidan.xml.ElectricityHandler;

import java.util.HashMap;
import java.util.Map;

public class ElectricityBill extends BaseNavigationActivity {	
	private String name;
	private String id;
	private TextView title;
	private Button back;
	
	private TextView chkDateText;
	private TextView billExpdtText;
	private TextView lastChkvalText;
	private TextView chkvalText;
	private TextView payamtText;
	
	private ElectricityHandler eh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricity);
		eh = new ElectricityHandler();
		title    = (TextView)findViewById(R.id.title);
		back = (Button)findViewById(R.id.back);

		chkDateText    = (TextView)findViewById(R.id.chkdate);
		billExpdtText    = (TextView)findViewById(R.id.billexpdt);
		lastChkvalText    = (TextView)findViewById(R.id.lastchkval);
		chkvalText    = (TextView)findViewById(R.id.chkval);
		payamtText    = (TextView)findViewById(R.id.payamt);
		// initExt must run after title is found, since it sets the title, and before thread(),
		// since the request body takes id from it.
		initExt();//初始化
		thread();
		bindEvent();//设置监听
	}
	/**
	 * Every message, whatever its what value, refreshes the views from eh; it is only sent after
	 * requestToParse has returned.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			initView(eh.getBean());
		}
    	
    }; 
	private void thread() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(!Tools.isAccessNetwork(ElectricityBill.this)){
					
					// The alert needs the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.showAlertMsg(ElectricityBill.this, "提示", "未发现可用的网络，请进行设置后重试！", "设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent mIntent = new Intent("/"); 
									// Targets the system wireless settings activity by explicit
									// package and class name.
									ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									mIntent.setAction("android.intent.action.VIEW");
									startActivityForResult(mIntent, 0);
								}
							}, "取消", null);
						}
					});	
				}else{
					AppGlobalData appGlobalData = (AppGlobalData)getApplication();
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202360");
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					
					head.put("SESSIONID", appGlobalData.getSessionId());
					
					// id stays null when the intent carried no extras.
					body.put("BILLID", id);
			
					
					Tools.requestToParse(head,body,eh);	
					handler.sendEmptyMessage(0);
				}
			
			}
		}).start();
	}
	private void initExt() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			name = extras.getString("name");
			id  = extras.getString("id");
		}
		
		// A missing or blank name falls back to the default title 账单明细.
		if  (StringUtils.isBlank(name)) {
			name = "账单明细";
		}
		title.setText(name);
	}
	private void initView(Electricity bean){
		chkDateText.setText(bean.getChkDate());
		billExpdtText.setText(bean.getBillExpdt());
		lastChkvalText.setText(bean.getLastChkval());
		chkvalText.setText(bean.getChkval());
		payamtText.setText(bean.getPayamt());
	}
	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As the task root, finishing would leave the app, so the user confirms first and
				// the service is stopped before exiting.
				if(isTaskRoot()){
					DialogUtils.showAlertMsg(ElectricityBill.this, "提示", "是否退出飞单程序？", new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopAppService();
							exitApp();
						}						}, "取消");
				}else{
					finish();
				}
			}
		});
	}
}
