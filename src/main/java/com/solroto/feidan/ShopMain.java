/*
 * Shows one merchant's page with four tabs (coupons, new goods, activities, member-only items).
 * Each tab's pages are loaded from the server on a worker thread, and the parsed result goes to
 * the main-thread handler by message id. onCreate reads the merchant and city from the intent
 * extras, builds the tabs with unread-notice badges, then probes the server to choose which tab
 * opens first. Each paged tab keeps its own next-page counter, which advances after every
 * successful page; the scroll listener uses it to fetch more at the bottom of the list. When
 * logged in offline the lists come from OffLineData instead, and successful online pages are
 * written back there.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solroto.feidan.adapter.BarBallCouponAdatper;
import com.solroto.feidan.adapter.BarBallNewAdatper;
import com.solroto.feidan.adapter.MemberAdatper;
import com.solroto.feidan.adapter.ShopActivityAdapter;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.db.OffLineData;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ListViewUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.NumberUtil;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.TabsUtil;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.CityBean;
import com.solroto.feidan.xml.CityHandler;
import com.solroto.feidan.xml.MemberBean;
import com.solroto.feidan.xml.NewGoodsBean;
import com.solroto.feidan.xml.NewGoodsHandler;
import com.solroto.feidan.xml.ShopActivityBean;
import com.solroto.feidan.xml.ShopActivityHandler;
import com.solroto.feidan.xml.ShopCouponBean;
import com.solroto.feidan.xml.ShopCouponHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 商户主页
 * 
 */
public class ShopMain extends BaseNavigationActivity {

	/**
	 * Request code for MemberRegister, checked in onActivityResult. It shares the value 1 with
	 * GET_COUPON_DATA without conflict, because one is an activity request code and the other a
	 * handler message id.
	 */
	private static final int RESULT_REGISTER = 1; // 会员注册请求ID
	private static final int GET_COUPON_DATA = 1; // 读取优惠券线程ID
	private static final int GET_NESGOODS_DATA = 2; // 读取新品线程ID
	private static final int GET_ACTIVITY_DATA = 3; // 读取活动线程ID
	private static final int FOLLOW_SHOP = 4; // 取消/关注商家

	private static final int GET_MEMBER_LIST = 5; // 获取会员列表
	private static final int INIT_FIRST_TAB = 6; // 设置进入标签页
	private static final int GET_CITY_LIST = 7; // 获取城市列表

	private String mercno;// 商家号 商家名
	private String mercnm;
	private String vipflg;// 是否为VIP
	private String tintyp;// 0为关注 1为未关注
	/**
	 * Which tab opens first: "1" coupons, "2" new goods, "3" activities. Any other value,
	 * including null from the extras, is handled like "1" in the INIT_FIRST_TAB case.
	 */
	private String firstShow = "1";

	private Button attentionButton;
	private Button attentionText;

	private TextView shopName;

	private TabHost tabHost; // 标签页
	/**
	 * Badge counts for the tab titles; initExten fills them from NoticeDB before initTabHost reads
	 * them.
	 */
	private int couponNum; // 优惠券条目
	private int newGoodsNum; // 新品条目

	private int activityNum;// 活动条目

	private int memberNum;// 会员条目

	private Button city;// 切换城市按钮

	/** 城市处理器 **/
	private CityHandler cityHandler;
	/**
	 * Null until the city list is first fetched; showCitySelectDialog treats null as the signal to
	 * request it.
	 */
	private List<CityBean> cityList;
	/** 优惠券界面数据 */
	private ListView tabCouponList;
	private ShopCouponHandler shopCouponHandler;
	/** 会员界面列表数据 **/
	private ListView tabMemberList;
	private MemberAdatper tabMemberAdatper;

	/**
	 * Combined member-only items. Written on the worker thread in getMemberData and read by
	 * updateMemberListData after the GET_MEMBER_LIST message.
	 */
	private List<MemberBean> beanList;
	/**
	 * Error text from the last of the three member requests, shown when the combined list is
	 * empty.
	 */
	private String memberToast;
	/** 活动 **/
	private ListView tabActivityList;
	private ShopActivityAdapter tabActivityAdatper;
	private ShopActivityHandler shopActivityHandler;
	/** 新品上市 **/
	private ListView tabNewList;
	private BarBallNewAdatper tabNewAdatper;
	private NewGoodsHandler newGoodsHandler;
	private View footView;

	/** 城市信息 **/
	private String showCityName;
	/**
	 * Sent as CITYCD on every list request; an empty string goes with the nationwide entry.
	 */
	private String showCityNo;

	private BaseDefaultHandler followXmlHandler;

	/**
	 * Next page to request for each tab, starting at 1. The offline paths set them to -1, and the
	 * scroll listener only loads more while a counter is at least 1.
	 */
	private int couponPage = 1;
	private int newgoodsPage = 1;
	private int activityPage = 1;
	/**
	 * Page counts reported by the server. A response reporting zero leaves the old value in place,
	 * and changeCity resets them to 0.
	 */
	private int totalPageActivity;
	private int totalPageCoupon;
	private int totalPagenewGoods;
	/**
	 * True while the last row of the scrolled list is visible; set by onScroll and checked when
	 * scrolling stops.
	 */
	private boolean loadData = false;

	/**
	 * Receives every worker-thread result by message id and applies it on the main thread. The
	 * handler fields it reads are assigned by the worker before the message is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COUPON_DATA:
				closeCurrentProgressDialog();
				// On success the page is appended to the list and mirrored to the offline cache
				// when online. The page counter then advances.
				if (shopCouponHandler.checkData(ShopMain.this)) {
					updateCouponListData(shopCouponHandler
							.getShopCouponBeanList());
					if (!isOfflineLogin()) {
						if (couponPage == 1) {
							// The last argument is false only for page 1 and true for every later
							// page.
							OffLineData
									.updateOfflineShopCouponList(
											ShopMain.this,
											getAppGlobalData().getCurrentUser()
													.getMobnum(),
											mercno,
											shopCouponHandler
													.getShopCouponBeanList(),
											false);
						} else {
							OffLineData
									.updateOfflineShopCouponList(
											ShopMain.this,
											getAppGlobalData().getCurrentUser()
													.getMobnum(),
											mercno,
											shopCouponHandler
													.getShopCouponBeanList(),
											true);
						}
					}
					// Only a positive page count replaces the stored total, so a response without
					// one keeps the earlier total.
					if (shopCouponHandler.getPagcnt() > 0) {
						totalPageCoupon = shopCouponHandler.getPagcnt();
					}
					// getNextRequestPage turns the page just loaded and the total into the next
					// page number, which the scroll listener then requests.
					couponPage = shopCouponHandler.getNextRequestPage(
							couponPage, totalPageCoupon);
					// Index 0 is the coupon tab's badge, following the tab order built in
					// initTabHost.
					clearNotificeNum(0);
				}
				break;
			// Same flow as the coupon case, with the new goods cache, counter and badge 1.
			case GET_NESGOODS_DATA:
				closeCurrentProgressDialog();
				if (newGoodsHandler.checkData(ShopMain.this)) {
					updateNewGoodsListData(newGoodsHandler.getNewGoodsBeanList());
					if (!isOfflineLogin()) {
						if (newgoodsPage == 1) {
							OffLineData.updateOfflineShopGoodsList(
									ShopMain.this, getAppGlobalData()
											.getCurrentUser().getMobnum(),
									mercno,
									newGoodsHandler.getNewGoodsBeanList(),
									false);
						} else {
							OffLineData.updateOfflineShopGoodsList(
									ShopMain.this, getAppGlobalData()
											.getCurrentUser().getMobnum(),
									mercno,
									newGoodsHandler.getNewGoodsBeanList(), true);
						}
					}
					if (newGoodsHandler.getPagcnt() > 0) {
						totalPagenewGoods = newGoodsHandler.getPagcnt();
					}
					newgoodsPage = newGoodsHandler.getNextRequestPage(
							newgoodsPage, totalPagenewGoods);
					clearNotificeNum(1);
				}
				break;
			// Same flow again for activities, with badge 2.
			case GET_ACTIVITY_DATA:
				closeCurrentProgressDialog();
				if (shopActivityHandler.checkData(ShopMain.this)) {
					updateActivityListData(shopActivityHandler
							.getShopActivityBeanList());
					if (!isOfflineLogin()) {
						if (activityPage == 1) {
							OffLineData
									.updateOfflineShopActivityList(
											ShopMain.this,
											getAppGlobalData().getCurrentUser()
													.getMobnum(),
											mercno,
											shopActivityHandler
													.getShopActivityBeanList(),
											false);
						} else {
							OffLineData
									.updateOfflineShopActivityList(
											ShopMain.this,
											getAppGlobalData().getCurrentUser()
													.getMobnum(),
											mercno,
											shopActivityHandler
													.getShopActivityBeanList(),
											true);
						}
					}
					if (shopActivityHandler.getPagcnt() > 0) {
						totalPageActivity = shopActivityHandler.getPagcnt();
					}
					activityPage = shopActivityHandler.getNextRequestPage(
							activityPage, totalPageActivity);
					clearNotificeNum(2);
				}
				break;
			case FOLLOW_SHOP:
				closeCurrentProgressDialog();
				if (followXmlHandler.checkData(ShopMain.this)) {
					// arg1 carries the oprtyp that was sent. 0 came from attentionButton, so that
					// button hides and attentionText shows; 1 reverses this.
					if (msg.arg1 == 0) {
						attentionButton.setVisibility(View.GONE);
						attentionText.setVisibility(View.VISIBLE);
						DialogUtils.showToastMsg(ShopMain.this, "添加关注成功");
						// The static Coupon.isNeedFresh flag is set after either outcome.
						Coupon.isNeedFresh = true;
					} else {
						attentionButton.setVisibility(View.VISIBLE);
						attentionText.setVisibility(View.GONE);
						DialogUtils.showToastMsg(ShopMain.this, "取消关注成功");
						Coupon.isNeedFresh = true;
					}
				}
				break;
			case GET_MEMBER_LIST:
				closeCurrentProgressDialog();
				// No checkData call here, because getMemberData already checked each of its three
				// responses.
				updateMemberListData();
				LogUtils.d(getClass(),
						"footView size:" + tabMemberList.getFooterViewsCount());
				clearNotificeNum(3);
				break;
			case INIT_FIRST_TAB:
				// Sent once by toFirstTab after its probe. When every probe came back empty,
				// firstShow still holds the intent extra (or "1"), so that value decides the tab.
				LogUtils.d(getClass(), "show first tab,index:" + firstShow);
				if ("1".equals(firstShow)) {
					// Tab 0 is already current after setup, so selecting it fires no tab change.
					// Replaying GET_COUPON_DATA instead applies the coupon page the probe already
					// parsed. In both coupon branches the coupon probe has run, so
					// shopCouponHandler is set.
					tabHost.setCurrentTab(0);
					// Deletes the coupon notices with the same keys ("01", "0") that initExten
					// counted for the coupon badge.
					NoticeDB.deleteShopNotifice(
							ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "01", "0");
					handler.sendEmptyMessage(GET_COUPON_DATA);
					clearNotificeNum(0);
				} else if ("2".equals(firstShow)) {
					// Moving off tab 0 fires the tab-change listener bound in bindEvent, which
					// loads the tab if its list is empty. The probe's own response is not applied
					// here.
					tabHost.setCurrentTab(1);
					NoticeDB.deleteShopNotifice(
							ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "03", "0");
					clearNotificeNum(1);
				} else if ("3".equals(firstShow)) {
					tabHost.setCurrentTab(2);
					NoticeDB.deleteShopNotifice(
							ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "02", "0");
					clearNotificeNum(2);
				} else {
					tabHost.setCurrentTab(0);
					handler.sendEmptyMessage(GET_COUPON_DATA);
					NoticeDB.deleteShopNotifice(
							ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "01", "0");
					clearNotificeNum(0);
				}
				break;
			case GET_CITY_LIST:
				closeCurrentProgressDialog();
				// A failed response still yields a list, so the dialog opens and cityList stops
				// being null.
				if (!cityHandler.checkData(ShopMain.this, false)) {
					cityList = new ArrayList<CityBean>();
				} else {
					cityList = cityHandler.getCityList();
				}
				// A nationwide entry with an empty city number is always put first.
				CityBean bean = new CityBean();
				bean.setCityName("全国");
				bean.setCityNumber("");
				cityList.add(0, bean);
				showCitySelectDialog();
				break;
			}
		}
	};

	/**
	 * Detail screen and extras held while MemberRegister runs, so onActivityResult can open the
	 * chosen member item afterwards.
	 */
	private Class<? extends WebViewShow> targert;
	private Bundle bundle;

	/**
	 * Views are found and given empty adapters first. initExten must run before initTabHost,
	 * because the badges need its counts, and before the city label is set. bindEvent follows
	 * initTabHost, so creating the first tab fires no listener. toFirstTab runs last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main);
		initToolBar(COUPON);
		attentionButton = (Button) findViewById(R.id.attentionButton);
		shopName = (TextView) findViewById(R.id.shopName);
		attentionText = (Button) findViewById(R.id.attentionText);
		city = (Button) findViewById(R.id.city);
		tabCouponList = (ListView) findViewById(R.id.tabCouponList);
		tabActivityList = (ListView) findViewById(R.id.tabActivityList);
		tabMemberList = (ListView) findViewById(R.id.tabMemberList);
		tabNewList = (ListView) findViewById(R.id.tabNewList);
		footView = ListViewUtil.preFootView(this);
		tabCouponAdatper = new BarBallCouponAdatper(this,
				new ArrayList<ShopCouponBean>());
		tabCouponList.setAdapter(tabCouponAdatper);
		tabActivityAdatper = new ShopActivityAdapter(this,
				new ArrayList<ShopActivityBean>());
		tabActivityList.setAdapter(tabActivityAdatper);
		tabMemberAdatper = new MemberAdatper(this, new ArrayList<MemberBean>());
		tabMemberList.setAdapter(tabMemberAdatper);
		tabNewAdatper = new BarBallNewAdatper(this,
				new ArrayList<NewGoodsBean>());
		tabNewList.setAdapter(tabNewAdatper);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		initExten();
		initTabHost();
		bindEvent();
		city.setText(showCityName);
		toFirstTab();
	}

	private void toFirstTab() {
		// Without network the coupon tab opens directly, and getCouponData either reads the
		// offline cache or goes through checkNetWorkAndAlert.
		if (!Tools.isAccessNetwork(this)) {
			tabHost.setCurrentTab(0);
			getCouponData();
		} else {
			startWaitingProgressDialog();
			// Probes activities, then coupons, then new goods, all with VIPFLG "0". It stops at
			// the first non-empty list and records its tab in firstShow, and each probe's handler
			// stays in its field. For example, no activities but two coupons gives firstShow "1".
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202210");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", activityPage + "");
					body.put("VIPFLG", "0");
					body.put("CITYCD", showCityNo);
					shopActivityHandler = new ShopActivityHandler();
					Tools.requestToParse(head, body, shopActivityHandler);
					if (shopActivityHandler.checkData(ShopMain.this, false)
							&& shopActivityHandler
									.getShopActivityBeanList().size() > 0) {
						firstShow = "3";
						handler.sendEmptyMessage(INIT_FIRST_TAB);
					} else {
						// The maps are reused, so they are cleared before the next request's keys
						// go in.
						head.clear();
						body.clear();
						head.put("TXNCD", "202510");
						head.put("SESSIONID", getAppGlobalData().getSessionId());
						head.put("MBLNO", getAppGlobalData().getCurrentUser()
								.getMobnum());
						body.put("MERCNO", mercno);
						body.put("PAGNO", couponPage + "");
						body.put("VIPFLG", "0");
						body.put("CITYCD", showCityNo);
						shopCouponHandler = new ShopCouponHandler();
						Tools.requestToParse(head, body, shopCouponHandler);
						if (shopCouponHandler.checkData(ShopMain.this, false)
								&& shopCouponHandler
										.getShopCouponBeanList().size() > 0) {
							firstShow = "1";
							handler.sendEmptyMessage(INIT_FIRST_TAB);
						} else {
							head.clear();
							body.clear();
							head.put("TXNCD", "202410");
							head.put("SESSIONID", getAppGlobalData()
									.getSessionId());
							head.put("MBLNO", getAppGlobalData()
									.getCurrentUser().getMobnum());
							body.put("MERCNO", mercno);
							body.put("PAGNO", newgoodsPage + "");
							body.put("VIPFLG", "0");
							body.put("CITYCD", showCityNo);
							newGoodsHandler = new NewGoodsHandler();
							Tools.requestToParse(head, body, newGoodsHandler);
							if (newGoodsHandler.checkData(ShopMain.this, false)
									&& newGoodsHandler
											.getNewGoodsBeanList().size() > 0) {
								firstShow = "2";
								handler.sendEmptyMessage(INIT_FIRST_TAB);
							} else {
								handler.sendEmptyMessage(INIT_FIRST_TAB);
							}
						}
					}
				}
			});
		}
	}

	private void initExten() {
		// Without extras nothing here runs, and every field keeps its default.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mercno = bundle.getString("MERCNO");
			mercnm = bundle.getString("MERCNM");
			vipflg = bundle.getString("VIPFLG");
			tintyp = bundle.getString("TINTYP");
			firstShow = bundle.getString("firstShow");
			couponNum = NumberUtil.parseInt(bundle.getString("couponNum"), 0);
			newGoodsNum = NumberUtil
					.parseInt(bundle.getString("newGoodsNum"), 0);
			activityNum = NumberUtil.parseInt(bundle.getString("activityNum"),
					0);
			memberNum = NumberUtil.parseInt(bundle.getString("memberNum"), 0);
			// The counts parsed from the extras are replaced here, so the badges show NoticeDB's
			// unread counts for this user and merchant.
			couponNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"01", "0");
			newGoodsNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"03", "0");
			activityNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"02", "0");
			int couponMemNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"01", "1");
			int newMemGoodsNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"03", "1");
			int activityMemNum = NoticeDB.getNotificeSize(ShopMain.this,
					getAppGlobalData().getCurrentUser().getMobnum(), mercno,
					"02", "1");
			// The member badge sums the three counts taken with last key "1"; e.g. 2 coupons, 0
			// new goods and 1 activity give 3.
			memberNum = couponMemNum + newMemGoodsNum + activityMemNum;
			// "0" means followed, per the tintyp field comment, so the control for unfollowing is
			// shown instead.
			if ("0".equals(tintyp)) {
				attentionButton.setVisibility(View.GONE);
				attentionText.setVisibility(View.VISIBLE);
			}
			shopName.setText(mercnm);
			// City priority: the extras first, then the app-wide city when its number is not
			// blank, then nationwide with an empty number.
			if (bundle.containsKey("CITY_NO")) {
				showCityNo = bundle.getString("CITY_NO");
				showCityName = bundle.getString("CITY_NAME");
			} else if (!StringUtils
					.isBlank(getAppGlobalData().getCityNo())) {
				showCityName = getAppGlobalData().getCity();
				showCityNo = getAppGlobalData().getCityNo();
			} else {
				showCityName = "全国";
				showCityNo = "";
			}
		}
	}

	private void initTabHost() {
		// Tabs go in the order coupons, new goods, activities, members, which is the index order
		// clearNotificeNum and changeCity rely on. Only the member tab uses the overload without a
		// badge layout.
		TabsUtil.addTab(couponNum, tabHost, "优惠", 1, R.id.tabCouponList,
				R.layout.tab_consume_nav_num_left);
		TabsUtil.addTab(newGoodsNum, tabHost, "新品", 2, R.id.tabNewList,
				R.layout.tab_consume_nav_num_left);
		TabsUtil.addTab(activityNum, tabHost, "活动", 3, R.id.tabActivityList,
				R.layout.tab_consume_nav_num_left);
		TabsUtil.addTab(memberNum, tabHost, "会员", 4, R.id.tabMemberList);
	}

	private void bindEvent() {
		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCitySelectDialog();
			}
		});
		// 0 is sent to follow and 1 to unfollow, matching the FOLLOW_SHOP case.
		attentionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followShop(0);
			}
		});

		attentionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followShop(1);
			}
		});
		tabCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tab's item click passes the bean's fields to its web view screen; a null
				// item is only logged.
				ShopCouponBean bean = (ShopCouponBean) tabCouponAdatper
						.getItem(position);
				if (bean == null) {
					LogUtils.e(getClass(), "ShopCouponBean bean is null");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("URL", bean.getUrl());
					bundle.putString("PRMNO", bean.getPrmno());
					bundle.putString("PRMNAME", bean.getPrmname());
					bundle.putString("CPLFLG", bean.getCplflg());
					bundle.putString("MERCNO", bean.getMercno());
					startOtherActivity(WebViewShowCoupon.class, bundle, false);
				}
			}
		});
		tabActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopActivityBean bean = (ShopActivityBean) tabActivityAdatper
						.getItem(position);
				if (bean == null) {
					LogUtils.e(getClass(), "ShopActivityBean bean is null");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("URL", bean.getUrl());
					bundle.putString("ITEMNO", bean.getItemno());
					bundle.putString("SUBJECT", bean.getSubject());
					bundle.putString("CLSNO", bean.getClsno());
					bundle.putString("CPLFLG", bean.getCplflg());
					bundle.putString("MERCNO", bean.getMercno());
					startOtherActivity(WebViewShowActivity.class, bundle, false);
				}
			}
		});
		tabNewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewGoodsBean bean = (NewGoodsBean) tabNewAdatper
						.getItem(position);
				if (bean == null) {
					LogUtils.e(getClass(), "NewGoodsBean bean is null");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("URL", bean.getUrl());
					bundle.putString("GDSNO", bean.getGdsno());
					bundle.putString("GDSNAME", bean.getGdsname());
					bundle.putString("CPLFLG", bean.getCplflg());
					bundle.putString("MERCNO", bean.getMercno());
					startOtherActivity(WebViewShowNewGoods.class, bundle, false);
				}
			}
		});
		tabMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tabMemberAdatper.getCount() != 0) {
					// Member items come back as MemberBean and are cast by getType: 1 to
					// ShopCouponBean, 2 to ShopActivityBean, 3 to NewGoodsBean.
					MemberBean bean = (MemberBean) tabMemberAdatper
							.getItem(position);
					if (bean == null) {
						LogUtils.e(getClass(), "MemberBean bean is null");
					} else {
						// 1: 优惠券, 2: 活动, 3: 新品
						switch (bean.getType()) {
						case 1:
							bundle = new Bundle();
							bundle.putString("URL",
									((ShopCouponBean) bean).getUrl());
							bundle.putString("PRMNO",
									((ShopCouponBean) bean).getPrmno());
							bundle.putString("PRMNAME",
									((ShopCouponBean) bean).getPrmname());
							bundle.putString("CPLFLG",
									((ShopCouponBean) bean).getCplflg());
							bundle.putString("MERCNO",
									((ShopCouponBean) bean).getMercno());
							// When vipflg is "0" the detail opens at once and the method returns.
							// Otherwise the target is remembered and MemberRegister is started
							// below.
							if ("0".equals(vipflg)) {
								startOtherActivity(WebViewShowCoupon.class,
										bundle, false);
								return;
							} else {
								targert = WebViewShowCoupon.class;
							}
							break;
						case 2:
							bundle = new Bundle();
							bundle.putString("URL",
									((ShopActivityBean) bean).getUrl());
							bundle.putString("ITEMNO",
									((ShopActivityBean) bean).getItemno());
							bundle.putString("SUBJECT",
									((ShopActivityBean) bean).getSubject());
							bundle.putString("CLSNO",
									((ShopActivityBean) bean).getClsno());
							bundle.putString("CPLFLG",
									((ShopActivityBean) bean).getCplflg());
							bundle.putString("MERCNO",
									((ShopActivityBean) bean).getMercno());
							if ("0".equals(vipflg)) {
								startOtherActivity(WebViewShowActivity.class,
										bundle, false);
								return;
							} else {
								targert = WebViewShowActivity.class;
							}
							break;
						case 3:
							bundle = new Bundle();
							bundle.putString("URL",
									((NewGoodsBean) bean).getUrl());
							bundle.putString("GDSNO",
									((NewGoodsBean) bean).getGdsno());
							bundle.putString("GDSNAME",
									((NewGoodsBean) bean).getGdsname());
							bundle.putString("CPLFLG",
									((NewGoodsBean) bean).getCplflg());
							bundle.putString("MERCNO",
									((NewGoodsBean) bean).getMercno());
							if ("0".equals(vipflg)) {
								startOtherActivity(WebViewShowNewGoods.class,
										bundle, false);
								return;
							} else {
								targert = WebViewShowNewGoods.class;
							}
							break;
						}
						// The shop's own MERCNO replaces the item's in the extras for
						// MemberRegister, and MERCNM is added.
						if (bundle != null) {
							bundle.putString("MERCNO", mercno);
							bundle.putString("MERCNM", mercnm);
							startOtherActivity(MemberRegister.class, bundle,
									RESULT_REGISTER);
						}
					}
				}
			}
		});
		// Loads a tab only when its list is empty, so returning to a tab keeps the pages already
		// loaded. That tab's notices are then deleted with the keys initExten counted.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if ("tab1".equals(tabId) && tabCouponList.getCount() == 0) {
					getCouponData();
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "01", "0");
				} else if ("tab2".equals(tabId) && tabNewList.getCount() == 0) {
					getNewgoodsData();
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "03", "0");
				} else if ("tab3".equals(tabId)
						&& tabActivityAdatper.getCount() == 0) {
					getActivityData();
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "02", "0");
				} else if ("tab4".equals(tabId)
						&& tabMemberAdatper.getCount() == 0) {
					// The member tab clears all three notice kinds taken with last key "1".
					getMemberData();
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "01", "1");
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "03", "1");
					NoticeDB.deleteShopNotifice(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, "02", "1");
				}
			}
		});
		// Only the three paged lists get a scroll loader; the member list has none.
		bindOnScrollListener(0, tabCouponList);
		bindOnScrollListener(1, tabNewList);
		bindOnScrollListener(2, tabActivityList);
	}

	private void showCitySelectDialog() {
		if (cityList == null) {
			getCityList();
		} else if (cityList.size() == 0) {
			DialogUtils.showToastMsg(this, "没有可选择的城市！");
		} else {
			ArrayList<String> citySelect = new ArrayList<String>(
					cityList.size());
			// Entries numbered "000000" are removed from cityList itself while the names are
			// built, with i and j stepped back after each removal. This keeps dialog positions
			// equal to cityList indices for changeCity. E.g. [nationwide, "000000", A] becomes
			// [nationwide, A] in both lists.
			for (int i = 0, j = cityList.size(); i < j; i++) {
				if ("000000".equals(cityList.get(i).getCityNumber())) {
					cityList.remove(i);
					j--;
					i--;
					continue;
				}
				citySelect.add(cityList.get(i).getCityName());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择城市");
			builder.setItems(citySelect.toArray(new String[citySelect.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							changeCity(which);
						}
					});
			builder.show();
		}
	}

	/**
	 * 从网络获取城市信息
	 */
	private void getCityList() {
		// Runs only with network. The response is parsed on the worker, and the GET_CITY_LIST case
		// then opens the dialog.
		if (Tools.checkNetWorkAndAlert(this)) {
			updateProgressDialog(null, "获取城市数据中，请稍等...");
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					AppGlobalData appGlobalData = getAppGlobalData();
					User user = appGlobalData.getCurrentUser();
					head.put("TXNCD", "202170");
					head.put("MBLNO", user.getMobnum());
					head.put("SESSIONID", user.getSessionid());
					body.put("QYETYP", "2");
					body.put("MERCNO", mercno);
					body.put("CITYCD", showCityNo);
					cityHandler = new CityHandler();
					Tools.requestToParse(head, body, cityHandler);
					handler.sendEmptyMessage(GET_CITY_LIST);
				}
			});
		}
	}

	/**
	 * 更改当前显示城市
	 * 
	 * @param index
	 */
	private void changeCity(int index) {
		// index is a dialog position, equal to a cityList index after the filtering in
		// showCitySelectDialog.
		CityBean bean = cityList.get(index);
		// Choosing the city already shown does nothing.
		if (!bean.getCityNumber().equals(showCityNo)) {
			showCityName = bean.getCityName();
			showCityNo = bean.getCityNumber();
			city.setText(showCityName);
			// All lists and page counters are reset, but only the visible tab reloads. The others
			// reload when selected, because their lists are now empty.
			tabCouponAdatper.clear();
			tabActivityAdatper.clear();
			tabMemberAdatper.clear();
			tabNewAdatper.clear();
			activityPage = 1;
			newgoodsPage = 1;
			couponPage = 1;
			totalPageActivity = 0;
			totalPagenewGoods = 0;
			totalPageCoupon = 0;
			switch (tabHost.getCurrentTab()) {
			case 0:
				getCouponData();
				break;
			case 1:
				getNewgoodsData();
				break;
			case 2:
				getActivityData();
				break;
			case 3:
				getMemberData();
				break;
			}
		}
	}

	/**
	 * 监听滚动状态，准备数据
	 * 
	 * @param index
	 * @param view
	 */
	private void bindOnScrollListener(final int index, ListView view) {
		view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible and network
				// available; a page counter below 1 stops further loads.
				if (Tools.isAccessNetwork(ShopMain.this) && loadData
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					switch (index) {
					case 0:
						if (couponPage >= 1) {
							getCouponData();
						}
						break;
					case 1:
						if (newgoodsPage >= 1) {
							getNewgoodsData();
						}
						break;
					case 2:
						if (activityPage >= 1) {
							getActivityData();
						}
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// E.g. first visible row 5 plus 5 visible rows against 10 items reaches the end,
				// so loadData becomes true.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadData = true;
				} else {
					loadData = false;
				}
			}
		});
	}

	public void followShop(final int oprtyp) {
		// Needs network and checkNomalLogin to pass. The request runs on a new single-thread
		// executor, and oprtyp returns in arg1 so FOLLOW_SHOP knows which control to show.
		if (Tools.checkNetWorkAndAlert(this) && checkNomalLogin()) {
			startWaitingProgressDialog(false);
			Executors.newSingleThreadExecutor().execute(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202140");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("OPRTYP", oprtyp + "");
					followXmlHandler = new BaseDefaultHandler();
					Tools.requestToParse(head, body, followXmlHandler);
					Message msg = ShopMain.this.handler
							.obtainMessage(FOLLOW_SHOP);
					msg.arg1 = oprtyp;
					ShopMain.this.handler.sendMessage(msg);
				}
			});
		}
	}

	/*
	 * 以下为优惠组代码
	 *
	 */
	private BarBallCouponAdatper tabCouponAdatper;

	private void getCouponData() {
		// Offline, the cached coupons are shown and couponPage becomes -1, so scrolling requests
		// nothing more. Online, the page in couponPage is requested and GET_COUPON_DATA applies
		// it.
		if (isOfflineLogin()) {
			List<ShopCouponBean> beanList = OffLineData
					.getOfflineShopCouponList(
							this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno);
			couponPage = -1;
			updateCouponListData(beanList);
		} else if (Tools.checkNetWorkAndAlert(this)) {
			startWaitingProgressDialog(false);
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202510");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", couponPage + "");
					body.put("VIPFLG", "0");
					body.put("CITYCD", showCityNo);
					shopCouponHandler = new ShopCouponHandler();
					Tools.requestToParse(head, body, shopCouponHandler);
					handler.sendEmptyMessage(GET_COUPON_DATA);
				}
			});
		}
	}

	private void updateCouponListData(List<ShopCouponBean> beanList) {
		// Appends rather than replaces, so each new page adds to what the tab shows; changeCity is
		// what empties the adapter.
		if (!FeidanUtils.checkListIsEmpty(beanList,
				ShopMain.this)) {
			LogUtils.d(getClass(), "current show ShopCouponBean,size:"
					+ beanList.size());
			for (int i = 0; i < beanList.size(); i++) {
				tabCouponAdatper.add(beanList.get(i));
			}
		}
	}

	/*
	 * 以下为新品上市的代码
	 *
	 */

	private void getNewgoodsData() {
		if (isOfflineLogin()) {
			List<NewGoodsBean> beanList = OffLineData
					.getOfflineShopGoodsList(
							this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno);
			// -1 stops paging for the cached list, as for coupons.
			newgoodsPage = -1;
			updateNewGoodsListData(beanList);
		} else if (Tools.checkNetWorkAndAlert(ShopMain.this)) {
			startWaitingProgressDialog(false);
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202410");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", newgoodsPage + "");
					body.put("VIPFLG", "0");
					body.put("CITYCD", showCityNo);
					newGoodsHandler = new NewGoodsHandler();
					Tools.requestToParse(head, body, newGoodsHandler);
					handler.sendEmptyMessage(GET_NESGOODS_DATA);
				}
			});
		}
	}

	private void updateNewGoodsListData(List<NewGoodsBean> beanList) {
		if (!FeidanUtils.checkListIsEmpty(beanList,
				ShopMain.this)) {
			LogUtils.d(ShopMain.class, "current show NewGoodsBean,size:"
					+ beanList.size());
			for (int i = 0; i < beanList.size(); i++) {
				tabNewAdatper.add(beanList.get(i));
			}
		}
	}

	/*
	 * 以下为活动代码
	 */

	private void getActivityData() {
		// Same offline and online split as getCouponData, using activityPage and
		// GET_ACTIVITY_DATA.
		if (isOfflineLogin()) {
			List<ShopActivityBean> beanList = OffLineData
					.getOfflineShopActivityList(
							this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno);
			activityPage = -1;
			updateActivityListData(beanList);
		} else if (Tools.checkNetWorkAndAlert(this)) {
			startWaitingProgressDialog(false);
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202210");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", activityPage + "");
					body.put("VIPFLG", "0");
					body.put("CITYCD", showCityNo);
					shopActivityHandler = new ShopActivityHandler();
					Tools.requestToParse(head, body, shopActivityHandler);
					handler.sendEmptyMessage(GET_ACTIVITY_DATA);

				}
			});
		}
	}

	/**
	 * 更新活动列表数据
	 *
	 * @param beanList
	 */
	private void updateActivityListData(List<ShopActivityBean> beanList) {
		if (!FeidanUtils.checkListIsEmpty(beanList,
				ShopMain.this)) {
			LogUtils.d(ShopMain.class, "current show ShopActivityBean,size:"
					+ beanList.size());
			for (int i = 0; i < beanList.size(); i++) {
				tabActivityAdatper.add(beanList.get(i));
			}
		}
	}

	public void getMemberData() {
		// Offline, the cached member list goes into a new adapter and updateMemberListData shows
		// it. Online, three first-page requests with VIPFLG "1" are merged into beanList on the
		// worker: the coupon, activity and new goods requests.
		if (isOfflineLogin()) {
			beanList = OffLineData.getOfflineShopMemberList(
					this, getAppGlobalData().getCurrentUser().getMobnum(),
					mercno);
			tabMemberAdatper = new MemberAdatper(this, beanList);
			updateMemberListData();
		} else if (Tools.checkNetWorkAndAlert(this)) {
			startWaitingProgressDialog(false);
			Tools.singleThreadRun(new Runnable() {

				@Override
				public void run() {
					// A fresh list on each call, so no items carry over from an earlier call.
					beanList = new ArrayList<MemberBean>();
					Map<String, String> head = new HashMap<String, String>();
					Map<String, String> body = new HashMap<String, String>();
					head.put("TXNCD", "202510");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					// The members list is not paged: each request asks for the first page, not the
					// page the coupon, activity or new goods tab has reached. Replaces their
					// handler fields.
					body.put("PAGNO", "1");
					body.put("VIPFLG", "1");
					body.put("CITYCD", showCityNo);
					shopCouponHandler = new ShopCouponHandler();
					Tools.requestToParse(head, body, shopCouponHandler);
					// A failed response adds nothing, and the other two requests still contribute.
					if (shopCouponHandler
							.checkData(ShopMain.this, false)) {
						for (ShopCouponBean bean : shopCouponHandler
								.getShopCouponBeanList()) {
							beanList.add(bean);
						}
					}
					head.clear();
					body.clear();
					head.put("TXNCD", "202210");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", "1");
					body.put("VIPFLG", "1");
					body.put("CITYCD", showCityNo);
					shopActivityHandler = new ShopActivityHandler();
					Tools.requestToParse(head, body, shopActivityHandler);
					if (shopActivityHandler.checkData(
							ShopMain.this, false)) {
						for (ShopActivityBean bean : shopActivityHandler
								.getShopActivityBeanList()) {
							beanList.add(bean);
						}
					}
					head.clear();
					body.clear();
					head.put("TXNCD", "202410");
					head.put("SESSIONID", getAppGlobalData().getSessionId());
					head.put("MBLNO", getAppGlobalData().getCurrentUser()
							.getMobnum());
					body.put("MERCNO", mercno);
					body.put("PAGNO", "1");
					body.put("VIPFLG", "1");
					body.put("CITYCD", showCityNo);
					newGoodsHandler = new NewGoodsHandler();
					Tools.requestToParse(head, body, newGoodsHandler);
					if (newGoodsHandler.checkData(
							ShopMain.this, false)) {
						for (NewGoodsBean bean : newGoodsHandler
								.getNewGoodsBeanList()) {
							beanList.add(bean);
						}
					}
					// The adapter is built here but only set on the list by updateMemberListData
					// on the main thread. The merged list is also written to the offline cache.
					tabMemberAdatper = new MemberAdatper(ShopMain.this,
							beanList);
					OffLineData.updateOfflineShopMemberList(ShopMain.this,
							getAppGlobalData().getCurrentUser().getMobnum(),
							mercno, beanList);
					// Only the new goods response's error text is kept.
					memberToast = newGoodsHandler.getErrorInfo();
					handler.sendEmptyMessage(GET_MEMBER_LIST);
				}
			});
		}
	}

	private void updateMemberListData() {
		// An empty list shows memberToast or a default message. A non-empty list with an empty
		// adapter shows the footer. Otherwise the footer is hidden and the list is rebound, needed
		// because getMemberData replaced tabMemberAdatper.
		if (FeidanUtils.checkListIsEmpty(beanList,
				ShopMain.this, false)) {
			if (StringUtils.isBlank(memberToast)) {
				DialogUtils.showToastMsg(this, "当前列表还没有内容");
			} else {
				DialogUtils.showToastMsg(this, memberToast);
			}
		} else if (tabMemberAdatper.getCount() == 0) {
			footView.setVisibility(View.VISIBLE);
			LogUtils.d(getClass(), "show footView");
			ListViewUtil.showFootView(footView);
		} else {
			footView.setVisibility(View.GONE);
			ListViewUtil.hidFootView(footView);
			tabMemberList.setAdapter(tabMemberAdatper);
			LogUtils.d(getClass(), "setAdapter");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful MemberRegister result carrying VIPFLG updates vipflg and opens the
		// item remembered by the member click.
		if (resultCode == RESULT_OK && requestCode == RESULT_REGISTER
				&& data.hasExtra("VIPFLG")) {
			vipflg = data.getStringExtra("VIPFLG");
			if (bundle != null && targert != null) {
				startOtherActivity(targert, bundle, false);
			}
		}
	}

	/**
	 * 清除未通知数量
	 * 
	 * @param index
	 */
	private void clearNotificeNum(int index) {
		// index is the tab position, 0 for coupons up to 3 for members. The badge fades out and is
		// set to GONE at the end, so it stays hidden.
		final View view = tabHost.getTabWidget().getChildAt(index)
				.findViewById(R.id.tabTitleNum);
		if (view != null && view.isShown()) {
			Animation an = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			an.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(an);
		}
	}

}
