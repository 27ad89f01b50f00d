/*
 * Shows a web page from the "URL" extra and closes at once when the extras or that URL are
 * missing. It relabels the inherited buttons: the share button is rewired to go home, and apply
 * opens Barball with a showCoupon flag. Back goes home when this activity is the task root and
 * otherwise just closes it.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.solroto.feidan.utils.LogUtils;

public class WebViewShowCommon extends WebViewShow{

	
	private String mainUrl;//主页地址
	/**
	 * Read from the "NO" extra. It may be null, and it is used only as the sharedNumber in
	 * sharedBundle.
	 */
	private String no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			LogUtils.w(getClass(), "Bundle is null");
			finish();
		}else{
			no = bundle.getString("NO");
			mainUrl=bundle.getString("URL");
			if(mainUrl==null){
				LogUtils.w(getClass(), "mainUrl is null");
				finish();
			}else{
				WebView webView = (WebView)findViewById(R.id.webView);
				initWebView(webView, mainUrl);
				setTopTitleText("");
				setApplyButtonText("去查看");
				setSharedButtonText("知道了");
				
				//监听分享按钮的点击，重写此按钮的点击事件
				Button shared = (Button)findViewById(R.id.shared);
				// Setting a listener replaces any earlier one on this button, so a tap calls
				// home() instead of a share action.
				shared.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						home();
					}
				});
			}
		}
	}
	
	@Override
	public Bundle sharedBundle() {
		Bundle bundle=new Bundle();
		bundle.putString("sharedNumber", no);
		bundle.putString("sharedText", "");
		return bundle;
	}

	@Override
	public String getShareNo() {
		// Empty here; the number reaches sharing only through sharedBundle.
		return "";
	}

	@Override
	public void apply() {
		Bundle bundle=new Bundle();
		bundle.putBoolean("showCoupon", true);
		startOtherActivity(Barball.class, bundle, false);
	}
	
	public void home(){
		forwardToHome();
	}
	
	@Override
	protected void bindBackEvent() {
		
		Button back = (Button)findViewById(R.id.back);
		//监听返回按钮的点击
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isTaskRoot()){//当前Activity是否已经是Task的Root
					// No activity lies beneath this one, so the user is sent home instead of the
					// screen simply closing.
					forwardToHome();
				}else{
					finish();
				}
			}
		});
		
	}
}
