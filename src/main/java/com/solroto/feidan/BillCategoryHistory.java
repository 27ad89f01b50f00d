/*
 * Shows a paged list of bill categories from the server, adding each new page to the bottom of the
 * list. onCreate binds the adapter to dataList, shows the empty placeholder and starts the first
 * fetch. getNetBillHistoryList runs the request on a background runnable, which fills xmlHandler
 * and then messages handler. handler runs on the UI thread: it moves currentPage on and hands the
 * parsed categories to updateBillHistoryList. A stopped scroll at the last row fetches again, and
 * tapping a row opens BillHistoryList for that row's category type.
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

import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.xml.BillCategoryBean;
import com.solroto.feidan.xml.BillHistoryCategoryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 显示账单历史分类列表信息
 *
 */
public class BillCategoryHistory extends BaseNavigationActivity {

	// 返回按钮
	private Button back;

	// 账单历史对象列表
	private ListView billHistoryList;
	// 构建list adapter
	private SimpleAdapter adapter;

	// 构建数据列表对象
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	// 根据url访问，接收返回的xml信息
	private BillHistoryCategoryHandler xmlHandler;

	// 空视图 pre foot view
	private View emptyView;

	// 列表页码
	private int currentPage = 1;

	// 标识是否继续加载数据
	private boolean loadData = false;

	/**
	 * Every BillCategoryBean received so far, in arrival order; this class only appends to it.
	 */
	List<BillCategoryBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billhistory);
		this.initToolBar(BILL);
		list = new LinkedList<BillCategoryBean>();
		back = (Button) this.findViewById(R.id.back);
		billHistoryList = (ListView) this.findViewById(R.id.billHistoryList);
		// Placeholder footer, shown from the start and hidden once at least one row exists.
		this.emptyView = ListViewUtil.preFootView(this, "账单历史为空");
		// The keys tpName, num and img must match the map keys written in updateBillHistoryList;
		// the extra "type" key is not bound to a view but is read on item click.
		adapter = new SimpleAdapter(this, this.dataList,
				R.layout.billcategory, new String[] { "tpName",
						"num", "img" }, new int[] {
						R.id.billCategoryName, R.id.billCategorySize,
						R.id.billCategoryImage });
		billHistoryList.setAdapter(adapter);
		this.bindEvent();
		// Shown before the first response arrives, so the empty message is visible while loading.
		ListViewUtil.showFootView(this.emptyView);
		this.getNetBillHistoryList();
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BillCategoryHistory.this.finish();
			}
		});
		billHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches only when the last row was visible (loadData) and scrolling has settled,
				// so the request fires when the list comes to rest, not on every scroll frame.
				if (loadData
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Paging continues only while currentPage, as set from getNextRequestPage,
					// stays at 1 or more.
					if (currentPage >= 1) {
						getNetBillHistoryList();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 3 plus 5 visible is 8, so with 8 rows in total loadData
				// becomes true, and with 9 rows it becomes false.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
		billHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row object is the HashMap that updateBillHistoryList added for this
				// position.
				Map<String, String> map = (Map<String, String>) parent
						.getItemAtPosition(position);
				if (map != null) {
					String type = map.get("type");
					Bundle bundle = new Bundle();
					bundle.putString("type", type);
					BillCategoryHistory.this.startOtherActivity(
							BillHistoryList.class, bundle, false);
					LogUtils.d(this.getClass(), "start BillHistoryList,TYPCOD: "
							+ map.get("TYPCOD"));
				}
			}
		});
	}

	/**
	 * 获取账单列表信息
	 */
	private void getNetBillHistoryList() {
		// When the network check fails, no dialog is opened and no request is sent.
		if (Tools.checkNetWorkAndAlert(this)) {
			this.startWaitingProgressDialog();
			// 启动新的线程，获取账单历史列表信息
			Tools.singleThreadRun(new Runnable() {
				public void run() {
					// 构造访问xml的head和body
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("MBLNO", BillCategoryHistory.this
							.getAppGlobalData().getCurrentUser().getMobnum());
					// Fixed transaction code in the head, together with the user's mobile number
					// and session id; the page number goes in the body.
					head.put("TXNCD", "202300");
					head.put("SESSIONID", BillCategoryHistory.this
							.getAppGlobalData().getSessionId());
					// The page number is sent as text, e.g. page 1 becomes "1".
					body.put("PAGNO", currentPage + "");
					// A new parser for each request, kept in the field so handleMessage reads the
					// result of the latest request.
					xmlHandler = new BillHistoryCategoryHandler();
					// 根据url获取xml
					Tools.requestToParse(head, body, xmlHandler);
					// Sent only after requestToParse returns, so the UI side reads a handler that
					// already holds the parsed result.
					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭进度条
			BillCategoryHistory.this.closeCurrentProgressDialog();
			// The next page is taken from the parser before the rows are added, so the next
			// scroll-triggered fetch asks for it.
			currentPage = xmlHandler.getNextRequestPage(currentPage);
			// 根据返回的list，更新listview信息
			updateBillHistoryList(xmlHandler.getBillCategoryList());
		}
	};

	/**
	 * 根据list，更新账单历史列表信息
	 *
	 * @param categoryList
	 */
	private void updateBillHistoryList(List<BillCategoryBean> categoryList) {
		// When FeidanUtils.checkListIsEmpty reports the list as empty, neither list nor dataList
		// changes.
		if (!FeidanUtils.checkListIsEmpty(categoryList, this)) {
			list.addAll(categoryList);
			for (BillCategoryBean bean : categoryList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tpName", bean.getBillTpNm());
				map.put("num", bean.getNum());
				map.put("img", bean.getImage());
				map.put("type", bean.getBilltype());
				this.dataList.add(map);
			}
			adapter.notifyDataSetChanged();
			// The placeholder's visibility follows whether any rows exist after the append.
			if (dataList.size() == 0) {
				ListViewUtil.showFootView(emptyView);
			} else {
				ListViewUtil.hidFootView(emptyView);
			}
		}
	}

}
