/*
 * Offers merchant categories for the chosen city as a paged list, plus a name search over that
 * city's merchants that replaces the category list. currentShowContent selects the mode: 0 fills
 * ShopSearchAdapter through thread(), and 1 fills ShopListAdapter through searchShop(). The list
 * view is switched to the second adapter on the first search that is sent. Each request runs on a
 * background runner and hands its own parser to handler inside the message, where the rows, page
 * number and footer view are updated. The city button opens CitySelect, onActivityResult reloads
 * the current mode for the returned city, and tapping a row opens ShopList or ShopMain.
 */
package com.solroto.feidan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.adapter.ShopListAdapter;
import com.solroto.feidan.adapter.ShopSearchAdapter;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.ShopListHandler;
import com.solroto.feidan.xml.ShopListItemBean;
import com.solroto.feidan.xml.ShopSearchHandler;
import com.solroto.feidan.xml.ShopSearchItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商家搜索界面
 * 商铺分类搜索，搜索全部商铺
 * ClassName:ShopSearch
 */
public class ShopSearch extends BaseNavigationActivity {
	/*================                start : 静态变量  ==================*/

	private static final int THREAD_RESULT = 2;
	/**
	 * THREAD_RESULT and SEARCH_SHOP tag handler messages; CITY_SELECT is the request code matched
	 * in onActivityResult.
	 */
	private static final int SEARCH_SHOP = 3;
	private static final int CITY_SELECT = 1;
	/*================                end : 静态变量  ==================*/

	private ShopSearchHandler xmlhandler;
	/**
	 * These fields hold the parser of the latest reply in each mode; handler sets them from the
	 * message object.
	 */
	private ShopListHandler shopListHandler;
	private ListView listView;
	private Button changeCity;
	private TextView totalNum;
	private EditText searchText;
	private Button searchButton;
	/**
	 * Empty means no city is chosen, which the button shows as the nationwide label; the value is
	 * sent as CITYCD and passed on as PRO or CITY_NO.
	 */
	private String selectCityNo = "";
	/**
	 * 当前加载的页码
	 */
	private int currentPage = 1;
	/**
	 * 0.商户分类搜索--xmlhandler
	 * 1.商户搜索--shopListHandler
	 */
	private int currentShowContent = 0;
	/**
	 * Footer added once in onCreate and shown only after a page comes back with no rows.
	 */
	private View footView;
	/**
	 * 总共查询到的页数
	 */
	private int totlaPage;
	/**
	 * Set by onScroll when the last row is visible, and read by onScrollStateChanged.
	 */
	private boolean loadData = false;

	private ShopSearchAdapter adapter;
	/**
	 * Created in onCreate but attached to the list only when the first search is sent.
	 */
	private ShopListAdapter listAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopsearch);

		initToolBar(COUPON);

		totalNum = (TextView) this.findViewById(R.id.totla);
		changeCity = (Button) this.findViewById(R.id.changeCity);
		listView = (ListView) this.findViewById(R.id.listView);
		searchText = (EditText) this.findViewById(R.id.searchText);
		searchButton = (Button) this.findViewById(R.id.searchButton);
		// The footer is added before setAdapter, the order older ListView versions require.
		footView = ListViewUtil.preFootView(this);
		listView.addFooterView(footView);
		adapter = new ShopSearchAdapter(this, new ArrayList<ShopSearchItemBean>());
		listView.setAdapter(adapter);



		listAdapter = new ShopListAdapter(this, new ArrayList<ShopListItemBean>(), getAppGlobalData());



		// The stored city is used only when both its number and its name are non-blank; otherwise
		// the screen starts nationwide with an empty code.
		if ((!StringUtils.isBlank(getAppGlobalData().getCityNo()) && !StringUtils.isBlank(getAppGlobalData().getCity()))) {
			changeCity.setText(getAppGlobalData().getCity());
			selectCityNo = getAppGlobalData().getCityNo();
		} else {
			changeCity.setText("全国");
			selectCityNo = "";
		}


		// The first category page is requested before the listeners are bound.
		thread();
		bindEvent();
	}

	private void bindEvent() {
		changeCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CitySelect receives the current name and code under city and no, and answers
				// through onActivityResult.
				Bundle bundle = new Bundle();
				bundle.putString("city",
						ShopSearch.this.changeCity.getText().toString());
				bundle.putString("no", ShopSearch.this.selectCityNo);
				startOtherActivity(CitySelect.class, bundle, CITY_SELECT);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The mode decides which row type is under the tap: category rows open ShopList,
				// merchant rows open ShopMain.
				if (currentShowContent == 0) {

					ShopSearchItemBean bean = (ShopSearchItemBean) parent
							.getItemAtPosition(position);
					if (bean != null) {
						Bundle bundle = new Bundle();
						bundle.putString("MCLSNO", bean.getId());
						bundle.putString("MCLSNM", bean.getTitle());
						// An empty selectCityNo reaches ShopList as a blank PRO, which it treats
						// as nationwide when opening a merchant.
						bundle.putString("PRO", selectCityNo + "");
						bundle.putString("CITY_NAME", changeCity.getText().toString());
						startOtherActivity(ShopList.class, bundle, false);
						LogUtils.d(getClass(), "start ShopList,MCLSNO: " + bean.getId());
					}

				} else if (currentShowContent == 1) {

					ShopListItemBean bean = (ShopListItemBean) parent
							.getItemAtPosition(position);
					if (bean != null) {
						Bundle bundle = new Bundle();
						bundle.putString("MERCNO", bean.getId());
						bundle.putString("MERCNM", bean.getTitle());
						bundle.putString("TINTYP", bean.getTintyp());
						bundle.putString("VIPFLG", bean.getVipflg());
						bundle.putString("CITY_NO", selectCityNo);
						bundle.putString("CITY_NAME", changeCity.getText().toString());
						startOtherActivity(ShopMain.class, bundle, false);

					}

				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The end-of-list rule matches ShopList: once the list is at rest with the last
				// row visible, the next page of the current mode is requested.
				if (loadData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (currentPage >= 1) {
						if (currentShowContent == 0) {
							thread();
						} else {
							searchShop();
						}
						LogUtils.d(getClass(), "start loadData method,currentPage:" + currentPage);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Example: first visible item 0 plus 5 visible rows is at least 5 items in total,
				// so a short list that fits on screen already counts as at its end.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});

		// Both result sets are cleared before searching from page 1; the list switches to the
		// merchant adapter when the search is sent.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.clear();
				listAdapter.clear();
				currentPage = 1;
				searchShop();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply to the CITY_SELECT request is handled.
		if (resultCode == RESULT_OK && requestCode == CITY_SELECT) {
			LogUtils.d(getClass(), "onActivityResult:{requestCode=" + requestCode
			+ ",resultCode=" + resultCode + ",city="
			+ data.getExtras().getString("city") + ",id="
			+ data.getExtras().getString("id") + "}");
			changeCity.setText(data.getExtras().getString("city"));
			currentPage = 1;
			// The new code comes from extra id, while the label uses city; paging then restarts at
			// page 1 in the mode currently shown.
			selectCityNo = data.getStringExtra("id");
			if (currentShowContent == 0) {
				adapter.clear();
				thread();
			} else {
				listAdapter.clear();
				searchShop();
			}

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog first.
			closeCurrentProgressDialog();
			switch (msg.what) {
				case THREAD_RESULT:
					xmlhandler = (ShopSearchHandler) msg.obj;
					// Category replies update no total count; only merchant searches do.
					boolean categoryOk = xmlhandler.checkData(ShopSearch.this);
					if (categoryOk) {

						updateCategorylist(xmlhandler.getShopsearchitemList());
						if (xmlhandler.getPagcnt() > 0) {
							totlaPage = xmlhandler.getPagcnt();
						}
						// The next page is computed from the page just loaded and totlaPage, which
						// keeps its earlier value when a reply reports no page count.
						currentPage = xmlhandler.getNextRequestPage(currentPage,
								totlaPage);
					}
					break;
				case SEARCH_SHOP:
					shopListHandler = (ShopListHandler) msg.obj;
					boolean searchOk = shopListHandler.checkData(ShopSearch.this);
					if (searchOk) {
						updateShopList(shopListHandler.getShoplistitemList());
						if (shopListHandler.getPagcnt() > 0) {
							totlaPage = shopListHandler.getPagcnt();
						}
						if (shopListHandler.getTotrecnum() > 0) {
							totalNum.setText("共有" + shopListHandler.getTotrecnum() + "家商户");
						}
						currentPage = shopListHandler.getNextRequestPage(
								currentPage, totlaPage);

						LogUtils.d(getClass(), "totlaPage:"+totlaPage+",currentPage:"+currentPage);
					}
					break;
			}
		}
	};

	/**
	 * Appends one page of categories; a page with no rows shows the footer, which then stays until
	 * a page with rows arrives.
	 */
	private void updateCategorylist(ArrayList<ShopSearchItemBean> beanList) {

		for (int i = 0; i < beanList.size(); i++) {
			adapter.add(beanList.get(i));
		}
		if (beanList.size() == 0) {
			footView.setVisibility(View.VISIBLE);
			ListViewUtil.showFootView(footView);
		} else {
			footView.setVisibility(View.GONE);
			ListViewUtil.hidFootView(footView);
		}

	}

	/**
	 * Works like updateCategorylist, but for merchant rows in listAdapter.
	 */
	private void updateShopList(ArrayList<ShopListItemBean> beanList) {
		for (int i = 0; i < beanList.size(); i++) {
			listAdapter.add(beanList.get(i));
		}
		if (beanList.size() == 0) {
			footView.setVisibility(View.VISIBLE);
			ListViewUtil.showFootView(footView);
		} else {
			footView.setVisibility(View.GONE);
			ListViewUtil.hidFootView(footView);
		}

	}

	/**
	 * Loads one category page for selectCityNo; it is skipped entirely if the network check fails.
	 */
	private void thread() {

		LogUtils.d(getClass(), "thread() run,currentShowContent:"+currentShowContent+",currentPage:"+currentPage);

		if (Tools.checkNetWorkAndAlert(this)) {

			startWaitingProgressDialog();
			// In search mode the merchant rows are cleared and paging restarts at 1, while the
			// mode and the attached adapter stay as they are.
			if (currentShowContent == 1) {
				listAdapter.clear();
				currentPage = 1;
			}
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();

					head.put("TXNCD", "202130");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData()
							.getCurrentUser().getMobnum());
					// currentPage and selectCityNo are read when the runnable runs on the
					// background runner.
					body.put("PAGNO", currentPage + "");
					body.put("CITYCD", selectCityNo);

					// The local reference goes with the message, so the message handler reads this
					// request's result.
					ShopSearchHandler parser = new ShopSearchHandler();
					Tools.requestToParse(head, body, parser);
					handler.sendMessage(handler.obtainMessage(THREAD_RESULT, parser));
				}
			});

		}

	}

	/**
	 * 搜索所有商户
	 */
	private void searchShop() {

		LogUtils.d(getClass(), "searchShop() run,currentShowContent:"+currentShowContent+",currentPage:"+currentPage);
		if (Tools.checkNetWorkAndAlert(this)) {
			// A blank query shows an alert and sends nothing, leaving the mode, adapter and page
			// as they were.
			String text = searchText.getText().toString();
			if (StringUtils.isBlank(text)) {
				DialogUtils.showAlertMsg(this, "请填写搜索内容");
			} else {
				startWaitingProgressDialog();
				// Mode 1 and its adapter are set only when a request is actually sent.
				if (currentShowContent == 0) {
					listView.setAdapter(listAdapter);
				}
				currentShowContent = 1;
				Tools.singleThreadRun(new Runnable() {

					@Override
					public void run() {
						Map<String, String> head = new HashMap<String, String>();
						Map<String, String> body = new HashMap<String, String>();

						head.put("TXNCD", "202150");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData()
								.getCurrentUser().getMobnum());
						// The text is read again on the background thread, so later page loads use
						// whatever the field holds then, not the query of page 1.
						body.put("MERCCNM", searchText.getEditableText().toString());
						body.put("PAGNO", currentPage + "");
						body.put("CITYCD", selectCityNo);
						ShopListHandler parser = new ShopListHandler();
						Tools.requestToParse(head, body, parser);
						handler.sendMessage(handler.obtainMessage(SEARCH_SHOP, parser));
					}
				});
			}
		}
	}
}
