/*
 * Detail page for an item, opened with URL, ITEMNO, SUBJECT and CLSNO extras. WebViewShow loads
 * the URL, while this class titles the page from the class number and labels the apply button as
 * collected or not from the inherited CPLFLG flag. apply sends a collect request through
 * Tools.singleThreadRun, and handler then shows the server's success text or a default message.
 * Sharing uses the item number as key and the subject as text.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.BaseDefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class WebViewShowActivity extends WebViewShow{	
	private String mainUrl;//打开详情后，详情页面的URL地址
	private String itemno;//编号
	private String subject;//主题
	private String clsno;//类别编号
	
	private BaseDefaultHandler xmlHandler;
	

	
	/**
	 * Only the empty message sent by apply reaches this handler, after xmlHandler has been
	 * assigned.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeCurrentProgressDialog();
			
			if(xmlHandler.checkData(WebViewShowActivity.this)){
				// A blank success message from the server falls back to a fixed "operation
				// succeeded" text.
				if(!StringUtils.isBlank(xmlHandler.getSuccmsg())){
					DialogUtils.showAlertMsg(WebViewShowActivity.this, xmlHandler.getSuccmsg());					
				}else{
					DialogUtils.showAlertMsg(WebViewShowActivity.this, "操作成功！");	
				}
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
			
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			LogUtils.w(getClass(), "Bundle is null");
			finish();
			return;
		}
		
		LogUtils.d(getClass(), "WebViewShowActivity Bundle:"+bundle.toString());
		mainUrl = bundle.getString("URL");
		if(mainUrl == null){
			LogUtils.w(getClass(), "mainUrl is null");
			finish();
			return;
		}
		
		WebView webView = (WebView)findViewById(R.id.webView);
		// initWebView runs before the title and button text are set, because apply is looked up
		// there and setApplyButtonText skips a null button.
		initWebView(webView, mainUrl);
		
		itemno = bundle.getString("ITEMNO");
		subject = bundle.getString("SUBJECT");
		clsno = bundle.getString("CLSNO");	
		// Example: CLSNO "02" titles the page 秒杀, and with CPLFLG "1" the button reads 已收藏; an
		// unknown or missing class number gets 活动.
		if("01".equals(clsno)){
			setTopTitleText("团购");
			
			if(isCplflg()){
				setApplyButtonText("已收藏");
			}else{
				setApplyButtonText("收藏");
			}						
		}else if("02".equals(clsno)){
			setTopTitleText("秒杀");
			
			if(isCplflg()){
				setApplyButtonText("已收藏");
			}else{
				setApplyButtonText("收藏");
			}				
		}else if("03".equals(clsno)){
			setTopTitleText("抢购");
			
			if(isCplflg()){
				setApplyButtonText("已收藏");
			}else{
				setApplyButtonText("收藏");
			}				
		}else if("04".equals(clsno)){
			setTopTitleText("宣传");
			
			if(isCplflg()){
				setApplyButtonText("已收藏");
			}else{
				setApplyButtonText("收藏");
			}				
		}
		else{
			setTopTitleText("活动");
			
			if(isCplflg()){
				setApplyButtonText("已收藏");
			}else{
				setApplyButtonText("收藏");
			}				
		}
		
	}
	
	@Override
	public Bundle sharedBundle(){
		// Always returns a bundle, so the inherited shared() goes on to the network and login
		// checks.
		Bundle bundle = new Bundle();
		bundle.putString("sharedNumber", itemno);
		bundle.putString("sharedText", subject);
		bundle.putString("info_typ", "20000");
		bundle.putString("info_nm", subject);
		return bundle;
	}
	
	@Override
	public String getShareNo() {
		return itemno;
	}
	
	//收藏动作
	@Override
	public void apply(){
		//已收藏则不再处理
		if(isCplflg()){
			// Already collected: the tap is only logged and no request is sent.
			LogUtils.d(getClass(), "isCplflg true,return");
		}else if(!Tools.isAccessNetwork(this)){//离线状态
			DialogUtils.showToastMsg(this, "当前为离线状态，请正常登陆后重试！");
		}else if(checkNomalLogin()){	
			startWaitingProgressDialog();
			
			Tools.singleThreadRun(new Runnable(){
				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();				
					head.put("TXNCD", "202230");
					head.put("SESSIONID", getAppGlobalData().getSessionId());	
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						
					// The body names the item, the operation type and the class number. xmlHandler
					// is assigned before the message is sent, so handleMessage reads the result of
					// this request.
					body.put("ACTJNO", itemno); 
					body.put("OPRTYP", "0");
					body.put("type", clsno);
					xmlHandler = new BaseDefaultHandler();					
					Tools.requestToParse(head, body, xmlHandler);		
					handler.sendEmptyMessage(0);				
				}});		
		}
	}	

}
