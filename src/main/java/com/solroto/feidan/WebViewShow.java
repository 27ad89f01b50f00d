/*
 * Base screen for pages that show a web URL with a loading overlay and optional apply and share
 * buttons. A subclass sets its layout and then calls initWebView, which looks up the views, starts
 * the loading animation and timers, configures the WebView, loads the URL from the network or from
 * the offline HTML cache, and binds the buttons. pageOnLoad ends the loading state once, for
 * whichever comes first: page finish, the page's own onload callback, or the 7-second timer.
 * Network requests run through Tools.singleThreadRun and report back to handler as GET_SHARED_LIST
 * or OPEN_CLIENT. Subclasses supply the share bundle, the share key and the apply action.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solroto.feidan.adapter.SharePersionListAdapter;
import com.solroto.feidan.imagecache.HtmlFileCache;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.SharedBean;
import com.solroto.feidan.xml.SharedHandler;
import com.solroto.feidan.xml.ShopClientInfoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//可以动态显示URL网页内容的页面
public abstract class WebViewShow extends BaseActivity{	
	//当isPageShow为true时，表示页面已加载，loading图标不再显示    
	private boolean isPageShow = false;
	private View loading;//正在加载图标

	private View loadingView;	
	private View longLoadTip;//慢速加载提示信息
	private Button apply;//领取按钮
	private Button shared;//分享按钮
	private View buttons;//领取、分享两个按钮的容器	
	private WebView webView;
	private String mainUrl;//打开详情后，详情页面的URL地址
	private String cplflg;//是否已申领优惠券 1-已经申领了  0或其他都是未申领
	private String mercno;// 商户编号
	private SharedHandler sharedHandler;
	private ShopClientInfoHandler shopClientInfoHandler;
	private List<SharedBean> beanList;
	private Runnable showTip;
	
	/**
	 * Only sent messages reach handleMessage; runnables given to post and postDelayed run
	 * directly, so they do not close the progress dialog.
	 */
	private Handler handler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			closeCurrentProgressDialog();
		    switch(msg.what){
			case GET_SHARED_LIST:
				if(sharedHandler != null && sharedHandler.checkData(WebViewShow.this, false)){
					// Keeps only the entries for this page's share key; if the check fails,
					// beanList keeps its earlier value, which is null on the first request.
					beanList = sharedHandler.getBeanListByNo(getShareNo());
				}
				showShareList();
				break;
			case OPEN_CLIENT:				
				if(shopClientInfoHandler.checkData(WebViewShow.this, false)){
					String packname = shopClientInfoHandler.getMercpake();
					String activityName = shopClientInfoHandler.getLaunch();
					String url = shopClientInfoHandler.getMercurl();
										
					
					// packname，activityName都存在且客户端已安装那就打开客户端，否则打开URL
					boolean installed = !StringUtils.isBlank(packname) && !StringUtils.isBlank(activityName)
							&& FeidanUtils.checkProgrameExist(WebViewShow.this, packname, activityName);
					if(StringUtils.isBlank(url) && !installed) {						
						DialogUtils.showToastMsg(WebViewShow.this, "此商户还没有客户端！");
						
					}else if(installed){
						FeidanUtils.startOtherAppliction(WebViewShow.this, packname, activityName);
					}else{
						loadUrl(url);
					}
				}			
				break;
			}
		}
	};
	

	
	// 将响应的URL实现在WebView中
	public void initWebView(WebView webView, String mainUrl) {	

		// Must run after the subclass's setContentView, because these lookups read the current
		// layout.
		loadingView = findViewById(R.id.loadingView);
		longLoadTip = findViewById(R.id.longLoadTip);
		apply = (Button)findViewById(R.id.apply);
		shared = (Button)findViewById(R.id.shared);		
		buttons = findViewById(R.id.buttons);	
		
		cplflg = getIntent().getStringExtra("CPLFLG");
		mercno = getIntent().getStringExtra("MERCNO");
		
		
		// Alpha is on a 0 to 255 scale, so 120 leaves the overlay background a little under half
		// opaque.
		if(loadingView.getBackground() != null){
			loadingView.getBackground().setAlpha(120);//背景透明度稍稍大一些
		}
		
		this.webView = webView;
		this.mainUrl = mainUrl;
		
		// A blank or missing CPLFLG counts as not yet applied, the same as "0".
		if(StringUtils.isBlank(cplflg)){
			cplflg = "0";
		}
			
		//loading图标
		showLoadingView();	
		
			
		//8s后显示慢速加载提示
		showTip = new Runnable(){
			@Override
			public void run(){
				longLoadTip.setVisibility(View.VISIBLE);
			}
		};
		// pageOnLoad removes showTip, so a load that is marked done before the delay runs out
		// cancels the tip.
		handler.postDelayed(showTip, 8000L);
		//7s后自动取消loading图标
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {				
				// Ends the loading state even if neither the page nor onPageFinished has reported
				// completion.
				pageOnLoad();
			}
		}, 7000L); 
		
		
		webView.enablePlatformNotifications();
		// JavaScript lets the page call back into this activity, which is registered below under
		// the name "webView"; onload, call, open, showShared and the title and button setters are
		// public methods a page can reach this way.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Network images stay blocked while loading; pageOnLoad unblocks them. Cached content is
		// then preferred over the network.
		webView.getSettings().setBlockNetworkImage(true);
		
		//页面中回调
		webView.addJavascriptInterface(this, "webView");
		//cache
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// onPageFinished and the page's onload callback both lead to pageOnLoad, whose flag turns
		// the second call into a no-op; a load error hides the apply and share buttons.
		webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					LogUtils.d(getClass(), "onPageStarted url:" + url);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					LogUtils.d(getClass(), "onPageFinished url:" + url);
					
					pageOnLoad();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					buttons.setVisibility(View.GONE);
				}		
			});	
		webView.setWebChromeClient(new WebChromeClient());
		
		// The no-argument loadUrl loads mainUrl into the WebView, while loadUrl(String) opens a
		// link in the external browser.
		loadUrl();
		
		initHtmlResource();
		
		bindBackEvent();
		bindEvent();
	}
	
	//申领button、分享button监听事件
	private void bindEvent(){
		apply.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				apply();		
			}			
		});
		
		shared.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shared();
			}			
		});
	}	
	
	
	//返回键
	protected void bindBackEvent(){
		Button back = (Button) findViewById(R.id.back);
		// At the task root, a normal or offline login status returns to home instead of closing;
		// any other status asks first, then stops the service and exits. Elsewhere in the task the
		// page just finishes.
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// 如果是主页，显示退出提示框
				if(WebViewShow.this.isTaskRoot()){
					//状态为2或1时不允许退出，返回首页
					if(getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN || getAppGlobalData().getStatus() == AppGlobalData.OFFLINE_LOGIN){
						forwardToHome();
					}	
					
					//其他状态下提示是否退出
					else{
						DialogUtils.showAlertMsg(WebViewShow.this, "提示", "是否退出千惠集客户端？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopAppService();
								exitApp();
							}}, "取消");						
					}			
				}else{
					finish();
				}
			}});
	}
	/**
	 * 页面加载完成后由页面回调
	 */
	public void onload() {
		// Page scripts call this on a thread other than the UI thread, so the view changes in
		// pageOnLoad are posted to handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				LogUtils.d(getClass(), "page onload()");
				pageOnLoad();
			}
		});

	}	
	
	private void loadUrl(){
		if(!Tools.isAccessNetwork(this)){
			String htmlCacheUrl = HtmlFileCache.getFileCachePath(mainUrl);
			if(htmlCacheUrl != null){
				LogUtils.d(getClass(), "load html from cache,url:"+mainUrl);
				webView.loadUrl("file://"+htmlCacheUrl);
			}else{
				//取消慢速加载提示
				handler.removeCallbacks(showTip);
				DialogUtils.showAlertMsg(this, "提示", "详情页面尚未保存到本地", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				});
			}
		}else{
			//保存至本地
			HtmlFileCache.getInstance().putFileCache(mainUrl);			
			
			// The online path first hands the URL to HtmlFileCache for later offline use. The load
			// is posted rather than run at once, so it happens after initWebView has returned and
			// the buttons are bound.
			handler.post(new Runnable(){
				@Override
				public void run() {
					webView.loadUrl(mainUrl);	
				}										
			});	
		}
	}
	
	private void showLoadingView(){
		loading = findViewById(R.id.loading);
		// loading is looked up only here, and pageOnLoad calls clearAnimation on it, so this must
		// run before any pageOnLoad.
		loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_loading));
	}	
	
	private void initHtmlResource(){
		Tools.singleThreadRun(new Runnable(){
			@Override
			public void run() {
				HtmlFileCache.initOfflineHtmlResource(WebViewShow.this);
			}});
	}
	
	/**
	 * 显示分享好友列表
	 */
	private void showShareList() {
		// A null or empty list only shows a toast. The dialog items have no click listener, so
		// they are for display only.
		if(beanList == null || beanList.size() == 0) {
			DialogUtils.showToastMsg(WebViewShow.this, "您尚未分享给任何好友");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewShow.this);
			builder.setTitle("我分享给的好友");		
			builder.setAdapter(new SharePersionListAdapter(WebViewShow.this, beanList), null);	
			builder.setPositiveButton("确定", null);
			builder.show();
		}
	}
	/**
	 * 发送好友列表请求
	 */
	private void getSharedList() {
		if(Tools.checkNetWorkAndAlert(WebViewShow.this)) {
			startWaitingProgressDialog();
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					// The head carries the transaction code, session and mobile number, and the
					// body stays empty; requestToParse fills sharedHandler before the message is
					// sent.
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();	
					head.put("TXNCD", "202630");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					sharedHandler = new SharedHandler();
					Tools.requestToParse(head, body, sharedHandler);
					handler.sendEmptyMessage(GET_SHARED_LIST);
					
				}
			});
		}	
	}
	
	private static final int GET_SHARED_LIST = 2;
	private static final int OPEN_CLIENT = 3;
	
	public boolean isCplflg(){
		// Only exactly "1" counts as applied; "0", blank or any other value does not.
		return "1".equals(cplflg);
	}
	
	//页面加载完成后，取消loading并显示相应按钮
	public void pageOnLoad() {
		// One-shot guard: the first of the timer, onPageFinished or onload does the work and later
		// calls do nothing, so button visibility is set only once.
		if(!isPageShow){
			isPageShow = true;	
			LogUtils.d(getClass(), "pageOnLoad OK");
			//取消慢速加载提示
			handler.removeCallbacks(showTip);
			webView.getSettings().setBlockNetworkImage(false);
			loadingView.setVisibility(View.GONE);
			loading.clearAnimation();
			
			//某些页面需要显示申领、分享相关button
			if(isShowButtons()){
				buttons.setVisibility(View.VISIBLE);
			}else{
				buttons.setVisibility(View.GONE);
			}		
		}			
	}
		
	/**
	 * 打电话
	 * 
	 * @param mobile
	 */
	public void call(String mobile) {
		// A blank number is ignored; ACTION_DIAL opens the dialer with the number filled in,
		// without placing the call.
		if(!StringUtils.isBlank(mobile)) {
			LogUtils.d(getClass(), "call:" + mobile);

			Uri uri = Uri.parse("tel:" + mobile);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
	}
	
	/**
	 * 是否能分享
	 * 
	 * @return
	 */
	public boolean isShare() {
		return false;
	}
	/**
	 * 获取商户的客户端信息
	 */
	public void open() {
		// Needs the MERCNO extra read in initWebView; the merchant's client info comes back under
		// OPEN_CLIENT, where handleMessage chooses between app, browser and toast.
		if(StringUtils.isBlank(mercno)){
			DialogUtils.showToastMsg(this, "商户编号为空");
		}else{
			updateProgressDialog(null, "正在打开，请稍等...");
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();				
					head.put("TXNCD", "202160");
					head.put("SESSIONID", getAppGlobalData().getSessionId());	
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					body.put("MERCNO", mercno);
					shopClientInfoHandler = new ShopClientInfoHandler();									
					Tools.requestToParse(head, body, shopClientInfoHandler);	
					handler.sendEmptyMessage(OPEN_CLIENT);
				}
				});
		}		
	}		
	
	/**
	 * 好友分享页面
	 */
	public void showShared() {
		getSharedList();
	}

	
	public void shared(){
		Bundle bundle = sharedBundle();
		// A null bundle from sharedBundle makes the tap only log.
		if(bundle == null){
			LogUtils.d(getClass(), "");
		}
		//离线模式
		else if(!Tools.isAccessNetwork(this)){
			DialogUtils.showToastMsg(this, "当前为离线状态，分享操作无法完成！");
		}else if(checkNomalLogin()){

			// The share page gets the subclass's bundle plus url and cplflg, and only when online
			// and checkNomalLogin passes.
			bundle.putString("url", mainUrl);			
			bundle.putString("cplflg", cplflg);
			startOtherActivity(Shared.class, bundle, false);
		}
	}
	
	/**
	 * 用系统浏览器打开URL
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// Only non-blank URLs starting with "http" open, and that includes "https"; any other
		// value is ignored without a message.
		if(!StringUtils.isBlank(url) && url.startsWith("http")) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}	
	
	//是否显示申领和分享按钮
	public boolean isShowButtons(){
		// Subclasses return false to keep the buttons hidden once loading ends.
		return true;
	}
	
	//bundle携带分享页面数据	
	public abstract Bundle sharedBundle();	
	
	//查询分享好友需要的唯一key
	public abstract String getShareNo();	
	
	//申领动作
	public abstract void apply();
	
	//设置本页面Title
	public void setTopTitleText(String title){
		LogUtils.d(getClass(), "setTopTitleText: " + title);
		TextView titleView = (TextView) findViewById(R.id.webViewTitle);
		// The setters skip null text and missing views; apply and shared stay null until
		// initWebView has run, so earlier calls do nothing.
		if(title != null && titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setApplyButtonText(String title){
		if(title != null && apply != null) {
			apply.setText(title);
		}
	}	
		
	public void setSharedButtonText(String title){
		if(title != null && shared != null) {
			shared.setText(title);
		}
	}	
	
}
