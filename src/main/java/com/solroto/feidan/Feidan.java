/*
 * Acts as the splash screen: it shows a loading text, starts the image cache service, then does
 * all loading work on one background runnable before choosing which screen replaces it. That
 * runnable first resolves the city from the phone's cell location, then calls the handler's
 * decision logic directly. A first launch with SMS parameters, or any launch carrying an FD_IDs
 * extra, fetches one item by type and number and opens its detail page. Otherwise a first launch
 * opens the intro, and a later launch may auto-login, ask the server for a page to show, or fall
 * back to the coupon home page after a delay.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.solroto.feidan.db.CityBean;
import com.solroto.feidan.db.CityDB;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.service.ImageFileCacheService;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.ChannelUtil;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.tools.LocationUtil;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.SmsUtil;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.CouponDetailHandler;
import com.solroto.feidan.xml.GoodsDetailHandler;
import com.solroto.feidan.xml.LoginHandler;
import com.solroto.feidan.xml.NewGoodsBean;
import com.solroto.feidan.xml.QuestionBean;
import com.solroto.feidan.xml.QuestionHandler;
import com.solroto.feidan.xml.ShopCouponBean;
import com.solroto.feidan.xml.SystemInfoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Feidan extends BaseActivity {
	private TextView loading;
	/**
	 * Cell location pair from LocationUtil; index 0 and index 1 are passed in that order to
	 * getProvinceAndCity, and it stays null when no location is available.
	 */
	private Integer cidlac[];
	/**
	 * Only element 0 is read, as the name used to search the local city table.
	 */
	private String provinceAndCity[];
	private SystemInfoHandler systemInfoHandler;
	private AppGlobalData appGlobalData;
	private LoginHandler loginHandler;
	private LocalAccessor localAccessor;
	private BaseDefaultHandler xmlHandler;
	private GoodsDetailHandler goodsDetailHandler;
	private CouponDetailHandler couponDetailHandler;
	/**
	 * Delay in milliseconds used by redirectTo, so the splash stays visible for 1.5 seconds before
	 * the next screen opens.
	 */
	private int SPLASH_DISPLAY_LENGHT = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		// 全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		findViewById(R.id.feidan);
		loading = (TextView) findViewById(R.id.loading);

		// Set before the background work starts, because the handler reads the default user
		// through it.
		localAccessor = LocalAccessor.getInstance(this);

		AppGlobalData.currentClientVersionName = FeidanUtils
				.getCurrentVersionName(this);

		Intent serviceIntent = new Intent(Feidan.this,
				ImageFileCacheService.class);
		startService(serviceIntent);

		loading.setText("加载中......");
		// 加载必要数据
		thread();

	}

	/**
	 * 加载必要数据
	 */
	private void thread() {

		Tools.singleThreadRun(new Runnable() {

			@Override
			public void run() {
				getCity();
				// Runs after getCity returns, so handleMessage always sees the city already set.
				// It runs on this worker thread, because it sends requests; what it shows goes to
				// the main thread.
				handler.handleMessage(null);
			}
		});
	}

	/**
	 * Built during field initialisation on the main thread, so the runnables that redirectTo posts
	 * through it run on the main thread, even though handleMessage itself is called from the
	 * worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.isCmwapNetwork(Feidan.this);

			setLoadingText("请稍等......");
			// Read once into a local, because isFirstLogin writes false to the preference as it
			// reads, so a second call in the same launch would already return false.
			boolean isFirstLogin = isFirstLogin();
			if (isFirstLogin) {
				// 通过短信启动时返回参数
				String[] value = SmsUtil.getTypeAndID(Feidan.this);
				if (value != null) {
					String type = value[0];
					String no = value[1];
					// True means a detail activity was started, so nothing else may be opened; on
					// false the normal intent and home logic continues.
					if (redirectOtherPage(type, no)) {
						return;
					}
				}
			}

			// Returns true only when an FD_IDs extra named a valid item and its page was opened.
			if (!redirectWapPushPage()) {
				if (isFirstLogin) {
					startOtherActivity(Intro.class, true);
				} else {
					User u = localAccessor.getDefaultUser();
					boolean isLogin = false;
					// Without a saved user that has auto-login set, no request is made and isLogin
					// stays false, so the home page is chosen.
					if (u != null && u.isAutoLogin()) {
						isLogin = login();
					}

					// The order matters: isRedirectToInfo runs only after a successful login, and
					// isLogin can only be true when u is non-null, so the user passed in is never
					// null. Any false result falls through to the coupon home page.
					if (!isLogin || !isRedirectToInfo(u)) {
						setLoadingText("即将跳转到首页......");
						redirectTo(Coupon.class);
					}
				}
			}
		}
	};

	/**
	 * 在主线程中显示加载文字
	 */
	private void setLoadingText(final String text) {
		// Needed because every caller runs on the background runnable, where views cannot be
		// touched.
		runOnUiThread(new Runnable() {
			public void run() {
				loading.setText(text);
			}
		});
	}

	/**
	 * 在主线程中显示提示
	 */
	private void showToastMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				DialogUtils.showToastMsg(Feidan.this, msg);
			}
		});
	}

	/**
	 * 等待后跳转
	 * 
	 * @param targert
	 *            目标Activity
	 */
	private void redirectTo(final Class<? extends Activity> targert) {
		// The target opens only after the splash delay; finish removes the splash so Back cannot
		// return to it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(Feidan.this, targert);
				startActivity(intent);
				finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/**
	 * 通过wappush方式打开
	 */
	private boolean redirectWapPushPage() {
		// Any launch with extras is checked, so extras without an FD_IDs value reach the blank
		// branch and show the toast.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// 记录FD_IDs参数
			String ids = (String) getIntent().getExtras().get("FD_IDs");

			if (StringUtils.isBlank(ids)) {
				showToastMsg("接收到ids值为空:" + ids);
				return false;
			} else {

				// The value must be exactly "type/number": "01/123" gives type "01" and number
				// "123", which opens a coupon; "01/2/3" gives three parts and "01/" gives one
				// after the trailing empty part is dropped, and both are rejected.
				String ary[] = ids.trim().split("/");
				if (ary.length != 2) {
					showToastMsg("格式错误,接收到ids值为：" + ids);
					return false;
				} else { // 正确的情况下

					String type = ary[0];
					String no = ary[1];

					return redirectOtherPage(type, no);
				}
			}

		}

		return false;
	}

	/**
	 * 智能重定向到其他页面
	 * 
	 * @param type
	 *            类型
	 * @param no
	 *            值
	 */
	private boolean redirectOtherPage(String type, String no) {
		// A blank type or number, or a type not matched below, returns false so the caller falls
		// back to the normal start flow.
		if (StringUtils.isBlank(type) || StringUtils.isBlank(no)) {
			return false;
		}

		// 问卷
		if ("99".equals(type)) {
			return redirectToQuestion(no);

		} else if ("98".equals(type)) { // 电子账单
			return redirectToBill(no);

		} else if ("03".equals(type)) { // 新入商品
			return redirectToGoods(no);
		} else if ("02".equals(type)) { // 总活动
			return redirectToActivity(no);
		} else if ("01".equals(type)) { // 优惠券
			return redirectToCoupon(no);
		}

		return false;
	}

	/**
	 * 跳转到优惠券描述页面
	 * 
	 * @param no
	 *            优惠券ID
	 */
	private boolean redirectToCoupon(String no) {

		Bundle bundle = new Bundle();
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		// Sent with Constants.DEFAULT_MOBILE instead of a user's number, so the lookup does not
		// depend on being logged in.
		head.put("TXNCD", "202295");
		head.put("MBLNO", Constants.DEFAULT_MOBILE);
		body.put("NO", no);

		couponDetailHandler = new CouponDetailHandler();
		Tools.requestToParse(head, body, couponDetailHandler);

		// A failed request or a bad response returns false, which lets the start flow continue
		// instead of opening an empty page.
		if (!couponDetailHandler.checkData(Feidan.this, false)) {
			LogUtils.w(getClass(),
					"get Coupon_detail error.responseCode:"
							+ couponDetailHandler.getResponseCode() + ",info:"
							+ couponDetailHandler.getErrorInfo());
			return false;
		}

		ShopCouponBean bean = couponDetailHandler.getShopCouponBean();

		// The coupon page needs a URL, so a missing bean or a blank URL counts as failure too.
		if (bean == null || StringUtils.isBlank(bean.getUrl())) {
			LogUtils.w(getClass(), "get Coupon_detail error,ShopCouponBean null");
			return false;
		}

		bundle.putString("PRMNO", bean.getPrmno());
		bundle.putString("PRMNAME", bean.getDsc());
		bundle.putString("URL", bean.getUrl());
		// The login result is ignored; the detail page opens whether or not auto-login succeeded.
		login();
		startOtherActivity(WebViewShowCoupon.class, bundle, true);
		return true;
	}

	/**
	 * 跳转到活动描述页面
	 * 
	 * @param no
	 *            活动模板ID
	 */
	private boolean redirectToActivity(String no) {
		Bundle bundle = new Bundle();
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "202220");
		head.put("MBLNO", Constants.DEFAULT_MOBILE);
		body.put("ACTNO", no);

		xmlHandler = new BaseDefaultHandler();
		Tools.requestToParse(head, body, xmlHandler);

		if (!xmlHandler.checkData(Feidan.this, false)) {
			LogUtils.w(getClass(),
					"get Activity_detail error.responseCode:"
							+ xmlHandler.getResponseCode() + ",info:"
							+ xmlHandler.getErrorInfo());
			return false;
		}

		String url = xmlHandler.getActurl();

		bundle.putString("ITEMNO", no);
		// SUBJECT and CLSNO are sent empty here, while the server-driven redirect in
		// isRedirectToInfo sends CLSNO as "-1".
		bundle.putString("SUBJECT", "");
		bundle.putString("CLSNO", "");
		bundle.putString("URL", url);
		login();
		startOtherActivity(WebViewShowActivity.class, bundle, true);
		return true;
	}

	/**
	 * 新入商品详细
	 * 
	 * @param no
	 */
	private boolean redirectToGoods(String no) {
		Bundle bundle = new Bundle();
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "202420");
		head.put("MBLNO", Constants.DEFAULT_MOBILE);
		body.put("NO", no);

		goodsDetailHandler = new GoodsDetailHandler();
		Tools.requestToParse(head, body, goodsDetailHandler);

		if (!goodsDetailHandler.checkData(Feidan.this, false)) {
			LogUtils.w(getClass(),
					"get Goods_detail error.responseCode:"
							+ goodsDetailHandler.getResponseCode() + ",info:"
							+ goodsDetailHandler.getErrorInfo());
			return false;
		}

		NewGoodsBean bean = goodsDetailHandler.getBean();

		// Only the bean's presence is checked; its URL is passed on as it is.
		if (bean == null) {
			LogUtils.w(getClass(), "get GoodsDetail error,NewGoodsBean null");
			return false;
		}
		bundle.putString("URL", bean.getUrl());
		bundle.putString("GDSNO", no);
		bundle.putString("GDSNAME", bean.getGdsname());
		login();
		startOtherActivity(WebViewShowNewGoods.class, bundle, true);

		return true;
	}

	/**
	 * 跳转到电子账单详细页面
	 * 
	 * @param no
	 *            id
	 */
	private boolean redirectToBill(String no) {
		Bundle bundle = new Bundle();
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "202360");
		head.put("MBLNO", Constants.DEFAULT_MOBILE);
		body.put("NO", no);

		xmlHandler = new BaseDefaultHandler();
		Tools.requestToParse(head, body, xmlHandler);

		if (!xmlHandler.checkData(Feidan.this, false)) {
			LogUtils.w(getClass(),
					"get bill_detail error.responseCode:"
							+ xmlHandler.getResponseCode() + ",info:"
							+ xmlHandler.getErrorInfo());
			return false;
		}

		String url = xmlHandler.getEblurl();
		// This target reads lowercase "url" and "id" keys, unlike the uppercase keys the other
		// detail pages get.
		bundle.putString("url", url);
		bundle.putString("id", no);
		login();
		startOtherActivity(BillDetail_1.class, bundle, true);

		return true;
	}

	/**
	 * 跳转到问卷页面
	 * 
	 * @param no
	 *            问卷ID
	 */
	private boolean redirectToQuestion(String no) {
		Bundle bundle = new Bundle();
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "202350");
		head.put("MBLNO", Constants.DEFAULT_MOBILE);
		body.put("SVYNO", no);

		QuestionHandler questionHandler = new QuestionHandler();
		Tools.requestToParse(head, body, questionHandler);

		// Success here needs both a response code of 1 and the exact rspcd string, rather than
		// checkData as the other redirects use.
		if (questionHandler.getResponseCode() != 1
				|| !"000000".equals(questionHandler.getRspcd())) {
			LogUtils.w(getClass(),
					"get question error.responseCode:"
							+ questionHandler.getResponseCode() + ",info:"
							+ questionHandler.getErrorInfo());
			return false;
		}

		SurveyBean surveyBean = questionHandler.getSurveyBean();
		surveyBean.setIsAnswer(0);
		// 设置问卷手机号为当前登陆手机号
		surveyBean.setMobile(this.getAppGlobalData().getCurrentUser()
				.getMobnum());
		surveyBean.setNo(no);
		surveyBean.setSvyend(questionHandler.getSvyend());
		surveyBean.setSvystr(questionHandler.getSvystr());
		
		surveyBean.setMerclogo(questionHandler.getMercLogo());
		surveyBean.setRwdDsc(questionHandler.getRwdDsc());

		List<QuestionBean> beanList = questionHandler.getQuestionList();
		// With no questions the survey cannot be shown, so false is returned and no activity
		// starts.
		if (beanList == null || beanList.size() == 0) {
			LogUtils.w(getClass(), "questionList is empty");
			return false;
		}

		// Every question is tied to the survey number and the survey's mobile number, and starts
		// with an empty answer.
		for (QuestionBean bean : beanList) {
			System.out.println("mobile:"+this.getAppGlobalData().getCurrentUser().getMobnum());
			bean.setMobile(surveyBean.getMobile());
			bean.setSurveyNo(no);
			bean.setAnswer("");
		}

		// 登陆状态,插入数据库
		if (this.getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN) {
			SurveyDB.save(this, surveyBean, beanList);
		}

		// Copied into a Vector because putSerializable needs a Serializable value, which the List
		// interface does not promise.
		Vector<QuestionBean> vs = new Vector<QuestionBean>(beanList.size());

		for (QuestionBean bean : beanList) {
			vs.add(bean);
		}

		bundle.putSerializable("survey", surveyBean);
		bundle.putSerializable("questionList", vs);
		LogUtils.d(getClass(), "start Question,surveyNo:"
				+ surveyBean.getNo() + ",size:" + vs.size());
		login();
		startOtherActivity(Question.class, bundle, true);
		return true;
	}

	/**
	 * 自动登录
	 */
	public boolean login() {
		// Once a login has succeeded the status stays set, so the several login calls along one
		// start path send at most one successful request.
		if (this.getAppGlobalData().getStatus() == AppGlobalData.NOMAL_LOGIN) {
			// 正常登陆状态，直接返回
			return true;
		}

		// A blank mobile number on the saved user means there is no account to log in with, so no
		// request is sent.
		if (StringUtils.isBlank(localAccessor.getDefaultUser().getMobnum())) {
			LogUtils.d(getClass(), "no default user");
			return false;
		}

		// 正常登录
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "100000");
		head.put("MBLNO", localAccessor.getDefaultUser().getMobnum());
		body.put("PLAT", "Android");
		body.put("MODEL", "Android");
		body.put("MERINF", "Android");
		body.put("PROM_ID", ChannelUtil.getChannel(this));
		body.put("IMEI", FeidanUtils.getIMEI(this));
		body.put("PASSWD", localAccessor.getDefaultUser().getPsd());
		loginHandler = new LoginHandler();
		Tools.requestToParse(head, body, loginHandler);

		if (!loginHandler.checkData(Feidan.this, false)) {
			return false;
		}

		// The new session id is written onto the saved user and into the global data, so later
		// requests can send it.
		String sessid = loginHandler.getSessionid();
		User user = localAccessor.getDefaultUser();
		user.setSessionid(sessid);

		appGlobalData = (AppGlobalData) getApplicationContext();
		appGlobalData.setCurrentUser(user);
		appGlobalData.setSessionId(sessid);
		appGlobalData.setStatus(AppGlobalData.NOMAL_LOGIN);

		// Only positive intervals replace the static values, so a zero or missing value from the
		// server keeps the previous setting.
		if (loginHandler.getAskitv() > 0) {
			AppGlobalData.askitv = loginHandler.getAskitv();
		}
		if (loginHandler.getPicitv() > 0) {
			AppGlobalData.picitv = loginHandler.getPicitv();
		}

		// 只有当全局城市为空或为默认编号时才更新
		if (StringUtils.isBlank(appGlobalData.getCityNo())
				|| appGlobalData.getCityNo().equals("000000")) {
			appGlobalData.setCity(loginHandler.getCitynm());
			appGlobalData.setCityNo(loginHandler.getCitycd());
			LogUtils.d(getClass(), "city:" + loginHandler.getCitynm() + ",num:"
					+ loginHandler.getCitycd());
		}
		LogUtils.d(getClass(), "login success,askitv="
				+ AppGlobalData.askitv + ",picitv=" + AppGlobalData.picitv);
		this.setNomalLogin();
		startAppService();
		return true;

	}

	/**
	 * 查询后台是否重定向到其他页面
	 * 
	 * @param user
	 */
	private boolean isRedirectToInfo(User user) {
		Map<String, String> head = new HashMap<String, String>();
		Map<String, String> body = new HashMap<String, String>();
		head.put("TXNCD", "202720");
		// Asks the server whether this user should be sent to a particular page; the body is empty
		// and only the mobile number identifies the user.
		head.put("MBLNO", user.getMobnum());
		systemInfoHandler = new SystemInfoHandler();
		Tools.requestToParse(head, body, systemInfoHandler);

		if (!systemInfoHandler.checkData(Feidan.this, false)) {
			return false;
		}

		// 格式化后输出到首页提示用户
		if (!StringUtils.isBlank(systemInfoHandler.getInforminf())) {
			showRewardNotification(systemInfoHandler.getInforminf());
		}

		String url = systemInfoHandler.getUrl();
		// A blank URL means there is nothing to open, so the caller shows the coupon home page.
		if (StringUtils.isBlank(url)) {
			LogUtils.d(getClass(), "systemInfo url is empty");
			return false;
		}

		// URL, CPLFLG and MERCNO go to every target; the type then picks the activity and which id
		// and name keys are added.
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("CPLFLG", systemInfoHandler.getCplflg());
		bundle.putString("MERCNO", systemInfoHandler.getMercno());
		if ("10000".equals(systemInfoHandler.getType())) { // 10000优惠券
															// id
															// 优惠券id
															// name
															// 优惠券名称
			bundle.putString("PRMNO", systemInfoHandler.getId());
			bundle.putString("PRMNAME", systemInfoHandler.getName());
			startOtherActivity(WebViewShowCoupon.class, bundle, false);

		} else if ("20000".equals(systemInfoHandler.getType())) { // 20000活动
																	// id
																	// 活动ID
																	// name
																	// 活动名称
			bundle.putString("ITEMNO", systemInfoHandler.getId());
			bundle.putString("SUBJECT", systemInfoHandler.getName());
			bundle.putString("CLSNO", "-1");
			startOtherActivity(WebViewShowActivity.class, bundle, false);

		} else if ("30000"
				.equals(systemInfoHandler.getType())) { // 30000新入商品 id 新入商品id
														// name 新入商品名称
			bundle.putString("GDSNO", systemInfoHandler.getId());
			bundle.putString("GDSNAME", systemInfoHandler.getName());
			startOtherActivity(WebViewShowNewGoods.class, bundle, false);

		} else if ("40000".equals(systemInfoHandler.getType())) { // 40000
																	// 普通url
			startOtherActivity(WebViewShowCommon.class, bundle, true);
		} else {
			// An unknown type opens nothing and returns false, so the caller falls back to the
			// home page.
			return false;
		}

		return true;
	}

	/**
	 * 获取当前地址CID
	 */
	private void getCity() {
		// Without a cell location provinceAndCity stays null and the fallback below supplies an
		// empty name.
		cidlac = LocationUtil.getInstance().getCidLac(this);
		if (cidlac != null) {
			provinceAndCity = LocationUtil.getInstance().getProvinceAndCity(
					cidlac[0], cidlac[1]);
		}
		if (provinceAndCity == null) {
			provinceAndCity = new String[1];
			provinceAndCity[0] = "";
		}
		// The character class removes each 市, 省 and | character, so "广东省" is searched as "广东".
		List<CityBean> citys = CityDB.searchCity(this, provinceAndCity[0]
				.replaceAll("[市|省]", ""));

		AppGlobalData data = (AppGlobalData) getApplication();
		// The first matching row becomes the global city; with no match the city is "全国" with an
		// empty number, which lets a later login set the server's city.
		if (citys.size() > 0) {
			data.setCity(citys.get(0).getName());
			data.setCityNo(citys.get(0).getId());
		} else {
			data.setCity("全国");
			data.setCityNo("");
			LogUtils.d(getClass(), "CityDB.searchCity() is empty result");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 屏蔽BACK按钮 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断当前用户是否是第一次登陆
	 * 
	 * @return true表示第一次登陆;false表示第N次
	 */
	public boolean isFirstLogin() {
		// getPreferences gives preferences private to this activity, so the "first" flag is kept
		// apart from other screens.
		SharedPreferences share = this.getPreferences(Context.MODE_PRIVATE);
		boolean isFirst = share.getBoolean("first", true);
		// Written at once on the first call, so the first call returns true and every later call,
		// in this launch or later ones, returns false until the app's data is cleared.
		share.edit().putBoolean("first", false).commit();
		LogUtils.d(getClass(), "is first:" + isFirst);
		return isFirst;
	}
}
