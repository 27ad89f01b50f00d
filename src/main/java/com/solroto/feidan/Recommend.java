/*
 * Shows two server-fed coupon lists on one screen, switched by two buttons and filtered by a city
 * code. onCreate installs empty adapters, sets the city from global data, wires the listeners and
 * loads the coupon list. loadNetData marks the list as loading, runs the request on a worker
 * thread through Tools.singleThreadRun, then posts the list id to the Handler. The Handler
 * rebuilds that list's adapter on the UI thread. A city picked in CitySelect clears both lists and
 * reloads the one on screen; switching tabs fetches only when the target list is empty.
 */
package com.solroto.feidan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solroto.feidan.adapter.BarBallCouponAdatper;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.xml.RecommendHandler;
import com.solroto.feidan.xml.ShopCouponBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Recommend extends BaseNavigationActivity {

	private Button newCoupon, newOrder, changeCity;

	private ListView listViewNewCoupon, listViewNewOrder;

	private BarBallCouponAdatper newCouponAdatper;

	private BarBallCouponAdatper newOrderAdatper;

	/**
	 * An empty code means no city filter; it is sent as CITYCD in every request.
	 */
	private String currentCityCd = "";

	/**
	 * Holds NEW_COUPON or NEW_ORDER.
	 */
	private int currentListView = NEW_COUPON; // 1:newCoupon,2:newOrder

	/**
	 * Request code for CitySelect; onActivityResult reacts only to this code.
	 */
	private static int CHANGE_CITY = 100;

	private static final int NEW_COUPON = 1;

	private static final int NEW_ORDER = 2;

	private RecommendHandler recommendHandler;

	/**
	 * Set in loadNetData before the request starts and cleared in the Handler, so a second request
	 * for the same list is dropped while one is in flight.
	 */
	private boolean isListViewNewCouponLoading;

	private boolean isListViewNewOrderLoading;

	/**
	 * Created while the activity is built, so messages run on the UI thread; msg.what is the list
	 * id posted by loadNetData.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog opened in loadNetData even when the response fails the check
			// below.
			closeCurrentProgressDialog();
			switch (msg.what) {
			case NEW_COUPON:
				isListViewNewCouponLoading = false;
				// On a failed check the old adapter stays, empty after a city change, and the
				// loading flag is already cleared so a later switch or city pick can retry.
				if (recommendHandler.checkData(Recommend.this)) {
					// The adapter object is replaced, not refilled; the item-click listeners read
					// the field, so they use the new one.
					newCouponAdatper = new BarBallCouponAdatper(Recommend.this,
							recommendHandler.getBeanList());
					listViewNewCoupon.setAdapter(newCouponAdatper);
				}
				break;
			case NEW_ORDER:
				isListViewNewOrderLoading = false;
				if (recommendHandler.checkData(Recommend.this)) {
					newOrderAdatper = new BarBallCouponAdatper(Recommend.this,
							recommendHandler.getBeanList());
					listViewNewOrder.setAdapter(newOrderAdatper);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		initToolBar(BILL);
		newCoupon = (Button) findViewById(R.id.newCoupon);
		newOrder = (Button) findViewById(R.id.newOrder);
		changeCity = (Button) findViewById(R.id.changeCity);
		listViewNewCoupon = (ListView) findViewById(R.id.listViewNewCoupon);
		listViewNewOrder = (ListView) findViewById(R.id.listViewNewOrder);
		// Empty adapters exist from the start so getCount in currentListView and clear in
		// onActivityResult work before any response arrives.
		newCouponAdatper = new BarBallCouponAdatper(this,
				new ArrayList<ShopCouponBean>());
		listViewNewCoupon.setAdapter(newCouponAdatper);
		newOrderAdatper = new BarBallCouponAdatper(this,
				new ArrayList<ShopCouponBean>());
		listViewNewOrder.setAdapter(newOrderAdatper);
		// init city
		if (StringUtils.isBlank(getAppGlobalData().getCity())) {
			currentCityCd = "";
			changeCity.setText("全国");
		} else {
			currentCityCd = getAppGlobalData().getCityNo();
			changeCity.setText(getAppGlobalData().getCity());
		}
		// listener
		newOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentListView(NEW_ORDER);
			}
		});
		newCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentListView(NEW_COUPON);
			}
		});
		changeCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOtherActivity(CitySelect.class, null, CHANGE_CITY);
			}
		});
		listViewNewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter field at click time, so it follows the adapter replaced in the
				// Handler.
				ShopCouponBean bean = newCouponAdatper
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("URL", bean.getUrl());
				bundle.putString("PRMNO", bean.getPrmno());
				bundle.putString("PRMNAME", bean.getPrmname());
				bundle.putString("TICKETDES", bean.getTicketdes());
				bundle.putString("VCHERNO", bean.getVcherno());
				bundle.putString("CPLFLG", bean.getCplflg());
				bundle.putString("MERCNO", bean.getMercno());
				startOtherActivity(WebViewShowCoupon.class, bundle, false);
			}
		});
		listViewNewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopCouponBean bean = newOrderAdatper
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("URL", bean.getUrl());
				bundle.putString("PRMNO", bean.getPrmno());
				bundle.putString("PRMNAME", bean.getPrmname());
				bundle.putString("TICKETDES", bean.getTicketdes());
				bundle.putString("VCHERNO", bean.getVcherno());
				bundle.putString("CPLFLG", bean.getCplflg());
				bundle.putString("MERCNO", bean.getMercno());
				startOtherActivity(WebViewShowCoupon.class, bundle, false);
			}
		});
		// first init
		loadNetData(NEW_COUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful CitySelect result counts; it must carry the "city" label and "id" code
		// extras.
		if (resultCode == RESULT_OK && requestCode == CHANGE_CITY) {
			changeCity.setText(data.getStringExtra("city"));
			currentCityCd = data.getStringExtra("id");
			// Clearing both lists makes the hidden one report zero items, so currentListView
			// reloads it on the next switch.
			newCouponAdatper.clear();
			newOrderAdatper.clear();
			// Reloads just the visible list, using the new code in currentCityCd.
			loadNetData(currentListView);
		}
	}

	/**
	 * Does nothing if the list is already shown; otherwise swaps visibility and button styles,
	 * then fetches only an empty list, so switching back and forth does not refetch.
	 */
	private void currentListView(int which) {
		if (which != currentListView) {
			currentListView = which;
			if (which == NEW_COUPON) {
				listViewNewOrder.setVisibility(View.GONE);
				newOrder.setTextColor(Color.parseColor("#A2A2A2"));//color.ffa2a2a2
				newOrder.setBackgroundResource(R.drawable.right_corner_green);
				newCoupon.setTextColor(Color.WHITE);
				newCoupon.setBackgroundResource(R.drawable.left_corner_green_deep);
				listViewNewCoupon.setVisibility(View.VISIBLE);
				if (newCouponAdatper.getCount() == 0) {
					loadNetData(which);
				}
			} else {
				listViewNewCoupon.setVisibility(View.GONE);
				newCoupon.setTextColor(Color.parseColor("#A2A2A2"));//color.ffa2a2a2
				newCoupon.setBackgroundResource(R.drawable.left_corner_green);
				newOrder.setTextColor(Color.WHITE);
				newOrder.setBackgroundResource(R.drawable.right_corner_green_deep);
				listViewNewOrder.setVisibility(View.VISIBLE);
				if (newOrderAdatper.getCount() == 0) {
					loadNetData(which);
				}
			}
		}
	}

	private void loadNetData(final int which) {
		// With no network nothing starts and the loading flags stay unchanged.
		if (Tools.checkNetWorkAndAlert(this)) {
			switch (which) {
			case NEW_COUPON:
				// Returning here, before the dialog opens, keeps a repeated call from opening a
				// second dialog.
				if (isListViewNewCouponLoading) {
					LogUtils.d(getClass(), "isListViewNewCouponLoading:"
							+ isListViewNewCouponLoading);
					return;
				} else {
					isListViewNewCouponLoading = true;
				}
				break;
			case NEW_ORDER:
				if (isListViewNewOrderLoading) {
					LogUtils.d(getClass(), "isListViewNewOrderLoading:"
							+ isListViewNewOrderLoading);
					return;
				} else {
					isListViewNewOrderLoading = true;
				}
				break;
			}
			startWaitingProgressDialog();
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202820");
					head.put("MBLNO", getAppGlobalData().getCurrentUser().getMobnum());
					body.put("CITYCD", currentCityCd);
					// which 1 gives QRYTYP "01"; 2 gives "02".
					body.put("QRYTYP", "0" + which);
					// A fresh parser per request; the Handler reads this field after the message
					// arrives.
					recommendHandler = new RecommendHandler();
					Tools.requestToParse(head, body, recommendHandler);
					// Sent after parsing whatever the result, so the Handler always clears the
					// loading flag.
					handler.sendEmptyMessage(which);
				}
			});
		}
	}
}
