/*
 * Shows the fee breakdown of one bill. onCreate finds the text views, reads name and id from the
 * extras (using a default title when name is blank), starts a background thread, then binds the
 * back button. When offline, the thread shows a main-thread alert that can open the wireless
 * settings screen. When online, it sends a request with BILLID set to id, parses the reply into
 * wh, and signals handler, which copies the bean's fields into the views on the main thread. Back
 * asks whether to exit the app when this is the task root, and otherwise just closes.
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
import com.solroto.feidan.xml.WordsFee;
import com.solroto.feidan.xml.WordsFeeHandler;

import java.util.HashMap;
import java.util.Map;

public class WordsFeeBill extends BaseNavigationActivity{

	private Button back;
	private TextView title;
	private TextView billMonText;
	private TextView billExpdtText;
	private TextView monthfeeText;
	private TextView valAddfeeText;
	private TextView colectfeeText;
	private TextView atrfeeText;
	private TextView messageefeeText;
	private TextView favourfeeText;
	private TextView totalAmtText;
	/**
	 * Created before thread() starts. requestToParse fills it on the worker thread, and handler
	 * reads it only after the message is sent.
	 */
	private WordsFeeHandler wh;
	private String name;
	/**
	 * Bill id from the "id" extra. It stays null when there are no extras.
	 */
	private String id;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordfeebill);
		wh = new WordsFeeHandler();
		back=(Button)findViewById(R.id.back);
		title=(TextView)this.findViewById(R.id.title);
		billMonText= (TextView) this.findViewById(R.id.billmon);
		billExpdtText= (TextView) this.findViewById(R.id.billexpdt);
		monthfeeText= (TextView)this.findViewById(R.id.monthfee);
		valAddfeeText= (TextView) this.findViewById(R.id.valAddfee);
		colectfeeText= (TextView)this.findViewById(R.id.colectfee);
		atrfeeText= (TextView) this.findViewById(R.id.atrfee);
		messageefeeText= (TextView)this.findViewById(R.id.messageefee);
		favourfeeText= (TextView) this.findViewById(R.id.favourfee);
		totalAmtText= (TextView) this.findViewById(R.id.totalAmt);
		// initExt must run before thread(), because the worker reads id and the title view must
		// already be found.
		initExt();
		thread();
		bindEvent();
	}

	private void thread() {
		new Thread() {
			@Override
			public void run() {
				if(!Tools.isAccessNetwork(WordsFeeBill.this)){
					// The alert needs the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.showAlertMsg(WordsFeeBill.this, "提示", "未发现可用的网络，请进行设置后重试！", "设置", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
			    					//调出Settings或系统设置中的无线设置
			    					Intent i = new Intent("/");
			    					// Explicit component for the system settings app's wireless
			    					// screen, opened with the VIEW action.
			    					ComponentName comp = new ComponentName(
			    							"com.android.settings",
			    							"com.android.settings.WirelessSettings");
			    					i.setComponent(comp);
			    					i.setAction("android.intent.action.VIEW");
			    					startActivityForResult(i, 0);
								}
							}, "取消", null);
						}
					});
				}else{
					final AppGlobalData appGlobalData = (AppGlobalData) getApplication();
					Map<String, String> head=new HashMap<String, String>();
					Map<String, String> body=new HashMap<String, String>();
					head.put("TXNCD", "202360");
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					head.put("SESSIONID", appGlobalData.getSessionId());
					body.put("BILLID", id);
					Tools.requestToParse(head, body, wh);
					// Only the online path sends this message, so the fee views stay unfilled when
					// offline.
					handler.sendEmptyMessage(0);	
				} 
			}
		}.start();
	}
	
	private void initExt(){
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null){
			name = bundle.getString("name");
			id = bundle.getString("id");
		}
		// For example, missing extras or a name of "" give the default title.
		if(StringUtils.isBlank(name)){
			name="账单明细";
		}
		title.setText(name);
	}
	
	/**
	 * Created during construction on the main thread, so the views are updated on the UI thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initView(wh.getBean());
		};
	};
	
	/**
	 * Copies each bean value as returned, with no formatting. bean must be non-null.
	 */
	private void initView(WordsFee bean) {
		billMonText.setText(bean.getBillMon());
		billExpdtText.setText(bean.getBillExpdt());
		monthfeeText.setText(bean.getMonthfee());
		valAddfeeText.setText(bean.getValAddfee());
		colectfeeText.setText(bean.getColectfee());
		atrfeeText.setText(bean.getAtrfee());
		messageefeeText.setText(bean.getMessageefee());
		favourfeeText.setText(bean.getFavourfee());
		totalAmtText.setText(bean.getTotalAmt());
	}
	
	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isTaskRoot()) {// 当前Activity是否已经是Task的Root
					// 提示用户退出
					DialogUtils.showAlertMsg(WordsFeeBill.this, "提示", "是否退出飞单程序？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 结束程序
									stopAppService();
									// The service is stopped first, then the app exits.
									exitApp();
								}
							}, "取消");
				} else {
					// Otherwise only this screen closes and the activity beneath shows again.
					finish();
				}
			}
		});
	}
}
