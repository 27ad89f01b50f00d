/*
 * Lists the user's electronic bills page by page and opens a detail screen for the tapped bill.
 * Each page is fetched on a worker thread with request 202310 and the current page number, then
 * parsed into a fresh BillHandler. A main-thread handler then advances currentPage, shows the
 * server's bill count and total, and appends the rows to billinglist, which backs the adapter. A
 * scroll listener requests the next page once the list end is visible and scrolling stops.
 * Offline-login users who have not passed the bill login are sent to BillLogin first.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.BillBean;
import com.solroto.feidan.xml.BillHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ElectronicBilling extends BaseNavigationActivity {
	private ListView ebillinglist;
	private Button billHistory;
	private AppGlobalData appGlobalData;
	private TextView billNum;
	private TextView totalMount;
	private SimpleAdapter saImageItems ;
	private ArrayList<HashMap<String, Object>> billinglist = new ArrayList<HashMap<String, Object>>();
	private BillHandler xmlHandler;
	private int currentPage = 1;
	private boolean loadData = false;
	private View footView;
	private List<BillBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登录
		if(getAppGlobalData().getStatus() == AppGlobalData.OFFLINE_LOGIN && !getAppGlobalData().isBillLogin()){
			Bundle bundle = new Bundle();
			// 未设置账单密码时先设置（0），否则登陆（1）
			bundle.putInt("type", getAppGlobalData().getCurrentUser().getBillPwd() == null ? 0 : 1);
			startOtherActivity(BillLogin.class, bundle, 1);
			finish();
			return;
		}
		
		setContentView(R.layout.electronicbilling);
		
		ebillinglist=(ListView)findViewById(R.id.billinglist);		
		billHistory= (Button)findViewById(R.id.billHistory);		
		appGlobalData = (AppGlobalData)getApplication();
		initToolBar(BILL);
		
		billNum = (TextView) findViewById(R.id.bill_num);
		
		totalMount = (TextView) findViewById(R.id.totalmount);
		
		// addFooterView is called before setAdapter, which ListView required for footers before
		// Android 4.4.
		footView = ListViewUtil.preFootView(this, "暂时没有数据");
		ListViewUtil.showFootView(footView);
		ebillinglist.addFooterView(footView);
		getNetBillListData();
		
		// The adapter reads billinglist directly, so updatelist only appends to it and calls
		// notifyDataSetChanged.
		saImageItems = new SimpleAdapter(this, billinglist,R.layout.ebilling_item, new String[] { "ItemTitle","BillLogo","paydate","paymount" }, new int[] {R.id.billName,R.id.billLogo,R.id.paydate,R.id.paymount});											
		ebillinglist.setAdapter(saImageItems);		
	
		bindEvent();
	}
	/**
	 * 绑定事件监听器
	 */	
	private void bindEvent() {
		
		ebillinglist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// With no rows, the only clickable item is the footer.
				if(0 == saImageItems.getCount()){
					return;
				}
				// A footer added with addFooterView(View) has null data, so a click on it after
				// rows exist yields null and is skipped.
				Map<String, String> billListItem = (Map<String, String>) parent.getItemAtPosition(position);
				if(billListItem != null){
					String type = billListItem.get("type");
					// type is the bill type code copied from BillBean; 00, 10, 11 and 40 each open
					// their own detail screen.
					if ("00".equals (type)) {
						intoBill(billListItem, BillDetail_1.class);
					}else if("10".equals(type)){
						intoBill(billListItem, GasBill.class);	
					}else if("11".equals(type)){
						intoBill(billListItem, ElectricityBill.class);	
					}else if("12".equals(type)){
						
					}
					else if ("20".equals(type)) {
						
					} else if ("30".equals(type)) {
						
					} else if ("40".equals(type)) {
						intoBill(billListItem, WordsFeeBill.class);
						
					} 
				}
			}
			
		});
		
		ebillinglist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				LogUtils.d(getClass(), "getNetBillListData() method run,currentPage:" + currentPage);
				// A page is fetched only when the end of the list was visible at the last onScroll
				// and scrolling has come to rest.
				if(loadData && scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& currentPage >= 1){
					getNetBillListData();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, 6 visible and 16 total items gives 16 >= 16, so the
				// end is reached and loadData turns true.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
				
			}
			
		});
		
		billHistory.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startOtherActivity(BillCategoryHistory.class, false);				
			}
		});
	}
	private void getNetBillListData() {
		Tools.checkNetWorkAndAlert(this);
		startWaitingProgressDialog();
		Tools.singleThreadRun(new Runnable() {	
			public void run() {
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				head.put("TXNCD", "202310");
				head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
				head.put("SESSIONID", appGlobalData.getSessionId());
				body.put("PAGNO", currentPage+"");
				// A fresh BillHandler per request keeps one page's parsed results from mixing with
				// the previous page's.
				xmlHandler = new BillHandler();
				Tools.requestToParse(head, body, xmlHandler);
				handler.sendEmptyMessage(0);
			}
		});
	}
	//解析完XML数据进行更新显示
	private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	closeCurrentProgressDialog();
        	// currentPage is advanced only here, from the parsed response, so the next
        	// scroll-triggered request asks for whatever page the handler reports.
        	currentPage = xmlHandler.getNextRequestPage(currentPage);
        	// 账单数和总金额取自服务端
        	billNum.setText(xmlHandler.getTotrecnum() + "");
        	totalMount.setText(xmlHandler.getTotalMount());
        	updatelist(xmlHandler.getBillBeanList());
        }
    }; 
	 private void updatelist(List<BillBean> billBeanList) {
			
			if (FeidanUtils.checkListIsEmpty(billBeanList, ElectronicBilling.this)) {
				return;
			}
			if(billBeanList.size() > 0){
				footView.setVisibility(View.GONE);
				// Rows are appended, so billinglist grows with each page while list holds only the
				// latest page.
				list = new LinkedList<BillBean>();
				list.addAll(billBeanList);
				for (BillBean billBean : list) {
					HashMap<String, Object> map = new HashMap<String, Object>();  
	                map.put("ItemTitle", billBean.getBill_nm());  
	                map.put("BillLogo", billBean.getLogo());  
	                map.put("paydate", billBean.getPaydate());  
	                map.put("paymount", billBean.getPaymount());  
	                // billID and type are not displayed; the click listener and intoBill read them
	                // back from the row map.
	                map.put("billID", billBean.getBill_id());  
	                map.put("type", billBean.getBill_type());  
	               billinglist.add(map);
					
				}
				saImageItems.notifyDataSetChanged();
			}else{
				footView.setVisibility(View.VISIBLE);
			}
		
		}
	/**
	 * Passes the extras name and id, which ElectricityBill.initExt reads.
	 */
	private void intoBill(Map<String, String> map, Class<? extends Activity> cls) {
			Bundle bundle = new Bundle();
			bundle.putString("name", map.get("ItemTitle"));
			bundle.putString("id", map.get("billID"));
			startOtherActivity(cls, bundle, false);
		}
}
