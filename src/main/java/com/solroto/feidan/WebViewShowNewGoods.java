/*
 * Shows a new-goods page and lets the user book the item. apply checks isCplflg and the network,
 * then shows a dialog with a quantity field and a requirements field. submit checks both fields,
 * and if one is blank it shows a toast and opens a fresh dialog that keeps the typed text. Once
 * login is confirmed, submit sends the booking on a background thread and stores the parsed reply
 * in xmlHandler. The main-thread handler then closes the progress dialog and shows success.
 * sharedBundle passes gdsno and gdsname for sharing.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class WebViewShowNewGoods extends WebViewShow{
	
	/**
	 * Holds the most recently built dialog; each call to getApplyDialog overwrites it.
	 */
	private AlertDialog dialog;
	private String mainUrl;//主页地址
	private String gdsno;
	private String gdsname;
	
	/**
	 * Point at the fields of the latest dialog. submit and the background request read them, and
	 * getApplyDialog copies their text before replacing them.
	 */
	private EditText num;
	private EditText note;
	
	private BaseDefaultHandler xmlHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			LogUtils.w(getClass(), "Bundle is null");
			finish();
		}else{
			LogUtils.d(getClass(), "WebViewShowActivity Bundle:"+bundle.toString());
			mainUrl=bundle.getString("URL");
			if(mainUrl==null){
				LogUtils.w(getClass(), "mainUrl is null");
				finish();
			}else{
				WebView webView = (WebView)findViewById(R.id.webView);
				initWebView(webView, mainUrl);
				// Read only after the URL check passes. Either value may be null and is stored as
				// is.
				gdsno = bundle.getString("GDSNO");
				gdsname = bundle.getString("GDSNAME");
				setTopTitleText("新品");
				
				if(isCplflg()){
					setApplyButtonText("已收藏");
				}else{
					setApplyButtonText("收藏");
				}
			}
		}
	}

	@Override
	public String getShareNo() {
		return gdsno;
	}

	@Override
	public void apply() {
		if(isCplflg()){
			LogUtils.d(getClass(), "isCplflg true,return");
		}else{
			if(!Tools.isAccessNetwork(WebViewShowNewGoods.this)){
				DialogUtils.showToastMsg(WebViewShowNewGoods.this, "当前为离线状态，请正常登陆后重试！");
			}else{
				dialog=getApplyDialog();
				dialog.show();
			}
		}
	}
	
	private AlertDialog getApplyDialog() {
		// Carry text from the previous dialog's fields into the new one. Both stay null on the
		// first call, while num and note are still unset.
		String numText=null;
		String noteText=null;
		AlertDialog.Builder builder = new AlertDialog.Builder(WebViewShowNewGoods.this);
		builder.setTitle("商品预订");
		LinearLayout layout=new LinearLayout(WebViewShowNewGoods.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if(num!=null){
			numText=num.getText().toString();
		}
		
		if(note!=null){
			noteText=note.getText().toString();
		}
		
		// Fresh views are built each time, since an Android view can have only one parent layout.
		// The old dialog's fields are dropped once their text has been saved.
		num = new EditText(WebViewShowNewGoods.this);
		note = new EditText(WebViewShowNewGoods.this);
		
		// Numeric keyboard, so the quantity is sent as digits such as "3" in BOOKCNT.
		num.setInputType(InputType.TYPE_CLASS_NUMBER);
		num.setHint("填写你要预订的数量");
		// Only non-blank text is restored, so a blank field shows its hint again.
		if(!StringUtils.isBlank(numText)){
			num.setText(numText);
		}
		
		note.setGravity(Gravity.TOP);
		note.setHint("填写你对商品的要求，如颜色、大小等");
		note.setMinLines(5);
		if(!StringUtils.isBlank(noteText)){
			note.setText(noteText);
		}
		
		layout.addView(num);
		layout.addView(note);
		builder.setView(layout);
		
		dialog = builder.create();
		//定义确定
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Either button dismisses the dialog. submit opens a new one when input is
				// incomplete.
				submit();
			}
		});
		//定义取消
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return dialog;
	}

	/**
	 * Quantity is checked before the note. For example, quantity "2" with an empty note shows the
	 * requirements toast and a new dialog already holding "2".
	 */
	private void submit(){
        //输入不完整时提示并重新弹出对话框
		if (StringUtils.isBlank(num.getText().toString())) {
			DialogUtils.showToastMsg(WebViewShowNewGoods.this, "订购数量不能为空");
			getApplyDialog().show();
		}else if(StringUtils.isBlank(note.getText().toString())){
			DialogUtils.showToastMsg(WebViewShowNewGoods.this, "为了更好的为你服务，请务必填写商品要求");
			getApplyDialog().show();
		}else {
			if(checkNomalLogin()){
				startWaitingProgressDialog();
				// The request sends NO as gdsno, OPRTYP as "0", BOOKCNT as the quantity text and
				// DES as the note text, all read when the worker runs.
				Tools.singleThreadRun(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> head=new HashMap<String, String>();
						Map<String, String> body=new HashMap<String, String>();
						head.put("TXNCD", "202430");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						body.put("NO", gdsno);
						body.put("OPRTYP", "0");
						body.put("BOOKCNT", num.getText().toString());
						body.put("DES", note.getText().toString());
						
						xmlHandler=new BaseDefaultHandler();
						Tools.requestToParse(head, body, xmlHandler);
						// Signals handler only after parsing has finished, so xmlHandler is
						// complete when it is checked.
						handler.sendEmptyMessage(0);
					}
				});
			}
		}
	}
	
	
	/**
	 * Runs on the main thread that created the activity. It closes the progress dialog started in
	 * submit before reading xmlHandler.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeCurrentProgressDialog();
			boolean resultCode = xmlHandler.checkData(WebViewShowNewGoods.this);
			if(resultCode==true){
				DialogUtils.showAlertMsg(WebViewShowNewGoods.this, "收藏成功，请到百宝箱新品推荐进行查看！");
			}
		};
	};
	
	/**
	 * Same keys as the coupon page, but with info_typ "30000" and the goods name as both
	 * sharedText and info_nm.
	 */
	@Override
	public Bundle sharedBundle() {
		Bundle bundle=new Bundle();
		bundle.putString("sharedNumber", gdsno);
		bundle.putString("sharedText", gdsname);
		bundle.putString("info_typ", "30000");
		bundle.putString("info_nm", gdsname);
		return bundle;
	}
}
