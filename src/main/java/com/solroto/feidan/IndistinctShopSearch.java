/*
 * Lets the user search shops by a typed name and shows the matches in a list that starts out
 * filled with ten generated rows. A click with a blank name shows an alert; otherwise, after a
 * network check, a progress dialog opens and a worker thread sends request 202150 with the session
 * and mobile number from the global data. The reply is parsed into a new ShopListHandler, and then
 * a message is posted to the main-thread handler. That handler closes the dialog, refills the
 * adapter from the parsed list and refreshes the view.
 */
package com.solroto.feidan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solroto.feidan.adapter.IndistinctShopSearchAdapter;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.ShopListHandler;
import com.solroto.feidan.xml.ShopListItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模糊搜索
 */
public class IndistinctShopSearch extends BaseActivity {
	private EditText searchText;
	private Button searchButton;

	private ListView searchShopList;
	private IndistinctShopSearchAdapter adapter;

	private ImageButton back;

	/**
	 * Replaced with a fresh instance by each search's worker thread. The handler reads it only
	 * after the message that follows the parse, so it always sees a finished parse.
	 */
	private ShopListHandler xmlhandler;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
	 * search worker posts here when the reply is parsed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeCurrentProgressDialog();

			// The list is cleared before checkData runs, so a failed or rejected reply leaves an
			// empty list rather than the previous results.
			adapter.clear();
			if (xmlhandler.checkData(IndistinctShopSearch.this)) {
				List<ShopListItemBean> beanList = xmlhandler.getShoplistitemList();
				for (ShopListItemBean bean : beanList) {
					adapter.add(bean);
				}
			}

			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indistinct_shop_search);

		back = (ImageButton) findViewById(R.id.back);

		searchButton = (Button) findViewById(R.id.searchButton);
		searchText = (EditText) findViewById(R.id.searchText);

		searchShopList = (ListView) findViewById(R.id.searchShopList);

		// The list's first contents are the ten beans from testData, shown until the first search
		// reply replaces them.
		adapter = new IndistinctShopSearchAdapter(this, testData(), getAppGlobalData());
		searchShopList.setAdapter(adapter);

		bindEvent();
	}

	private void bindEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = searchText.getText().toString();
				// Input rejected by StringUtils.isBlank gets an alert, and no request or progress
				// dialog follows.
				if (StringUtils.isBlank(name)) {
					DialogUtils.showAlertMsg(IndistinctShopSearch.this, "商铺名称不能为空！");
				} else {
					searchShop(name);
				}
			}
		});
	}

	/**
	 * 搜索商户
	 */
	private void searchShop(final String name) {
		// Only when Tools.checkNetWorkAndAlert returns true are the progress dialog and the worker
		// started; otherwise nothing else happens on this click.
		if (Tools.checkNetWorkAndAlert(this)) {
			startWaitingProgressDialog();

			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					// Searches by a part of the name as ShopSearch does; the handler does not read
					// the message code.
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202150");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					body.put("MERCCNM", name);
					// Only the first result page is requested, and nothing here asks for later
					// pages.
					body.put("PAGNO", "1");
					xmlhandler = new ShopListHandler();
					Tools.requestToParse(head, body, xmlhandler);
					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * 测试数据
	 */
	private List<ShopListItemBean> testData() {
		List<ShopListItemBean> list = new ArrayList<ShopListItemBean>();
		// The loop runs for i = 1 to 10, giving ten beans with ids "1" to "10" and titles ending
		// in the same number, for example "测试商户3" for i = 3.
		for (int i = 1; i < 11; i++) {
			ShopListItemBean itembeanTest = new ShopListItemBean();
			itembeanTest.setHot("3");
			itembeanTest.setId(i + "");
			itembeanTest.setItemnum("50");
			itembeanTest.setLogourl("1");
			itembeanTest.setTintyp("1");
			itembeanTest.setTitle("测试商户" + i);
			list.add(itembeanTest);
		}
		return list;
	}
}
