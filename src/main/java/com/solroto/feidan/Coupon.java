/*
 * Runs the coupon screen: a grid of merchant shops with paging, and a rotating poster carousel
 * above it. Both start with bundled sample data. Worker threads then replace that data with server
 * results, or with the offline cache when the user is logged in offline. Each worker posts message
 * 0 (shops) or 1 (posters) to handler, which updates the views on the UI thread. After each
 * successful shop page, if no help popup is open, a version check may offer an APK download. A
 * finished download is accepted only when its package name and signatures match this app, and is
 * then passed to the installer.
 */
package com.solroto.feidan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.solroto.feidan.adapter.CouponAdapter;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.db.OffLineData;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.tools.ChannelUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.ImageUtil;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.view.MyViewGroup;
import com.solroto.feidan.xml.CouponHandler;
import com.solroto.feidan.xml.CouponShopItemBean;
import com.solroto.feidan.xml.ShopPosterBean;
import com.solroto.feidan.xml.ShopPosterHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Coupon extends BaseNavigationActivity {

	/**
	 * File name of the downloaded update inside the app's private files directory; the downloader
	 * writes it and updateHandler reads it back for the signature check and install.
	 */
	public static final String NEW_CLIENT_NAME = "feidan_update.apk";
	
	/**
	 * Static flag that onCreate clears and onRestart checks, so code elsewhere can ask this screen
	 * to reload both lists when the user returns to it.
	 */
	public static boolean isNeedFresh = true;
	
	private GridView gridview;
	
	/**
	 * Opened on the UI thread by downLoadClient, then written and closed by the download worker.
	 */
	private FileOutputStream out;
	
	private ProgressBar freshProgress;
	
	private ShopPosterHandler shopPosterHandler;
	
	private CouponAdapter couponAdapter;
	
	private AsyncImageLoader asyncImageLoader;
	
	private List<ShopPosterBean> advertBeanList;
	
	private MyViewGroup viewGroup;
	
	private Button favbtn;
	
	private Button fresh;
	
	private CouponHandler xmlhandler;
	
	private ProgressDialog downLoadingDialog;
	
	/**
	 * The help popup now on screen, or null; a null value lets a page load run the version check
	 * and lets the back key fall through to the default handling.
	 */
	private PopupWindow pw;
	
	private LocalAccessor la;
	
	private String COUPON_POPUP = "coupon_popup";
	
	/**
	 * Position in the help sequence: 0 is the first popup, and 1 to 3 are the three that follow
	 * it; nextHelp advances it.
	 */
	private int currentPopupIndex = 0;
	
	private boolean loadData = false;//是否已滚动到底部
	
	/**
	 * Set while a shop page request is in flight so that scrolling or refreshing cannot start a
	 * second one; handler case 0 clears it.
	 */
	private boolean isRefreshLoading = false;
	
	/**
	 * Next page to request; starts at 1 and is replaced after each response. Offline mode sets it
	 * to -1, which stops scroll paging because the scroll listener needs a value of at least 1.
	 */
	private int currentPage = 1;//翻页值
	
	/**
	 * Kept from the last response that reported a page count above zero, so a response without a
	 * count keeps the previous total.
	 */
	private int totalPage;//总页数
	
	/**
	 * Set by the download dialog's cancel button and read by the download loop; updateHandler
	 * resets it for every result message.
	 */
	private boolean isCancel = false;
	
	/**
	 * Bytes written so far and the server's Content-Length for the running download; a total of -1
	 * or 0 leaves the progress bar at 0 until the download ends.
	 */
	private int currentSize = 0;
	
	private int totalSize = 0;
	
	/**
	 * Bundled shops and posters are shown first, so the screen is not empty while the network
	 * loads. thread() then fetches page 1, and getShopCoupons() fetches the posters. Listeners are
	 * bound last, after the adapter and carousel exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		isNeedFresh = false;
		initToolBar(COUPON); //初始化标题栏
		fresh = (Button) findViewById(R.id.fresh);
		favbtn = (Button)findViewById(R.id.couponfavbtn);
		gridview=(GridView)findViewById(R.id.couponlist);
		asyncImageLoader=new AsyncImageLoader();
		viewGroup = (MyViewGroup)findViewById(R.id.myViewGroup);
		couponAdapter = new CouponAdapter(Coupon.this, new ArrayList<CouponShopItemBean>());
		gridview.setAdapter(couponAdapter);
		setDefaultCouponShop();
		setDefaultPost();
		thread();
		getShopCoupons();
		bindEvent();
	}
	@Override
	protected void onStart() {
		super.onStart();
		la = LocalAccessor.getInstance(this);
		// Help popups appear only while help is enabled and this screen's popup key reports a
		// first showing; pressing the popup's button turns help off through LocalAccessor.
		if(this.la.isNeedShowHelp()){
			if(this.la.isFirstShow(COUPON_POPUP))
				showPopupHelp(R.layout.popup_coupon_guanzhu);
		}
	}
	/**
	 * Builds a full-screen popup from the given layout. Tapping anywhere on it moves to the next
	 * help page, and its button disables help and closes it. Only the first popup (index 0) is
	 * delayed by one second. If showing it then throws, pw is cleared so the back key and the
	 * version check behave as if no popup exists.
	 */
	private void showPopupHelp(int layoutId) {
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		//PopupWindow(View contentView, int width, int height, boolean focusable)
		pw = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextHelp();
			}
		});
		view = view.findViewById(R.id.popupButton);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				la.setNotNeedShowHelp();
				pw.dismiss();
				pw = null;
			}
		});
		if(currentPopupIndex > 0){
			pw.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}else{
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					try {
						pw.showAtLocation(Coupon.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					catch (Exception e) {
						pw = null;
					}
				}
			}, 1000);
		}
	}
	/**
	 * Dismisses the current popup and shows the next layout. The sequence is coupon follow, shop,
	 * first, then first-two. After the fourth popup, pw becomes null and the sequence ends.
	 */
	private void nextHelp(){
		pw.dismiss();
		if(currentPopupIndex == 0){
			currentPopupIndex ++;
			showPopupHelp(R.layout.popup_coupon_shop);
		}else if(currentPopupIndex == 1){
			currentPopupIndex ++;
			showPopupHelp(R.layout.popup_coupon_first);
		}else if(currentPopupIndex == 2){
			currentPopupIndex ++;
			showPopupHelp(R.layout.popup_coupon_first_two);
		}else{
			pw = null;
		}
	}
	/**
	 * 检查是否有新版本
	 */
	private void checkNewVersion(){
		// Any difference between the two version strings counts as an update, not only a higher
		// server version. The prompt also needs a non-blank server version and IS_UP not equal to
		// 0. Choosing to update later sets IS_UP to 0, so the prompt is not shown again while that
		// global stays 0.
		String clientVersionName = AppGlobalData.currentClientVersionName;
		final String serverVersionName = AppGlobalData.serverVersionName;
		LogUtils.d(getClass(),"clientVersionName:"+clientVersionName + ",serverVersionName:"+serverVersionName);
		LogUtils.d(getClass(),"url:"+AppGlobalData.serverUpdateUrl+",isUrl:"+URLUtil.isHttpUrl(AppGlobalData.serverUpdateUrl));
		if(!StringUtils.isBlank(serverVersionName) && !clientVersionName.equals(serverVersionName) 
				&& AppGlobalData.IS_UP != 0){
			DialogUtils.showAlertMsg(Coupon.this,"更新提示","有新的版本发布是否更新？","更新",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadClient();
				}
			},"稍候更新",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppGlobalData.IS_UP = 0;
				}
			});
		}
	}
	/**
	 * The output file is opened before the dialog is shown; if opening fails, only an alert
	 * appears and no download starts. World-readable mode lets the package installer, which runs
	 * in another app, read the file through its file URI. The worker reports its result to
	 * updateHandler: 1 for failure, 2 for success, 3 for cancel.
	 */
	private void downLoadClient() {
		try {
			out = openFileOutput(NEW_CLIENT_NAME,Context.MODE_WORLD_READABLE);
		}
		catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showAlertMsg(Coupon.this,"下载更新失败");
			return;
		}
		initDownLoadingDialog();
		downLoadingDialog.show();
		Tools.singleThreadRun(new Runnable(){
			@Override
			public void run() {
				try {
					HttpURLConnection conn;
					// When Tools.isCmwapNet is set, the connection goes through an HTTP proxy at
					// the fixed address; otherwise it connects directly.
					if (Tools.isCmwapNet){
						LogUtils.d(Tools.class, "cmwap use proxy");
				        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				        conn = (HttpURLConnection)new URI(AppGlobalData.serverUpdateUrl).toURL().openConnection(proxy);
					} else {
						LogUtils.d(Tools.class, "cmwap use no proxy");
				        conn = (HttpURLConnection)new URI(AppGlobalData.serverUpdateUrl).toURL().openConnection();
					}
					conn.connect();
					int code = conn.getResponseCode();
					
					// Any status other than 200, including redirects, is reported as failure
					// (message 1).
					if(code == HttpURLConnection.HTTP_OK) {//200
						totalSize = conn.getContentLength();
						currentSize = 0;
						int pro = 0;
						byte[] b = new byte[1024*2];
						InputStream in = conn.getInputStream();
						int length = in.read(b);
						 //判断是否取消更新
						 while( length != -1 && !isCancel){
				      	   out.write(b, 0, length);
				      	   currentSize += length;
				      	   length = in.read(b);
				      	   //更新进度条
				      	  if(totalSize > 0){
								// Example: 1536 of 4096 bytes gives 0.375, which is truncated to
								// 0.37 and becomes 37. Rounding down keeps the bar from reaching
								// 100 before the final write.
								double r = (double)currentSize/totalSize;
								BigDecimal bigDecimal = new BigDecimal(r).setScale(2, BigDecimal.ROUND_DOWN);
								pro = bigDecimal.multiply(new BigDecimal(100)).intValue();
								if(pro > 100)
									pro = 100;
						  }
				      	 downLoadingDialog.setProgress(pro);
						 }
						 // On cancel the partly written file is left in place; message 3 only
						 // closes the dialog and shows a toast.
						 if(isCancel){//更新取消

							 in.close();
							 out.close();
							 conn.disconnect();
							 updateHandler.sendEmptyMessage(3);
							 LogUtils.d(this.getClass(), "更新取消成功");
							 return;

						 }
						 in.close();
						 out.close();
						 conn.disconnect();
						 // The bar is forced to 100 here because truncation or an unknown length
						 // can leave it lower at the end of the loop.
						 downLoadingDialog.setProgress(100);
						 updateHandler.sendEmptyMessage(2);
						 LogUtils.d(this.getClass(), "更新完成");
					}else {
						LogUtils.w(this.getClass(), "404 error "+AppGlobalData.serverUpdateUrl);
						updateHandler.sendEmptyMessage(1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					updateHandler.sendEmptyMessage(1);
				}
			}
		});
	}
	/**
	 * Accepts the APK only if its archive parses, carries at least one signature, declares this
	 * app's package name, and has exactly the same set of signatures as the installed app.
	 * Comparing as sets ignores order. Any exception counts as a mismatch.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Cancels any earlier dialog before building a new one. The dialog cannot be dismissed by the
	 * back key, so the cancel button is the only way out. That button sets the flag the worker
	 * polls and resets IS_UP so the update prompt is not repeated.
	 */
	private void initDownLoadingDialog(){
		if(downLoadingDialog != null)
			downLoadingDialog.cancel();
		downLoadingDialog = new ProgressDialog(Coupon.this);
		downLoadingDialog.setTitle("下载中");
		downLoadingDialog.setMax(100);
		downLoadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadingDialog.setCancelable(false);
		downLoadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消"  ,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
				AppGlobalData.IS_UP = 0;
			}
		});
	}
	//异步更新UI：1 下载失败，2 下载完成，3 已取消
		private Handler updateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				isCancel = false;
				downLoadingDialog.cancel();
				switch(msg.what){
					case 1:
						DialogUtils.showAlertMsg(Coupon.this, "下载更新失败！");
						break;
					case 2:
						File apk = Coupon.this.getFileStreamPath(NEW_CLIENT_NAME);
						if (!isSignedLikeThisApp(apk)) {
							apk.delete();
							DialogUtils.showAlertMsg(Coupon.this, "下载更新失败！");
							break;
						}
						Uri uri = Uri.fromFile(apk);
						LogUtils.d(this.getClass(), uri.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						startActivity(intent);
						break;
					case 3:
						DialogUtils.showToastMsg(Coupon.this, "更新已取消");
						break;
				}
			}
		};
	 /**
	  * Handles the results of the worker threads on the UI thread. Message 0 reads the xmlhandler
	  * that thread() just replaced, and message 1 reads the shopPosterHandler set by
	  * getShopCoupons(). Invalid data leaves the views unchanged. Message 0 still clears the
	  * progress bar and the loading flag, so the next scroll can retry.
	  */
	 private Handler handler=new Handler()
	  {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		
	    		switch ( msg.what )
	    		{
		    		case 0:
		    		{	
		    			closeFreshProgress();
		    			isRefreshLoading = false;
		    			if (xmlhandler.checkData(Coupon.this, false))
		    			{
		    				// Page 1 replaces the list, including the bundled default shops; later
		    				// pages are appended to what is already shown.
		    				if (currentPage==1) {									
									couponAdapter.clear();
									
								}
		    				updatelist(xmlhandler.getCouponshopitemList());
		    				if(!isOfflineLogin()) {
		    					if (currentPage==1) {
		    						//第一页时替换本地缓存，其余页追加
		    						OffLineData.updateOfflineCouponShopList(Coupon.this, getAppGlobalData().getCurrentUser().getMobnum(), xmlhandler.getCouponshopitemList(), false);
								}else {
									OffLineData.updateOfflineCouponShopList(Coupon.this, getAppGlobalData().getCurrentUser().getMobnum(), xmlhandler.getCouponshopitemList(), true);
								}	
							}
		    				if (xmlhandler.getPagcnt() > 0) {
		    					totalPage = xmlhandler.getPagcnt();
							}	
		    				// The next page comes from the handler's rule, using the page just
		    				// loaded and the known total; paging continues only while the result
		    				// is at least 1.
		    				currentPage = xmlhandler.getNextRequestPage(currentPage, totalPage);
		    				if(pw == null){
		    					checkNewVersion();//判断是否有新版本
		    				}
		    				LogUtils.w(this.getClass(), "currentPage:"+currentPage);
		    			}	
		    			break;
		    		}
		    		case 1:
		    		{
		    			// Valid posters are cached for offline use, unless the user is already
		    			// offline, and then rebuild the carousel.
		    			if (shopPosterHandler.checkData(Coupon.this,false)) {
		    				if(!isOfflineLogin()) {
		    					OffLineData.updateOfflineAdList(Coupon.this, getAppGlobalData().getCurrentUser().getMobnum(), shopPosterHandler.getCouponShopPosterBeanList(), false,1);
							}
		    				updateShopCouponsList(shopPosterHandler.getCouponShopPosterBeanList());
						}
		    			break;
		    		}
	    		}	
	    	}
	    };
	    
	    /**
	     * Loads the poster picture asynchronously. When it arrives, the loading animation is
	     * stopped and the placeholder is replaced with a copy rounded at radius 8, or with the raw
	     * drawable if rounding returns null. A null drawable leaves the placeholder in place.
	     */
	    private void LoadImage(final ImageView view,ShopPosterBean bean) {
			asyncImageLoader.loadDrawable(bean.getPic(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable!=null) {
						//让其图片圆角化 
						Bitmap bitmap=ImageUtil.getRoundedCornerBitmap(imageDrawable, 8f);
						view.clearAnimation(); 
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						if (bitmap!=null) {
							view.setImageBitmap(bitmap);
						}else {
							view.setImageDrawable(imageDrawable);
						}
						
					}
					
				}
			});
		}
	    /**
	     * Wires the carousel, grid, paging and buttons. A carousel tap looks up advertBeanList by
	     * the current index. Type 01 opens the coupon page, 02 opens the item page with its class
	     * number, and 03 opens the new-goods page. Any other type does nothing.
	     */
	    private void bindEvent(){
	    	viewGroup.setCurrentIndexCallback(new MyViewGroup.OnClickListener() {	
				@Override
				public void callback(int currentIndex) {
					LogUtils.d(this.getClass(),"currentIndex:"+currentIndex);
					ShopPosterBean bean=advertBeanList.get(currentIndex);
					LogUtils.d(this.getClass(),"WebView load URL:"+bean.getUrl() + ",no:" + bean.getNo() + ",dsc:" + bean.getDsc());
					Bundle bundle = new Bundle();
					if ("01".equals(bean.getType())) 
					{
						bundle.putString("PRMNO", bean.getNo());
						bundle.putString("PRMNAME", bean.getDsc());
						bundle.putString("URL", bean.getUrl());
						bundle.putString("CPLFLG", bean.getCplflg());		
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowCoupon.class, bundle, false);
					}
					else if ("02".equals(bean.getType())) 
					{
						bundle.putString("ITEMNO", bean.getNo());
						bundle.putString("SUBJECT", bean.getDsc());
						bundle.putString("CLSNO", bean.getClsno());
						bundle.putString("URL", bean.getUrl());
						bundle.putString("CPLFLG", bean.getCplflg());		
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowActivity.class, bundle, false);
					}
					else if ("03".equals(bean.getType()))	
					{
						bundle.putString("GDSNO", bean.getNo());
						bundle.putString("GDSNAME", bean.getDsc());
						bundle.putString("URL", bean.getUrl());
						bundle.putString("CPLFLG", bean.getCplflg());		
						bundle.putString("MERCNO", bean.getMercno());
						startOtherActivity(WebViewShowNewGoods.class, bundle, false);
					}
				}
			});
	    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
					CouponShopItemBean bean=(CouponShopItemBean) adapter.getItemAtPosition(position);
					if(bean==null){
						LogUtils.d(this.getClass(), "CouponShopItemBean is null");
					}else{
						Bundle mbundle=new Bundle();
						mbundle.putString("MERCNM",bean.getMercnm());
						mbundle.putString("MERCNO",bean.getMercno());
						mbundle.putString("VIPFLG",bean.getVipflg());
						// TINTYP "0" opens the shop's information tab.
						mbundle.putString("TINTYP","0");//0：店铺信息
						startOtherActivity(ShopMain.class, mbundle, false);
					}
				}
	    	});
	    	gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The next page loads only when the scroll stops, the last row was visible,
					// paging is still active, and the network can be reached.
					if(loadData &&  scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentPage >= 1){//继续向下翻页				
						if (Tools.isAccessNetwork(Coupon.this)) {
							thread();
						}		
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Example: first visible item 8 with 4 items visible and 12 in total gives 12
					// >= 12, so the bottom has been reached.
					if(firstVisibleItem + visibleItemCount>= totalItemCount){//向下翻页
						loadData = true;
					}else{
						loadData = false;
					}
				}
			});
	    	favbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startOtherActivity(ShopSearch.class,false);
				}
			});
	    	fresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In offline mode, refresh does nothing.
					if(isOfflineLogin(true)){
						return;
					}
					refresh();
				}
			});
	    }
	   //更新列表
	    private void updatelist(List<CouponShopItemBean> shoplist){
	    	// Empty or null lists add nothing. Each shop gets its new-item badge count from
	    	// NoticeDB for the current user and merchant before it is appended to the adapter.
	    	if (shoplist==null||shoplist.size()==0) {
				
			}else {
				for(int i=0;i<shoplist.size();i++){
					//获得新品图标
					shoplist.get(i).setNewnum(""+NoticeDB.getShopLogoNotificeSize(Coupon.this, getAppGlobalData().getCurrentUser().getMobnum(), shoplist.get(i).getMercno()));
					couponAdapter.add(shoplist.get(i));
				}
			}
	    	
	    }
	    /**
	     * Requests the current page of shops. Offline mode reads the cache instead and stops
	     * further paging. Online, the call is ignored while a request is running or when the
	     * network check fails. The worker fetches the logos into the file cache before posting
	     * message 0, so the grid can draw them from the cache.
	     */
	    public void thread(){
	    	if(isOfflineLogin()) {
	    		List<CouponShopItemBean> coupon = OffLineData.getOfflineCouponShopList(this, getAppGlobalData().getCurrentUser().getMobnum());
	    		// The cached list replaces the bundled default shops, as page 1 does online.
	    		couponAdapter.clear();
	    		updatelist(coupon);
	    		currentPage = -1;
	    	}else if(Tools.checkNetWorkAndAlert(Coupon.this) && !isRefreshLoading){
	    		isRefreshLoading = true;
				showFreshProgress();
				Tools.singleThreadRun(new Runnable()
				{
		
					@Override
					public void run()
					{
						Map<String,String> head=new HashMap<String,String>();
						Map<String,String> body=new HashMap<String,String>();
						head.put("TXNCD","202200");//优惠信息一览 
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						// currentPage is read on the worker thread when the request is built, so
						// the page sent is the value at that moment.
						body.put("PAGNO", "" + currentPage);
						body.put("IMEI", FeidanUtils.getIMEI(Coupon.this));
						body.put("OP_SYS", "Android");
						body.put("PROM_ID",ChannelUtil.getChannel(Coupon.this));
						xmlhandler=new CouponHandler();
		     			Tools.requestToParse(head,body,xmlhandler);
		     			ArrayList<CouponShopItemBean> list=xmlhandler.getCouponshopitemList();
		     			//下载logo图
		     			if(list!=null){
		     				for(int i=0;i<list.size();i++){
		     					asyncImageLoader.loadImageToFileCache(list.get(i).getLogourl());
		     				}
		     			}
		     			handler.sendEmptyMessage(0);	
					}
				});
	    	}
	    }
	    
	    /**
	     * Loads the posters for the user's city. Offline, it reads the cached advert list with the
	     * same type argument, 1, used when saving it. Online, it has no in-flight guard, unlike
	     * thread(). Poster images go into the file cache before message 1 is posted.
	     */
	    public void getShopCoupons()
		{
	    	if(isOfflineLogin()) {
	    		List<ShopPosterBean> shopCouponList = OffLineData.getOfflineAdList(this, getAppGlobalData().getCurrentUser().getMobnum(), 1);
	    		updateShopCouponsList(shopCouponList);
	    	}else if(Tools.checkNetWorkAndAlert(Coupon.this)){
	    		Tools.singleThreadRun(new Runnable()
				{
		
					@Override
					public void run()
					{
						Map<String,String> head=new HashMap<String,String>();
						Map<String,String> body=new HashMap<String,String>();
						head.put("TXNCD","202610");//商圈海报信息一览 
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
						body.put("CITYCD",getAppGlobalData().getCityNo());
						shopPosterHandler=new ShopPosterHandler();
		     			Tools.requestToParse(head,body,shopPosterHandler);
		     			List<ShopPosterBean> list=shopPosterHandler.getCouponShopPosterBeanList();
		     			//下载海报图
		     			if(list!=null){
		     				for(int i=0;i<list.size();i++){
		     					asyncImageLoader.loadImageToFileCache(list.get(i).getPic());
		     				}
		     			}
		     			handler.sendEmptyMessage(1);	
					}
				});
	    	}
		}
	  //刷新 
    private void refresh() {		
		// Paging restarts at page 1. The carousel is paused and its child animations cleared
		// before the views are removed, so no rotation or loading animation keeps running on
		// detached views.
		currentPage = 1;
    	viewGroup.pauseRotate();
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).clearAnimation();
		}
		viewGroup.removeAllViews();
		couponAdapter.clear();
    	thread();
    	getShopCoupons();
    }
	@Override
	protected void onRestart() {
		super.onRestart();
		// A follow or membership change elsewhere set the flag: clear it and reload the lists.
		if (isNeedFresh)
		{
			isNeedFresh = false;
			refresh();
		}
	
	}
	/**
	 * Looks up the progress bar on first use and reuses it afterwards; closeFreshProgress does
	 * nothing until this has run once.
	 */
	private void showFreshProgress() {
	    if (freshProgress == null) {
	    	freshProgress = (ProgressBar) findViewById(R.id.freshProgress);
	    	/*
	         * 在一些耗时较长的界面里，为了应用能看到刷新的效果，
	         * 一般都是设置setIndeterminate(false);
	         * 然后会结合设置Progress的百分比导致ProgressBar显示增长的效果，
	         * 如不想手动更新ProgressBar的进度，则可以将ProgressBar的样式设置成
	         * 
	         *             <style name="Widget.ProgressBar.Small"/>
	         *             
	         */
	    	freshProgress.setIndeterminate(false);
	    	freshProgress.setProgress(0);
	    }
	    freshProgress.setVisibility(View.VISIBLE);
    }
	private void closeFreshProgress() {
		if (freshProgress != null) {
	    	freshProgress.setVisibility(View.GONE);
	    }
    }
	/**
	 * Rebuilds the carousel from the list and keeps the list so tap indexes match the views in
	 * order. Bundled beans, with a nonzero image id, use a local drawable at once. Others show an
	 * animated placeholder until LoadImage replaces it. Rotation restarts with the interval from
	 * AppGlobalData.picitv.
	 */
	public void updateShopCouponsList(List<ShopPosterBean> list)
	{
		advertBeanList = list;
		viewGroup.pauseRotate();
		viewGroup.removeAllViews();	
		for (ShopPosterBean bean : advertBeanList) 
		{
			
			
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if(bean.getImageId()!=0){
				Bitmap bitmap=ImageUtil.getRoundedCornerBitmap(this.getResources().getDrawable(bean.getImageId()), 8f);
				imageView.setImageBitmap(bitmap);
			}else{
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Animation loadAnim = AnimationUtils.loadAnimation(this,R.anim.image_loading);
		        imageView.setAnimation(loadAnim);
		        imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.roundness_loading));
		        imageView.startAnimation(loadAnim);
				LoadImage(imageView,bean);
			}
			viewGroup.addView(imageView);
		}	
		viewGroup.setSeconds(AppGlobalData.picitv);	
		viewGroup.startRotate();
		
	}
	/**
	 * While a help popup is open, back closes it and the event is consumed; otherwise default back
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& pw != null) {
			pw.dismiss();
			pw = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//默认商户列表
	private void setDefaultCouponShop(){
		// Ten sample shops with bundled logos, shown until the first page from the server or the
		// offline cache replaces them.
		List<CouponShopItemBean> couponList = new ArrayList<CouponShopItemBean>();
		
		CouponShopItemBean bean = new CouponShopItemBean();
		bean.setMercnm("示例商户一");
		bean.setMercno("6660000000003803");
		bean.setImageId(R.drawable.s_6660000000003803);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户二");
		bean.setMercno("6620111019005209");
		bean.setImageId(R.drawable.s_6620111019005209);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户三");
		bean.setMercno("6660000000000007");
		bean.setImageId(R.drawable.s_6660000000000007);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户四");
		bean.setMercno("6620110915003752");
		bean.setImageId(R.drawable.s_6620110915003752);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户五");
		bean.setMercno("6660000000003811");
		bean.setImageId(R.drawable.s_6660000000003811);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户六");
		bean.setMercno("6660000000000201");
		bean.setImageId(R.drawable.s_6660000000000201);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户七");
		bean.setMercno("6660000000003826");
		bean.setImageId(R.drawable.s_6660000000003826);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户八");
		bean.setMercno("6660000000003801");
		bean.setImageId(R.drawable.s_6660000000003801);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户九");
		bean.setMercno("6660000000003822");
		bean.setImageId(R.drawable.s_6660000000003822);
		couponList.add(bean);
		
		bean = new CouponShopItemBean();
		bean.setMercnm("示例商户十");
		bean.setMercno("6660000000003804");
		bean.setImageId(R.drawable.s_6660000000003804);
		couponList.add(bean);
		
		updatelist(couponList);
	}
	/**
	 * Three sample posters with bundled images: two coupons of type 01 and one item of type 02,
	 * which also carries the class number that a carousel tap passes on.
	 */
	private void setDefaultPost(){
		List<ShopPosterBean> postList = new ArrayList<ShopPosterBean>();
		ShopPosterBean bean = new ShopPosterBean();
		bean.setNo("10000000000000000023");
		bean.setImageId(R.drawable.s_10000000000000000023);
		bean.setDsc("示例商户六超值5元优惠券限量领取");
		bean.setUrl("http://www.promo.example/a/01/00000023/1.html");
		bean.setMercno("6660000000000201");
		bean.setType("01");
		postList.add(bean);
		
		bean = new ShopPosterBean();
		bean.setNo("10000000000000000411");
		bean.setImageId(R.drawable.s_10000000000000000411);
		bean.setDsc("示例商户七开学特惠季，好礼大派送，10元代金券等您领取");
		bean.setUrl("http://www.promo.example/a/01/00000411/1.html");
		bean.setMercno("6660000000003826");
		bean.setType("01");
		postList.add(bean);
		
		bean = new ShopPosterBean();
		bean.setNo("20000000000000009083");
		bean.setImageId(R.drawable.s_20000000000000009083);
		bean.setDsc("品位生活，享受悠闲——感受示例商户四的咖啡时光");
		bean.setUrl("http://www.promo.example/a/02/00009083/1.html");
		bean.setMercno("6620110915003752");
		bean.setType("02");
		bean.setClsno("04");
		postList.add(bean);
		
		updateShopCouponsList(postList);
	}

}
