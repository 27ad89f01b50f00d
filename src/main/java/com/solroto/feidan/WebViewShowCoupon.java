/*
 * Shows a coupon page and lets the user claim the coupon. onCreate reads the URL and coupon
 * extras, replaces missing ticketdes and prmno with empty strings, and finishes if the extras or
 * URL are absent. apply does nothing when isCplflg is true and shows a toast when offline.
 * Otherwise, once checkNomalLogin passes, it sends a request on a background thread whose parsed
 * reply is stored in xmlHandler. The main-thread handler then checks that reply and shows a
 * success alert. Public getters expose login status, ticketdes, prmno and vcherno.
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

public class WebViewShowCoupon extends WebViewShow{

	
	private String mainUrl;//主页地址
	private String prmno;
	private String prmname;
	private String vcherno;
	private String ticketdes;
	
	/**
	 * Written by the background request in apply and read by handler afterwards. A new instance is
	 * made for each request.
	 */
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
			mainUrl=bundle.getString("URL");
			prmno=bundle.getString("PRMNO");
			prmname=bundle.getString("PRMNAME");
			vcherno=bundle.getString("VCHERNO");
			ticketdes=bundle.getString("TICKETDES");
			
			// Defaulted to empty, so getTicketdes returns "" rather than null.
			if(ticketdes==null){
				ticketdes="";
			}
			
			if(prmno==null){
				prmno="";
			}
			
			LogUtils.d(getClass(), "WebViewShowCoupon mainUrl:"+mainUrl+",prmno:"+prmno+",prmname:"+prmname);
			if(mainUrl==null){
				LogUtils.w(getClass(), "mainUrl is null");
				finish();
			}else{
				WebView webView = (WebView)findViewById(R.id.webView);
				initWebView(webView, mainUrl);
				setTopTitleText("优惠");
				// Label depends on isCplflg, and apply also returns early when it is true.
				if(isCplflg()){
					setApplyButtonText("已领取");
				}else{
					setApplyButtonText("领取");
				}
			}
		}
	}
	
	public int getLoginStatus(){
		return getAppGlobalData().getStatus();
	}
	
	public String getTicketdes(){
		return ticketdes;
	}
	
	@Override
	public String getShareNo() {
		return prmno;
	}
	
	public String getNo(){
		return vcherno;
	}
	
	/**
	 * True only when both values are non-blank. For example, ticketdes "" with vcherno "A1" gives
	 * false.
	 */
	public boolean isShowPsd(){
		LogUtils.d(getClass(), "ticketdes:"+ticketdes+",vcherno:"+vcherno);
		if(!StringUtils.isBlank(ticketdes)&&!StringUtils.isBlank(vcherno)){
			return true;
		}
		return false;
	}

	@Override
	public Bundle sharedBundle() {
		Bundle bundle=new Bundle();
		bundle.putString("sharedNumber", prmno);
		bundle.putString("sharedText", prmname);
		bundle.putString("info_typ", "10000");
		bundle.putString("info_nm", prmname);
		return bundle;
	}

	@Override
	public void apply() {
		if(isCplflg()){
			LogUtils.d(getClass(), "isCplflg true,return");
		}else{
			if(!Tools.isAccessNetwork(WebViewShowCoupon.this)){
				DialogUtils.showToastMsg(WebViewShowCoupon.this, "当前为离线状态，请正常登陆后重试！");
			}else{
				if(checkNomalLogin()){
					startWaitingProgressDialog();

					// The network call runs off the main thread, and its result reaches handler
					// through an empty message with what 0.
					Tools.singleThreadRun(new Runnable() {

						@Override
						public void run() {
							Map<String, String> head=new HashMap<String, String>();
							Map<String, String> body=new HashMap<String, String>();
							head.put("TXNCD", "202280");
							head.put("SESSIONID", getAppGlobalData().getSessionId());
							head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
							body.put("NO", prmno);
							xmlHandler=new BaseDefaultHandler();
							Tools.requestToParse(head, body, xmlHandler);
							// Sent only after requestToParse returns, so handler reads an
							// xmlHandler that has already been filled.
							handler.sendEmptyMessage(0);
						}
					});
				}
			}
		}
	}

	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there. It
	 * first closes the progress dialog opened in apply.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			closeCurrentProgressDialog();
			// Only a true result shows the success alert; on false nothing more is done here.
			boolean resultCode = xmlHandler.checkData(WebViewShowCoupon.this);
			if(resultCode==true){
				DialogUtils.showAlertMsg(WebViewShowCoupon.this, "领取成功，请到百宝箱购物优惠进行查看！");
			}
		};
	};
}
