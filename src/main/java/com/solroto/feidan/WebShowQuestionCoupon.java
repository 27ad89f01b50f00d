/*
 * Shows the page named by the "URL" extra through WebViewShow, with the apply and share buttons
 * hidden; applying does nothing and start() closes the page with RESULT_OK. Without the bundle or
 * the URL, the page finishes at once.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.solroto.feidan.utils.LogUtils;

public class WebShowQuestionCoupon extends WebViewShow{
	private String mainUrl;//打开详情后，详情页面的URL地址
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webshowquestioncoupon);
			
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			LogUtils.w(getClass(), "Bundle is null");
			finish();
			return;
		}
		
		mainUrl = bundle.getString("URL");
		if(mainUrl == null){
			LogUtils.w(getClass(), "mainUrl is null");
			finish();
			return;
		}
		
		WebView webView = (WebView)findViewById(R.id.webView);
		initWebView(webView, mainUrl);
		

	}
	
	//是否显示申领和分享按钮
	@Override
	public boolean isShowButtons(){
		return false;
	}
		
	@Override
	public Bundle sharedBundle(){
		// A null bundle makes the inherited shared() only log and return.
		return null;
	}
	
	@Override
	public String getShareNo() {
		return null;
	}	
	
	//申领动作
	@Override
	public void apply(){
		
	}
	
	//返回成功结果并关闭页面
	public void start(View view){
		setResult(RESULT_OK);
		finish();
	}	
		
}
