/*
 * Shows shop activities in two tabs, one for those ending soon and one for those ending much
 * later. onCreate builds the tabs, the range spinner and the two list adapters, wires the
 * listeners, then requests page 1. Each request runs on a worker thread, which parses the reply
 * into a new xmlHandler and posts an empty message. The main-thread handler then advances
 * currentPage and splits the parsed beans by due date into the two row lists. Stopping a scroll at
 * the bottom of either list requests the next page, and the rows are appended.
 */
package com.solroto.feidan;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.TabsUtil;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopActivityHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Favorite extends TabActivity {

	// 快要结束用0代表，很久才结束用1代表
	private static final int SOON_TO_END = 0;
	private static final int LONG_TO_END = 1;
	private TabHost mTabHost;
	// 选择器
	private Spinner citySelect;
	//全局变量
	private AppGlobalData appGlobalData;
	private ImageButton favbackbtn;
    //快要结束，listadapter    
	private SimpleAdapter sonnAdapter;
	private SimpleAdapter longAdapter;
	/**
	 * Starts at 1 and is sent as PAGNO. After each reply that passes checkData, it becomes
	 * whatever getNextRequestPage returns.
	 */
	private int currentPage;// 目前处理的页码
	private ListView soonlist;
	private ListView longlist;
	/**
	 * Backs sonnAdapter. Rows are only ever appended, so each loaded page extends the list rather
	 * than replacing it.
	 */
	private ArrayList<HashMap<String, String>> soonitemlist=new ArrayList<HashMap<String, String>>();
    // 快要结束的到期集合
	private  List<ShopActivityBean> soonToEndBeanList;
    private ArrayList<HashMap<String, String>> longitemlist=new ArrayList<HashMap<String, String>>();
    // 很久才结束的到期集合
 	private  List<ShopActivityBean> longToEndBeanList;
 	
   /**
    * Created on the first request and then reused for every later one.
    */
   private ProgressDialog progressDialog;
   /**
    * Replaced on the worker thread for each request and read by the handler once the message
    * arrives, so the handler always sees the latest parse.
    */
   private ShopActivityHandler xmlHandler;
   
   // 标记当前显示的tab是第一个&第二个
   private int currentShowTab;
   // 用于判断是否到达listview页的结尾
	private boolean loadData = false;

  
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.favorite);
	mTabHost=this.getTabHost();
	TabsUtil.addTab(mTabHost,"快要结束的活动", 1, R.id.tabtest1);
	TabsUtil.addTab(mTabHost,"很久才结束的活动", 2, R.id.tabtest2);
	soonlist=(ListView)findViewById(R.id.soonlist);
	longlist=(ListView)findViewById(R.id.longlist);
   favbackbtn=(ImageButton)findViewById(R.id.favoriteback);
	citySelect=(Spinner)findViewById(R.id.citySelect);
	//以下是显示选择列表的
	//app绑定数据
	ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,
			R.layout.spinner_text, FeidanUtils.getStringArray(this,R.array.range_labels)); 
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	citySelect.setAdapter(adapter);
	// Preselects the last entry of range_labels.
	citySelect.setSelection(citySelect.getCount()-1);
	// 初始化appGlobalData
	appGlobalData=(AppGlobalData)getApplication();
	// 初始化快要到期的集合
	soonToEndBeanList = new ArrayList<ShopActivityBean>();
	// 初始化很久才到期的集合
	longToEndBeanList = new ArrayList<ShopActivityBean>();
	
	currentShowTab=SOON_TO_END;
	currentPage=1;
	mTabHost.setCurrentTab(0);
	// The keys must match the ones updatelist puts in each row map. ITEMNO is stored in the row
	// but never displayed, and the click listener reads it.
	sonnAdapter=new SimpleAdapter(this,soonitemlist,R.layout.miaosha_item,new String[]{"ItemTitle","ItemTxt","DUEDATE","FANSNUM"},new int[]{R.id.miaoshaitemtitle,R.id.miaoshaiteminfo,R.id.miaohsadate,R.id.miaoshaNum});;
	longAdapter=new SimpleAdapter(this,longitemlist,R.layout.miaosha_item,new String[]{"ItemTitle","ItemTxt","DUEDATE","FANSNUM"},new int[]{R.id.miaoshaitemtitle,R.id.miaoshaiteminfo,R.id.miaohsadate,R.id.miaoshaNum});
	soonlist.setAdapter(sonnAdapter);
	longlist.setAdapter(longAdapter);
	// 绑定事件
	bindEvent();	
	// 第一次加载数据
	getShopActivityList();
}
//绑定各种事件的
private void bindEvent() {
	citySelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// 暂不做处理
		}
	});
favbackbtn.setOnClickListener(new View.OnClickListener(){
	public void onClick(View v) {
		Intent i =new Intent();
		i.setClass(Favorite.this, Coupon.class);
		startActivity(i);
		Favorite.this.finish();
	}
});
//点击某一item的事件
soonlist.setOnItemClickListener(onItemClickListener);
longlist.setOnItemClickListener(onItemClickListener);

soonlist.setOnScrollListener(onScrollListener);
longlist.setOnScrollListener(onScrollListener);

mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
	public void onTabChanged(String tabId) {
	}
	
});
}

// 请求活动列表数据
private void getShopActivityList(){
	// 1.检查网络
	if(Tools.checkNetWorkAndAlert(this)){
		// 2.给出一个进度提示
		updateProgressDialog(null, "加载数据中...");
		// The network call and parse stay off the UI thread. The message to handler brings the
		// results back to the main thread before any views are touched.
		Tools.singleThreadRun(new Runnable(){
			public void run() {
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				// 3.设置头部
				head.put("TXNCD", "202250");
				head.put("PAGNO", currentPage + "");
				// 4.解析XML文档
				xmlHandler = new ShopActivityHandler();
				// Uses the same transaction code as TXNCD and fills xmlHandler with the parsed
				// reply.
				Tools.requestToParse("202250",
						Tools.createData(head, body, appGlobalData.getCurrentUser()),
						xmlHandler);
				// 5.通知UI主线程
				handler.sendEmptyMessage(0);
			}
		});
	}
}
// 更新listview
private void updatelist(int currentTab, List<ShopActivityBean> beanList) {
	// A null list leaves both row lists and adapters untouched.
	if(beanList != null){
		int size = beanList.size();
		Date nowDate = new Date();
		// Passed to checkTwoDate so it can read due dates in the same yyyyMMdd form the display
		// conversion expects.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		LogUtils.d(this.getClass(),"beanList size:"+size);
		for(int i=0; i<size; i++){
			// 主题为空的跳过
			if(StringUtils.isBlank(beanList.get(i).getSubject())){
				LogUtils.d(this.getClass(),"Subject in  empty ignore");
				continue;
			}
			HashMap<String,String> hm=new HashMap<String,String>();
			hm.put("ITEMNO",beanList.get(i).getItemno());
			// Reformats the due date from yyyyMMdd to yyyy/MM/dd for display.
			hm.put("DUEDATE",FeidanUtils.transferDateFromString(beanList.get(i).getDuedate(), "yyyyMMdd", "yyyy/MM/dd"));
			hm.put("FANSNUM","已有"+StringUtils.convertNullToEmpty(beanList.get(i).getFansnum())+"人参与");
			hm.put("ItemTitle","星河购物广场");
			hm.put("ItemTxt",beanList.get(i).getSubject());
			// 判断是快要结束的还是很久才结束的
			if(FeidanUtils.checkTwoDate(nowDate, beanList.get(i).getDuedate(), format, 3)){
				// 加到很久才结束集合中
				longitemlist.add(hm);
			}else{
				// 加到很快才结束集合中
				soonitemlist.add(hm);				
			}
		}
		// Both adapters are notified because a single page can add rows to either list.
		sonnAdapter.notifyDataSetChanged();
		longAdapter.notifyDataSetChanged();
	}
}

//监听滚动条事件
private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当加载数据状态为true，且停止滚动的时候，表明是加载数据操作
		if (loadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& currentPage >= 1) {
			getShopActivityList();
			LogUtils.d(this.getClass(),"getShopActivityList() method run,"
					+"currentPage:" + currentPage);
		} 
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当当前页处于正在滚动的ListView结尾时，加载数据
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadData = true;
		} else {
			loadData = false;
		}
	}
};

//监视是否点击的是Listview
private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is one of the row maps built in updatelist, so ITEMNO holds the bean's item
		// number.
		HashMap<String, Object> shopActivityBean = (HashMap<String, Object>) parent
				.getItemAtPosition(position);
		if (shopActivityBean == null) {
			LogUtils.d(this.getClass(),"shopActivityBean is null.");
		} else {
			LogUtils.d(this.getClass(),"shopActivityBean id:"
					+ shopActivityBean.get("ITEMNO"));
		}
	}
};

// 显示请求数据提示框
private void updateProgressDialog(String title, String msg) {
	// Skips showing a dialog while the activity is finishing.
	if (!this.isFinishing()) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this,
					title, msg);
		} else {
			// The existing dialog is cancelled and shown again with the new title and message
			// instead of creating another one.
			progressDialog.cancel();
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}
}

// 关闭进度提示框
private void closeProgressDialog() {
	if (progressDialog != null) {
		progressDialog.cancel();
	}
}
//处理主UI线程
private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 关闭加载提示
		closeProgressDialog();
		// If checkData fails, the page number and lists stay unchanged and loadData is not
		// cleared, so the next idle stop at the bottom requests the same page again.
		if (xmlHandler.checkData(Favorite.this)) {
			// The page advances before the rows are added, so the next scroll-triggered request
			// asks for the following page.
			currentPage = xmlHandler.getNextRequestPage(currentPage);
			LogUtils.d(this.getClass(),"currentPage:" + currentPage);
			// 更新数据列表
			updatelist(currentShowTab,
					xmlHandler.getShopActivityBeanList());
			// 已经加载了一页的数据，标记为false，等待用户滚到底部再标记为true
			loadData = false;
		}
	}
};
}
