/*
 * Lists the bills of one type page by page; that type, taken from the launching intent's "type"
 * extra, is sent as BILLTYP in every request. Stopping a scroll at the last row fetches the next
 * page. Each background request fills xmlHandler and then messages handler. handler moves
 * currentPage on and adds the rows through updatelist. Tapping a row opens a detail screen chosen
 * by the row's type code and passes it the bill's name and id.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.xml.BillBean;
import com.solroto.feidan.xml.BillHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 显示账单列表
 * 
 * 
 */
public class BillHistoryList extends BaseNavigationActivity {

	private SimpleAdapter saImageItems;
	// 账单列表
	private ArrayList<HashMap<String, Object>> billinglist = new ArrayList<HashMap<String, Object>>();
	// 账单listview
	private ListView ebillinglist;

	private AppGlobalData appGlobalData = null;

	// 返回按钮
	private Button back;
	// 根据url访问，接收返回的xml信息
	private BillHandler xmlHandler;
	/**
	 * Bill type from the intent's "type" extra; stays null when no extras were passed.
	 */
	private String typcod;

	// 列表页码
	private int currentPage = 1;

	// 标识是否继续加载数据
	private boolean loadData = false;

	/**
	 * Every BillBean received so far, in arrival order.
	 */
	private List<BillBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinkedList<BillBean>();
		setContentView(R.layout.bill_history_list);
		ebillinglist = (ListView) this.findViewById(R.id.billinglist);
		back = (Button) findViewById(R.id.back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typcod = bundle.getString("type");
		}

		this.initToolBar(BILL);

		// Only billname and img are shown; provider, billID and type are kept in each row map for
		// the click handler.
		saImageItems = new SimpleAdapter(this,
				this.billinglist,
				R.layout.ebilling_item,
				new String[] {  "billname", "img"}, new int[] {
						R.id.billName, R.id.billLogo});
		ebillinglist.setAdapter(saImageItems);
		appGlobalData = (AppGlobalData) getApplication();
		bindEvent();
		this.getNetBillListData();
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		
		ebillinglist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadData
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (currentPage >= 1) {
						getNetBillListData();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 4 plus 6 visible is 10, so with 10 rows loadData becomes
				// true and the next idle state fetches.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
		
		ebillinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = (Map<String, String>) parent
						.getItemAtPosition(position);
				if (map != null) {
					// 与电子账单列表一样，按账单类型打开明细
					Bundle bundle = new Bundle();
					// The extra keys "name" and "id" are the ones BillDetail_1.initExt reads.
					bundle.putString("name", map.get("billname"));
					bundle.putString("id", map.get("billID"));
					String type = map.get("type");
					// Only type codes "00", "10", "11" and "40" open a screen; tapping a row with
					// any other code does nothing.
					if ("00".equals(type)) {
						startOtherActivity(BillDetail_1.class, bundle, false);
					} else if ("10".equals(type)) {
						startOtherActivity(GasBill.class, bundle, false);
					} else if ("11".equals(type)) {
						startOtherActivity(ElectricityBill.class, bundle, false);
					} else if ("40".equals(type)) {
						startOtherActivity(WordsFeeBill.class, bundle, false);
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BillHistoryList.this.finish();
			}
		});
	}

	/**
	 * 获取ebilling账单列表数据
	 */
	private void getNetBillListData() {
		// The result of the check is not used here; the progress dialog and the request follow in
		// either case.
		Tools.checkNetWorkAndAlert(this);
		this.startWaitingProgressDialog();		
		// 启动新的线程，获取账单列表信息
		Tools.singleThreadRun(new Runnable() {
			public void run() {
				// 构造访问xml的head和body
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				// Fixed transaction code; the body carries the page number and the bill type from
				// the intent.
				head.put("TXNCD", "202310");
				head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
				head.put("SESSIONID", appGlobalData.getSessionId());
				body.put("PAGNO", currentPage + "");
				body.put("BILLTYP", typcod);
				// A new parser for each request, kept in the field so handleMessage reads the
				// latest result.
				xmlHandler = new BillHandler();
				// 根据url获取xml
				Tools.requestToParse(head, body, xmlHandler);
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭进度条
			BillHistoryList.this.closeCurrentProgressDialog();
			// 根据返回的list，更新listview信息
			currentPage = xmlHandler.getNextRequestPage(currentPage);
			updatelist(xmlHandler.getBillBeanList());
		}
	};

	private void updatelist(List<BillBean> beanlist) {

		// An empty page shows an alert and adds no rows, so the list keeps its earlier pages.
		if (beanlist.size() == 0) {
			DialogUtils.showAlertMsg(this, "返回数据为空");
		} else {
			list.addAll(beanlist);
			for (BillBean bean : beanlist) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("billname", bean.getBill_nm());
				map.put("provider", bean.getBillProvider());
				map.put("img", bean.getLogo());
				map.put("billID", bean.getBill_id());
				map.put("type", bean.getBill_type());
				this.billinglist.add(map);
			}
			saImageItems.notifyDataSetChanged();
		}
	}

}
