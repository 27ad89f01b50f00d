/*
 * Shows a shop's activities in four tabbed lists, each filled page by page from a web service.
 * onCreate reads the shop id and name from the intent, builds the tabs and one SimpleAdapter per
 * list, asks for the first page of the first tab, then binds the listeners. getActivityData sends
 * a request on a worker thread and posts the parsed reply to handler. On the main thread, handler
 * appends rows through updateActivityList and advances that tab's page counter. Opening an empty
 * tab, or stopping a scroll at a list's end, asks for that tab's next page; current_tab, the
 * shared loadData flag and the page counters link these paths.
 */
package com.solroto.feidan;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.TabsUtil;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopActivityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopActivity extends TabActivity {
	
	/** miaosha tab index **/
	private static final int MIAOSHA_TAB = 0; 
	
	/** tuangou tab index **/
	private static final int TUANGOU_TAB = 1;
	
	/** zazhi tab index **/
	private static final int ZAZHI_TAB = 2;
	
	/** youhui tab index **/
	private static final int YOUHUI_TAB = 3;
	

	/** get shop activity **/
	private static final int GET_SHOP_ACTIVITY = 999;
	
	/** appGlobalData **/
	private AppGlobalData appGlobalData;

	
	/** shop id **/
	private String mercno;
	/**
	 * Shop name put as the title of every row unless Constants.TEST is set; read from the MERCNM
	 * extra, as mercno is read from MERCNO.
	 */
	private String mercnm;
  
	/** activity tabs **/
	private TabHost mTabHost;
	
	/** miaosha list **/
	private ListView miaoshalist;
	
	/** tuangou list **/
	private ListView tuangoulist;
	
	/** zazhi **/
	private ListView zazhilist;
	
	/** youhui list **/
	private ListView youhuilist;
	
	/** xml handler **/
	private ShopActivityHandler xmlhandler;
	
	/** list data **/
	private List<Map<String, String>> miaoshaiDataList = new ArrayList<Map<String, String>>();
	/**
	 * Each list is the same object its adapter was built with, so rows appended here show after
	 * notifyDataSetChanged; pages accumulate and the lists are never cleared.
	 */
	private List<Map<String, String>> tuangouDataList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> zazhiDataList  = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> youhuiDataList  = new ArrayList<Map<String, String>>();
	
	/** simpleAdapter **/
	private SimpleAdapter miaoshalistAdapter;
	private SimpleAdapter tuangoulistAdapter;
	private SimpleAdapter zazhilistAdapter;
	private SimpleAdapter youhuilistAdapter;
	
	/** 当前显示的tab index **/
	private int current_tab = 0;
	
	/** progressDialog **/
	private ProgressDialog progressDialog;
	
	/** feidan category **/
	private static final String miaosha = "02";
	/**
	 * Sent as ACTTYP to pick which kind of activity the server returns; each tab passes its own
	 * value.
	 */
	private static final String tuangou = "01";
	private static final String zazhi = "";
	private static final String youhui = "05";
	
	/** 当前请求的页数 **/
	private int miaoshaPage = 1;
	/**
	 * Each counter is the page its tab will ask for next. It starts at 1 and moves only when a
	 * reply passes checkData, and a value below 1 stops that list's scroll listener from loading
	 * more.
	 */
	private int tuangouPage = 1;
	private int zazhiPage = 1;
	private int youhuiPage = 1;
	
	/** 是否加载下一页**/
	private boolean loadData = false;
	
	/** acticity back button **/
	private ImageButton shopacback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity);
		
		// getExtras is not null-checked, so the activity must be started with extras holding
		// MERCNO and MERCNM.
		Bundle bundle = getIntent().getExtras();
		mercno = bundle.getString("MERCNO");
		mercnm = bundle.getString("MERCNM");
		// The cast holds only when the app's Application object is an AppGlobalData; it supplies
		// the session id and user for every request.
		appGlobalData = (AppGlobalData)getApplication();
		
		// Tabs are added before setCurrentTab runs at the end of onCreate, which needs them to
		// exist.
		initTabHost();
		
		miaoshalist  = (ListView) findViewById(R.id.miaoshalist);
		tuangoulist  = (ListView) findViewById(R.id.tuangouitemlist);
		zazhilist = (ListView)findViewById(R.id.zazhiitemlist);
		youhuilist = (ListView)findViewById(R.id.youhuilist);
		shopacback = (ImageButton)findViewById(R.id.shopacback);
		
		// All four lists share one row layout and the same four keys; updateActivityList fills its
		// maps with these keys, and ITEMNO is kept in each map but bound to no view.
		youhuilistAdapter = new SimpleAdapter(this, youhuiDataList, R.layout.miaosha_item, new String[]{"ItemTitle","ItemTxt","ItemDate","ItemNum"}, new int[]{R.id.miaoshaitemtitle, R.id.miaoshaiteminfo,R.id.miaohsadate, R.id.miaoshaNum});
		youhuilist.setAdapter(youhuilistAdapter);
		
		tuangoulistAdapter = new SimpleAdapter(this, tuangouDataList, R.layout.miaosha_item, new String[]{"ItemTitle","ItemTxt","ItemDate","ItemNum"}, new int[]{R.id.miaoshaitemtitle, R.id.miaoshaiteminfo,R.id.miaohsadate, R.id.miaoshaNum});
		tuangoulist.setAdapter(tuangoulistAdapter);
		
		miaoshalistAdapter = new SimpleAdapter(this, miaoshaiDataList, R.layout.miaosha_item, new String[]{"ItemTitle","ItemTxt","ItemDate","ItemNum"}, new int[]{R.id.miaoshaitemtitle, R.id.miaoshaiteminfo,R.id.miaohsadate, R.id.miaoshaNum});
		miaoshalist.setAdapter(miaoshalistAdapter);	
		
		zazhilistAdapter = new SimpleAdapter(this, zazhiDataList, R.layout.miaosha_item, new String[]{"ItemTitle","ItemTxt","ItemDate","ItemNum"}, new int[]{R.id.miaoshaitemtitle, R.id.miaoshaiteminfo,R.id.miaohsadate, R.id.miaoshaNum});
		zazhilist.setAdapter(zazhilistAdapter);
		
		// The first page is asked for directly because the tab listener is not bound yet;
		// current_tab is still 0, so the reply is tagged for the miaosha list.
		getActivityData(miaoshaPage ,miaosha);
		
		bindEvent();
		
		mTabHost.setCurrentTab(current_tab);
	}
	
	private void bindEvent() {
		shopacback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		/** miaosha list item click event**/
		miaoshalist.setOnItemClickListener(onItemClickListener);
		
		/** tuangou list item click event**/
		tuangoulist.setOnItemClickListener(onItemClickListener);
		
		/** zazhi list item click event**/
		zazhilist.setOnItemClickListener(onItemClickListener);
		
		youhuilist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}
		});
		
		// Tab ids tab1 to tab4 map to indexes 0 to 3. current_tab is set before getActivityData,
		// which tags the request with it. A tab loads only while its list is empty, so returning
		// to a filled tab sends nothing. An unknown id leaves current_tab unchanged.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				LogUtils.d(ShopActivity.class, "changed tab:" + tabId);
				if("tab1".equals(tabId)){
					current_tab = MIAOSHA_TAB;
					if(miaoshaiDataList.size() == 0){
						getActivityData(miaoshaPage ,miaosha);
					}
				} else if("tab2".equals(tabId)){
					current_tab = TUANGOU_TAB;
					if(tuangouDataList.size() == 0){
						getActivityData(tuangouPage ,tuangou);
					}
				} else if("tab3".equals(tabId)){
					current_tab = ZAZHI_TAB;
					if(zazhiDataList.size() == 0){
						getActivityData(zazhiPage,zazhi);
					}
				} else if("tab4".equals(tabId)){
					current_tab = YOUHUI_TAB;
					if(youhuiDataList.size() == 0){
						getActivityData(youhuiPage,youhui);
					}
				}
				
				LogUtils.d(ShopActivity.class, "current tab index : " + current_tab);
			}
		});
		
		// One loadData flag serves all four lists. onScroll sets it when the last visible row
		// reaches the end, e.g. first 5 + visible 5 >= total 10; an empty list gives 0 + 0 >= 0
		// and sets it too. When scrolling then stops (idle), the list asks for its current page
		// counter.
		miaoshalist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The reply is tagged with current_tab rather than with this list, so it lands in
				// the scrolled list because that list is the one on screen.
				if(loadData && scrollState == OnScrollListener.SCROLL_STATE_IDLE && miaoshaPage >= 1){
					getActivityData(miaoshaPage, miaosha);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
		
		tuangoulist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(loadData && scrollState == OnScrollListener.SCROLL_STATE_IDLE && tuangouPage >= 1){
					getActivityData(tuangouPage, tuangou);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
		
		zazhilist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(loadData && scrollState == OnScrollListener.SCROLL_STATE_IDLE && zazhiPage >= 1){
					getActivityData(zazhiPage, zazhi);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
		
		youhuilist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(loadData && scrollState == OnScrollListener.SCROLL_STATE_IDLE && youhuiPage >= 1){
					getActivityData(youhuiPage, youhui);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
	}
	
	/**
	 * Adds the four tabs in index order, so MIAOSHA_TAB through YOUHUI_TAB match their positions;
	 * each call passes a label, a number and the content view id.
	 */
	private void initTabHost(){
		mTabHost = getTabHost();
		TabsUtil.addTab(mTabHost, "秒杀", 1, R.id.tabtest1);
		TabsUtil.addTab(mTabHost, "团购", 2, R.id.tabtest2);
		TabsUtil.addTab(mTabHost, "杂志", 3, R.id.tabtest3);
		TabsUtil.addTab(mTabHost, "优惠", 4, R.id.tabtest4);
	}
	
	/**
	 * event listener
	 * 
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long arg3) {
	
		}
	};
	
	/**
	 * handler
	 * 
	 */
	private Handler handler = new Handler(){
		// Each reply carries its own parser and the tab that made the request, and goes to that
		// tab's list even after a tab switch during the load.
		// The page counter advances only when checkData accepts the reply; otherwise the same page
		// is asked for again next time.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GET_SHOP_ACTIVITY:
				// The dialog is closed before the reply is checked, so it goes away even when
				// checkData rejects the reply.
				closeProgressDialog();
				// The field keeps only the latest reply's parser; each case reads it at once.
				xmlhandler = (ShopActivityHandler) msg.obj;
				// arg1 is the tab captured when the request was sent, not the tab shown now.
				switch(msg.arg1){
				case MIAOSHA_TAB:
					if(xmlhandler.checkData(ShopActivity.this)){
						updateActivityList(msg.arg1, xmlhandler.getShopActivityBeanList());
						miaoshaPage = xmlhandler.getNextRequestPage(miaoshaPage);
						LogUtils.d(getClass(), "currentPage:" + miaoshaPage);
					}
					break;
				case TUANGOU_TAB:
					if(xmlhandler.checkData(ShopActivity.this)){
						updateActivityList(msg.arg1, xmlhandler.getShopActivityBeanList());
						tuangouPage = xmlhandler.getNextRequestPage(tuangouPage);
						LogUtils.d(getClass(), "currentPage:" + tuangouPage);
					}
					break;
				case ZAZHI_TAB:
					if(xmlhandler.checkData(ShopActivity.this)){
						updateActivityList(msg.arg1, xmlhandler.getShopActivityBeanList());
						zazhiPage = xmlhandler.getNextRequestPage(zazhiPage);
						LogUtils.d(getClass(), "currentPage:" + zazhiPage);
					}
					break;
				case YOUHUI_TAB:
					if(xmlhandler.checkData(ShopActivity.this)){
						updateActivityList(msg.arg1, xmlhandler.getShopActivityBeanList());
						youhuiPage = xmlhandler.getNextRequestPage(youhuiPage);
						LogUtils.d(getClass(), "currentPage:" + youhuiPage);
					}
					break;
				}
				break;
			}
		}
	};
	
	private void updateActivityList(int tab, List<ShopActivityBean> shopActivityBeans){
		// The new list is only a placeholder: each case swaps in the tab's own list so its adapter
		// sees the added rows, and the default returns before anything is touched.
		List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
		SimpleAdapter adapter;
		switch(tab){
		case MIAOSHA_TAB:
			dataList = this.miaoshaiDataList;
			adapter = this.miaoshalistAdapter;
			break;
		case TUANGOU_TAB:
			dataList = this.tuangouDataList;
			adapter = this.tuangoulistAdapter;
			break;
		case ZAZHI_TAB:
			dataList = this.zazhiDataList;
			adapter = this.zazhilistAdapter;
			break;
		case YOUHUI_TAB:
			dataList = this.youhuiDataList;
			adapter = this.youhuilistAdapter;
			break;
		default:
			return;
		}
		
		// Rows are appended after those already there, so pages build up in reply order; an empty
		// bean list adds nothing but still notifies the adapter.
		for(int i = 0 ; i < shopActivityBeans.size(); i++){
			ShopActivityBean shopActivityBean = shopActivityBeans.get(i);
			Map<String, String> map = new HashMap<String, String>();
			if (Constants.TEST) {
				map.put("ItemTitle", "测试店铺");
			} else {
				map.put("ItemTitle", mercnm);
			}
			map.put("ITEMNO", shopActivityBean.getItemno());
			map.put("ItemTxt", shopActivityBean.getSubject());

			// The due date arrives as yyyyMMdd and is shown as yyyy/MM/dd.
			map.put("ItemDate", FeidanUtils.transferDateFromString(
					shopActivityBean.getDuedate(), "yyyyMMdd", "yyyy/MM/dd"));

			// E.g. a fans count of 12 is shown as 已有12人参与.
			map.put("ItemNum", "已有" + shopActivityBean.getFansnum() + "人参与");
			
			dataList.add(map);
			
		}
		// Needed because rows were added straight to the list the adapter holds, and the list view
		// redraws only after this call.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * get shop activity data via web service
	 * @param page requested page
	 * @param type activity category
	 */
	public void getActivityData(final int page, final String type){
		// Without a network nothing is sent, no dialog is shown and the page counter stays as it
		// was.
		if (Tools.checkNetWorkAndAlert(ShopActivity.this)) {
			
			updateProgressDialog(null, "加载数据中......");
			// Each call runs on its own worker thread, so two quick calls can run at the same time
			// and finish in either order. The request belongs to the tab shown now.
			final int tab = current_tab;
			Tools.singleThreadRun(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();

					// The header carries a fixed transaction code plus the session and the user's
					// mobile number from AppGlobalData; getCurrentUser is not null-checked.
					head.put("TXNCD", "202210");
					head.put("SESSIONID", appGlobalData.getSessionId());
					head.put("MBLNO", appGlobalData.getCurrentUser().getMobnum());
					body.put("MERCNO", mercno);
					body.put("ACTTYP", type);
					// The page goes out as a decimal string, e.g. page 3 is sent as 3.
					body.put("PAGNO", page + "");
					// A new parser per request goes with its reply, so each reply is read from
					// its own request's parser.
					ShopActivityHandler parser = new ShopActivityHandler();
					Tools.requestToParse(head, body, parser);				
					// Posted only after requestToParse returns, so the main thread reads the
					// parser after this worker has finished filling it.
					handler.sendMessage(handler.obtainMessage(GET_SHOP_ACTIVITY, tab, 0, parser));
				}
			});
		}
	}
	
	/**
	 * show progressDialog
	 * 
	 * @param title
	 *            title
	 * @param msg
	 *            msg
	 */
	private void updateProgressDialog(String title, String msg) {
		// No dialog is shown once the activity is finishing, so nothing is put over a closing
		// screen. A dialog still open from an earlier call is cancelled first, so only one is
		// tracked at a time.
		if (!isFinishing()) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = ProgressDialog.show(this, title, msg);
		}
	}

	/**
	 * close progressDialog
	 */
	private void closeProgressDialog() {
		// The field is not cleared, so a later call cancels the same dialog again.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
}
