/*
 * Drives the app's shop screens under Robolectric against one shared stub server, whose data each
 * test seeds and then reads back. setUp resets that server, makes a fresh Phone and turns off the
 * help popups, so each test starts from the server's seed data. A test logs in, starts a screen,
 * lets the main looper settle, and then checks texts, list rows, toasts, alerts and the intents
 * the app asked for. The row helpers ask each list's adapter for its views directly, so rows that
 * are off screen or in hidden tabs can be checked too. Follow, join and member records are checked
 * in the server's data, not only on screen.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.view.MyViewGroup;
import com.solroto.feidan.xml.ShopCouponBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import stub.Phone;
import stub.StubServer;

/**
 * Home (Coupon), finding shops (ShopSearch, CitySelect, ShopList, IndistinctShopSearch,
 * ProvinceSelect), the shop page (ShopMain, MemberRegister), ShopActivity, Favorite and the
 * offline cache, on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShopsTest.PhoneTabHost.class, ShopsTest.PhoneTabSpec.class, ShopsTest.PhoneTabActivity.class })
public class ShopsTest {
	/*
	 * Robolectric's TabHost, TabSpec and TabActivity shadows keep tabs in a list of their own (no
	 * indicators in the TabWidget, which ShopMain.clearNotificeNum reads; no content switch). These
	 * empty shadows let the framework's own code run, as on a phone.
	 */
	@Implements(TabHost.class)
	public static class PhoneTabHost extends ShadowViewGroup {
	}

	// Like PhoneTabHost, it declares no methods, so calls on TabSpec reach the framework class
	// itself.
	@Implements(TabHost.TabSpec.class)
	public static class PhoneTabSpec {
	}

	// Keeps the ActivityGroup shadow under TabActivity but adds nothing of its own for
	// TabActivity.
	@Implements(TabActivity.class)
	public static class PhoneTabActivity extends ShadowActivityGroup {
	}

	// The stub server's demo account; every test that needs a session logs in with it.
	private static final String USER = StubServer.DEMO_USER;
	// Merchant numbers from the server's seed data. HUSHANG and COFFEE are followed by USER at the
	// start. CINEMA is not followed: home does not list it until a test follows it.
	private static final String HUSHANG = "6660000000100001";
	private static final String COFFEE = "6660000000100002";
	private static final String CINEMA = "6660000000100004";
	private Phone phone;

	// Runs before each test.
	@Before
	public void setUp() throws Exception {
		// The reset comes before the new Phone, so no data added by an earlier test reaches this
		// one.
		StubServer.shared().reset();
		phone = new Phone();
		// Keeps home's help popups from covering screens.
		// homeHelpPopupsStepThroughAndCanBeTurnedOff turns them back on through the preferences.
		LocalAccessor.getInstance(phone.app).setNotNeedShowHelp();
	}

	// Extras come as key/value pairs. The loop stops once k + 1 reaches the length, so an odd last
	// key is dropped: ("a", "1", "b") puts only a=1.
	private Intent intent(Class<?> screen, String... extras) {
		Intent i = new Intent(phone.app, screen);
		for (int k = 0; k + 1 < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	/** The next screen the app asked for, without starting it. */
	private Intent started() {
		// Robolectric pops the oldest recorded intent, so each call uses one up. An earlier screen
		// start that was never read would be returned first.
		return shadowOf(phone.app).getNextStartedActivity();
	}

	/** Checks that the app asked for the screen with these extras; returns its intent. */
	private Intent opened(Class<?> screen, String... extras) {
		// Reads the intent with started(), so it uses up one request.
		Intent i = started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		for (int k = 0; k + 1 < extras.length; k += 2) {
			// The key is passed as the assertion message, so a failure names the extra that
			// differed.
			assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
		}
		return i;
	}

	private static List<String> texts(Activity a) {
		return Phone.texts(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** Taps row i of the list. */
	private void tapRow(Activity a, int id, int i) {
		// Passes the row built by row(), with position i and also i as the id; the adapter's own
		// getItemId is not used. The 300 ms settle lets the click's loading or intent run before
		// the test checks it.
		list(a, id).performItemClick(row(a, id, i), i, i);
		phone.settle(300);
	}

	/** The view of row i with the list as its parent (buttons inside rows use it). */
	private static View row(Activity a, int id, int i) {
		// Each call inflates a fresh row, because convertView is null. A button found in it is not
		// the one on screen, but it carries the listeners the adapter set.
		AdapterView<?> l = list(a, id);
		return l.getAdapter().getView(i, null, l);
	}

	private void addShops(String mclsno, String city, int n) {
		for (int i = 0; i < n; i++) {
			// Merchant numbers count up from suffix 10. For example, n = 3 gives
			// ...7770000000000010 to ...12, each with star 5 in the given category and city. The
			// two-digit suffix holds while n is at most 90.
			StubServer.shared().data().add("shop", "MERCNO", "77700000000000" + (10 + i), "MERCNM", "测试商户" + i,
					"CITYCD", city, "MCLSNO", mclsno, "STAR", "5");
		}
	}

	/** The shop page of a followed shop, as home opens it for a non-member. */
	private Intent hushang() {
		// VIPFLG "1" and TINTYP "0" are exactly what homeShowsFollowedShopsBadgesAndPosters
		// expects home to pass for this shop.
		return intent(ShopMain.class, "MERCNO", HUSHANG, "MERCNM", "沪上本帮菜馆", "VIPFLG", "1", "TINTYP", "0");
	}

	private static String day(int fromToday) {
		// Today plus fromToday whole days of 86400000 ms, in yyyyMMdd with the default time zone.
		// The long literal keeps the product from overflowing int once fromToday passes 24.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/** The texts of each row of a list, shown or not (a hidden tab's list too). */
	private static List<String> rows(Activity a, int id) {
		// Walks the adapter's count, not the list's children, so rows past the screen and lists on
		// hidden tabs are included.
		AdapterView<?> l = list(a, id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			collect(l.getAdapter().getView(i, null, l), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Only visible TextViews count, and EditTexts and Buttons among them. Texts come out depth
		// first, in child order, row after row.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The text of one view of each row of a list. */
	private static List<String> titles(Activity a, int id, int title) {
		AdapterView<?> l = list(a, id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(title)).getText().toString());
		}
		return out;
	}
	/** The message of the alert shown last. */
	private static String alert() {
		// Reads the latest AlertDialog Robolectric recorded, so a test must check it before
		// another alert replaces it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void tab(TabHost tabs, int i) {
		// Clicks the indicator view in the TabWidget; the empty tab shadows let that indicator
		// exist. The 500 ms settle lets the tab's load finish.
		tabs.getTabWidget().getChildTabViewAt(i).performClick();
		phone.settle(500);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		// Same settle as tab(), for buttons that start a server request.
		a.findViewById(id).performClick();
		phone.settle(500);
	}

	private boolean follows(String mblno, String mercno) {
		// Looks only at the server's follow table, whatever the screen shows.
		return StubServer.shared().data().first("follow", "MBLNO", mblno, "MERCNO", mercno) != null;
	}

	// ---------------------------------------------------------------- home

	@Test
	public void homeShowsFollowedShopsBadgesAndPosters() {
		// Two identical type 01 notices for HUSHANG should make its row show the number_2 badge,
		// while a shop with no notices hides the badge.
		phone.logIn(USER);
		NoticeBean notice = new NoticeBean();
		notice.setType("01");
		notice.setGrpflg("G");
		notice.setMobile(USER);
		notice.setMercno(HUSHANG);
		// The same bean is inserted twice; the badge check counts on two rows being stored.
		NoticeDB.insert(phone.app, Arrays.asList(notice, notice));

		Activity home = phone.start(intent(Coupon.class));
		List<String> texts = texts(home);
		assertTrue(texts.containsAll(Arrays.asList("沪上本帮菜馆", "静安咖啡工坊", "徐汇书香书店")));
		assertFalse(texts.contains("示例商户一"));
		// Row 0 is HUSHANG, the shop tapRow opens further down.
		ImageView badge = (ImageView) row(home, R.id.couponlist, 0).findViewById(R.id.couponNumIcon);
		assertEquals(R.drawable.number_2, shadowOf(badge.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row(home, R.id.couponlist, 1).findViewById(R.id.couponNumIcon).getVisibility());

		// The home posters of Shanghai (coupon, activity, goods), one shown at a time; a tap opens
		// the page of the one shown.
		MyViewGroup posters = (MyViewGroup) home.findViewById(R.id.myViewGroup);
		assertEquals(3, posters.getChildCount());
		String[][] pages = { { "PRMNO", "10000000000000100001" }, { "ITEMNO", "20000000000000100002" },
				{ "GDSNO", "30000000000000100003" } };
		for (int k = 0; k < 3; k++) {
			int shown = 0;
			// Finds whichever poster is visible. The pages table is indexed by that position, so
			// the check does not depend on the order in which posters rotate.
			while (posters.getChildAt(shown).getVisibility() != View.VISIBLE) {
				shown++;
			}
			posters.performClick();
			assertEquals(pages[shown][1], started().getStringExtra(pages[shown][0]));
			// Advancing the main looper by AppGlobalData.picitv seconds lets the poster timer move
			// on before the next round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppGlobalData.picitv));
		}

		tapRow(home, R.id.couponlist, 0);
		opened(ShopMain.class, "MERCNO", HUSHANG, "MERCNM", "沪上本帮菜馆", "VIPFLG", "1", "TINTYP", "0");
		home.findViewById(R.id.couponfavbtn).performClick();
		opened(ShopSearch.class);
	}

	@Test
	public void homePagesOnScrollAndRefreshes() {
		phone.logIn(USER);
		// Nine added follows plus the three seeded ones make 12. The first page holds 10, one
		// scroll loads the last 2, and a second scroll finds no more and leaves 12.
		addShops("01", "310000", 9);
		for (int i = 0; i < 9; i++) {
			StubServer.shared().data().add("follow", "MBLNO", USER, "MERCNO", "77700000000000" + (10 + i));
		}
		Activity home = phone.start(intent(Coupon.class));
		AbsListView grid = (AbsListView) home.findViewById(R.id.couponlist);
		assertEquals(10, grid.getAdapter().getCount());
		phone.scrollToEnd(grid);
		assertEquals(12, grid.getAdapter().getCount());
		assertTrue(texts(home).contains("测试商户8"));
		phone.scrollToEnd(grid);
		assertEquals(12, grid.getAdapter().getCount());

		// With one follow gone, 11 remain. Refresh reloads from page one, so the list goes back to
		// 10 rows and the coffee shop is gone.
		StubServer.shared().data().remove("follow", "MBLNO", USER, "MERCNO", COFFEE);
		home.findViewById(R.id.fresh).performClick();
		phone.settle(600);
		assertEquals(10, grid.getAdapter().getCount());
		assertFalse(texts(home).contains("静安咖啡工坊"));
	}

	@Test
	public void homeReloadsAfterFollowingElsewhere() {
		phone.logIn(USER);
		// The controller is kept so the test can take home through stop and restart itself.
		ActivityController<Coupon> home = Robolectric.buildActivity(Coupon.class, intent(Coupon.class)).setup();
		phone.settle(500);
		assertFalse(texts(home.get()).contains("浦东星光影城"));
		home.pause().stop();

		Activity shop = phone.start(intent(ShopMain.class, "MERCNO", CINEMA, "MERCNM", "浦东星光影城", "VIPFLG", "1", "TINTYP", "1"));
		shop.findViewById(R.id.attentionButton).performClick();
		phone.settle(500);
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		// Following in ShopMain should make home's resume reload the list and clear
		// Coupon.isNeedFresh, as the last two checks expect.
		assertTrue(follows(USER, CINEMA));
		shop.finish();

		home.restart().start().resume();
		phone.settle(600);
		assertTrue(texts(home.get()).contains("浦东星光影城"));
		assertFalse(Coupon.isNeedFresh);
	}

	@Test
	public void homeHelpPopupsStepThroughAndCanBeTurnedOff() {
		// Undoes setUp's setNotNeedShowHelp by writing the preference directly, before home
		// starts.
		phone.app.getSharedPreferences(LocalAccessor.PREFS_FILE, Context.MODE_PRIVATE).edit().putBoolean("need_show_help", true).commit();
		phone.logIn(USER);
		phone.start(intent(Coupon.class));
		phone.settle(1200);
		String[] pages = { "进入商户页面可关注商户", "点击商户图标", "左右滑动海报", "点击“刷新”更新商户列表" };
		PopupWindow pw = null;
		for (String page : pages) {
			// Home shows the first popup by itself. Each later one appears after a tap on the
			// previous popup's content, and its first text must start with the expected page.
			if (pw != null) {
				pw.getContentView().performClick();
			}
			pw = shadowOf(phone.app).getLatestPopupWindow();
			assertTrue(pw.isShowing());
			List<String> words = new ArrayList<String>();
			collect(pw.getContentView(), words);
			assertTrue(words.get(0), words.get(0).startsWith(page));
		}
		// The popup button closes the popup and also saves the choice to show no more help.
		pw.getContentView().findViewById(R.id.popupButton).performClick();
		assertFalse(pw.isShowing());
		assertFalse(LocalAccessor.getInstance(phone.app).isNeedShowHelp());
	}

	// ---------------------------------------------------------------- finding shops

	@Test
	public void shopSearchListsCategoriesChangesCityAndFindsMerchants() {
		phone.logIn(USER);
		Activity search = phone.start(intent(ShopSearch.class));
		assertEquals("上海市", text(search, R.id.changeCity));
		// rows() gives each category's name followed by its shop count, so "餐饮美食", "3" means three
		// shops of that kind in 310000.
		assertEquals(Arrays.asList("餐饮美食", "3", "休闲娱乐", "1", "购物", "1", "丽人", "1"), rows(search, R.id.listView));
		tapRow(search, R.id.listView, 0);
		opened(ShopList.class, "MCLSNO", "01", "MCLSNM", "餐饮美食", "PRO", "310000", "CITY_NAME", "上海市");

		// A blank search is refused; the list stays the category list, which a city change reloads.
		click(search, R.id.searchButton);
		// Nothing has been typed yet, so the search is refused before any request.
		assertEquals("请填写搜索内容", alert());

		// Another city: CitySelect lists the cities, the choice comes back and becomes the app's city.
		search.findViewById(R.id.changeCity).performClick();
		// CitySelect is handed the current city's name and number.
		Intent pick = opened(CitySelect.class, "city", "上海市", "no", "310000");
		Activity cities = phone.start(pick);
		assertEquals("上海市", text(cities, R.id.cc));
		assertEquals(Arrays.asList("全国", "上海市", "北京市", "广州市", "杭州市"), rows(cities, R.id.cityList));
		tapRow(cities, R.id.cityList, 0);
		// Row 0 returns the whole country with id "". A null id would concatenate as "null", so
		// the check fails then. The app's city number is set before the result is handed back.
		Intent chosen = shadowOf(cities).getResultIntent();
		assertEquals("全国" + "", chosen.getStringExtra("city") + chosen.getStringExtra("id"));
		assertEquals("", ((AppGlobalData) phone.app).getCityNo());
		// Robolectric does not pass results between screens started on their own, so the test
		// delivers CitySelect's result to the search screen itself.
		shadowOf(search).receiveResult(pick, shadowOf(cities).getResultCode(), chosen);
		phone.settle(500);
		assertEquals("全国", text(search, R.id.changeCity));
		// The counts are for the whole country now, so some rise, such as 3 to 5.
		assertEquals(Arrays.asList("餐饮美食", "5", "休闲娱乐", "1", "购物", "2", "丽人", "1"), rows(search, R.id.listView));

		type(search, R.id.searchText, "咖啡");
		click(search, R.id.searchButton);
		assertEquals("共有2家商户", text(search, R.id.totla));
		assertTrue(texts(search).containsAll(Arrays.asList("静安咖啡工坊", "淮海路咖啡小馆")));
		tapRow(search, R.id.listView, 1);
		// The shop opened from a whole-country search carries the whole country's empty CITY_NO.
		opened(ShopMain.class, "MERCNO", "6660000000100005", "MERCNM", "淮海路咖啡小馆", "TINTYP", "1", "VIPFLG", "1", "CITY_NO", "");
		row(search, R.id.listView, 1).findViewById(R.id.btnaddattention).performClick();
		phone.settle(500);
		assertEquals("添加关注成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(follows(USER, "6660000000100005"));
		// A follow from the search list also marks home for reloading.
		assertTrue(Coupon.isNeedFresh);
	}

	@Test
	public void shopListPagesACategoryTogglesFollowAndSearchesInIt() {
		phone.logIn(USER);
		// 11 added shops plus the seeded cinema make 12 in category 02: a page of 10, then 2 more.
		// The cinema comes first.
		addShops("02", "310000", 11);
		Activity list = phone.start(intent(ShopList.class, "MCLSNO", "02", "MCLSNM", "休闲娱乐", "PRO", "310000", "CITY_NAME", "上海市"));
		assertEquals("休闲娱乐", text(list, R.id.title));
		assertEquals("共有12家商户", text(list, R.id.totalNum));
		AbsListView shops = (AbsListView) list.findViewById(R.id.shoplist);
		assertEquals(10, shops.getAdapter().getCount());
		phone.scrollToEnd(shops);
		assertEquals(12, shops.getAdapter().getCount());

		View follow = row(list, R.id.shoplist, 0).findViewById(R.id.btnaddattention);
		follow.performClick();
		phone.settle(500);
		assertEquals("添加关注成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(follows(USER, CINEMA));
		// The follow button's background turns into the followed picture, and a second tap
		// unfollows.
		assertEquals(R.drawable.btn_attentionded, shadowOf(follow.getBackground()).getCreatedFromResId());
		follow.performClick();
		phone.settle(500);
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(USER, CINEMA));

		tapRow(list, R.id.shoplist, 0);
		opened(ShopMain.class, "MERCNO", CINEMA, "TINTYP", "1", "CITY_NO", "310000", "CITY_NAME", "上海市");

		type(list, R.id.searchText, "影城");
		click(list, R.id.searchButton);
		// Searching inside the list narrows it to that category and updates the total.
		assertEquals(Arrays.asList("浦东星光影城"), titles(list, R.id.shoplist, R.id.shopitemtitle));
		assertEquals("共有1家商户", text(list, R.id.totalNum));
	}

	@Test
	public void shopListSaysSoWhenNothingIsFound() {
		phone.logIn(USER);
		// Category 05 has no shops in the seed data. No CITY_NAME is passed here.
		Activity list = phone.start(intent(ShopList.class, "MCLSNO", "05", "MCLSNM", "生活服务", "PRO", "310000"));
		assertEquals("没有商铺信息", alert());
		type(list, R.id.searchText, "咖啡");
		click(list, R.id.searchButton);
		// An empty search result gets its own alert, distinct from the empty category's.
		assertEquals("未搜索到商铺信息", alert());
	}

	@Test
	public void indistinctSearchFindsFollowsAndOpensShops() {
		phone.logIn(USER);
		Activity search = phone.start(intent(IndistinctShopSearch.class));
		// Here an empty name is refused with a different alert than ShopSearch's.
		click(search, R.id.searchButton);
		assertEquals("商铺名称不能为空！", alert());
		type(search, R.id.searchText, "咖啡");
		click(search, R.id.searchButton);
		phone.settle(300);
		List<String> found = rows(search, R.id.searchShopList);
		assertTrue(found.containsAll(Arrays.asList("静安咖啡工坊", "淮海路咖啡小馆")));
		assertFalse(found.contains("测试商户1"));
		// the row of the followed 静安咖啡工坊, reused for 淮海路咖啡小馆 that the user does not follow
		AdapterView<?> l = list(search, R.id.searchShopList);
		View followed = l.getAdapter().getView(0, null, l);
		assertEquals(R.drawable.btn_attentionded, shadowOf(followed.findViewById(R.id.btnaddattention).getBackground()).getCreatedFromResId());
		View reused = l.getAdapter().getView(1, followed, l);
		assertEquals(R.drawable.btn_add_attention, shadowOf(reused.findViewById(R.id.btnaddattention).getBackground()).getCreatedFromResId());

		View row = row(search, R.id.searchShopList, 1);
		row.findViewById(R.id.btnaddattention).performClick();
		phone.settle(500);
		// This screen reports the follow with an alert, where ShopList uses a toast.
		assertEquals("操作成功！", alert());
		assertTrue(follows(USER, "6660000000100005"));
		// The logo in the row opens the shop page with the shop's VIPFLG.
		row.findViewById(R.id.shopitemlogo).performClick();
		opened(ShopMain.class, "MERCNO", "6660000000100005", "MERCNM", "淮海路咖啡小馆", "VIPFLG", "1");
	}

	@Test
	public void provinceSelectPicksACityOfTheProvinceOrTheWholeCountry() {
		Activity pick = phone.start(intent(ProvinceSelect.class, "city", "广州市"));
		assertEquals("广州市", text(pick, R.id.currentCity));
		// Row 9 opens a dialog of its cities; the first item, 上海市, is chosen.
		tapRow(pick, R.id.provinceList, 9);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上海市", shadowOf(cities).getItems()[0].toString());
		shadowOf(cities).clickOnItem(0);
		Intent chosen = shadowOf(pick).getResultIntent();
		// The chosen city's name and number come back, and the screen finishes.
		assertEquals("上海市310000", chosen.getStringExtra("city") + chosen.getStringExtra("id"));
		assertTrue(pick.isFinishing());

		Activity again = phone.start(intent(ProvinceSelect.class));
		// Clicking row 0's own view, not an item click, returns RESULT_OK with id "000000" for the
		// whole country, where CitySelect uses "".
		row(again, R.id.provinceList, 0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals("000000", shadowOf(again).getResultIntent().getStringExtra("id"));
	}

	// ---------------------------------------------------------------- the shop page

	@Test
	public void shopMainShowsItsTabsOpensRowsAndUnfollows() {
		phone.logIn(USER);
		// The join record marks USER as taking part in this activity, so its row shows one
		// participant and the joined label.
		StubServer.shared().data().add("join", "MBLNO", USER, "ITEMNO", "20000000000000100001");
		Activity shop = phone.start(hushang());
		TabHost tabs = (TabHost) shop.findViewById(R.id.tabhost);
		// ShopMain opens on tab 2, the activities. Items only for members stay off that tab and
		// show on tab 3.
		assertEquals(2, tabs.getCurrentTab());
		List<String> texts = texts(shop);
		assertTrue(texts.containsAll(Arrays.asList("沪上本帮菜馆", "上海市", "本帮菜十人团购", "已有1人参团", "已参团", "截止日期: 2026/12/20")));
		assertFalse(texts.contains("会员年夜饭抢购"));
		tapRow(shop, R.id.tabActivityList, 0);
		opened(WebViewShowActivity.class, "ITEMNO", "20000000000000100001", "SUBJECT", "本帮菜十人团购", "CLSNO", "01", "CPLFLG", "1", "MERCNO", HUSHANG);

		tab(tabs, 0);
		assertEquals(Arrays.asList("满100减20代金券"), titles(shop, R.id.tabCouponList, R.id.couponTitle));
		tapRow(shop, R.id.tabCouponList, 0);
		opened(WebViewShowCoupon.class, "PRMNO", "10000000000000100001", "PRMNAME", "满100减20代金券", "CPLFLG", "0", "MERCNO", HUSHANG);
		tab(tabs, 1);
		assertEquals(Arrays.asList("秘制红烧肉"), titles(shop, R.id.tabNewList, R.id.name));
		tapRow(shop, R.id.tabNewList, 0);
		opened(WebViewShowNewGoods.class, "GDSNO", "30000000000000100001", "GDSNAME", "秘制红烧肉", "MERCNO", HUSHANG);
		tab(tabs, 3);
		assertTrue(texts(shop).containsAll(Arrays.asList("会员专享8折券", "会员年夜饭抢购")));

		// Tapping the follow text unfollows, and the follow button comes back into view.
		click(shop, R.id.attentionText);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(follows(USER, HUSHANG));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.attentionButton).getVisibility());
	}

	@Test
	public void shopMainPagesAndFiltersByCity() {
		phone.logIn(USER);
		// Eleven goods for COFFEE: the goods tab shows 10, and a scroll later reaches 11.
		for (int i = 0; i < 11; i++) {
			StubServer.shared().data().add("goods", "GDSNO", "390000000000000000" + (10 + i), "MERCNO", COFFEE,
					"GDSNAME", "咖啡杯" + i, "VIPFLG", "0");
		}
		Activity shop = phone.start(intent(ShopMain.class, "MERCNO", COFFEE, "MERCNM", "静安咖啡工坊", "VIPFLG", "1", "TINTYP", "0"));
		TabHost tabs = (TabHost) shop.findViewById(R.id.tabhost);
		tab(tabs, 1);
		AbsListView goods = (AbsListView) shop.findViewById(R.id.tabNewList);
		assertEquals(10, goods.getAdapter().getCount());
		// the members tab asks for its own first page, whatever page the goods tab has reached
		tab(tabs, 3);
		assertTrue(texts(shop).contains("耶加雪菲咖啡豆"));
		tab(tabs, 1);
		phone.scrollToEnd(goods);
		assertEquals(11, goods.getAdapter().getCount());

		tab(tabs, 0);
		assertEquals(Arrays.asList("咖啡买一送一"), titles(shop, R.id.tabCouponList, R.id.couponTitle));
		// The city dialog lists the whole country and then the cities of this shop's coupons.
		// Picking index 2 should reload the coupons, listing that city's coupon first.
		click(shop, R.id.city);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("全国,上海市,杭州市", String.join(",", (CharSequence[]) shadowOf(cities).getItems()));
		shadowOf(cities).clickOnItem(2);
		phone.settle(500);
		assertEquals("杭州市", text(shop, R.id.city));
		assertEquals(Arrays.asList("杭州新店开业券", "咖啡买一送一"), titles(shop, R.id.tabCouponList, R.id.couponTitle));
	}

	@Test
	public void membersOnlyRowsAskANonMemberToRegisterFirst() {
		// The form is checked in order: name, birthday, email, then the agreement box. Each submit
		// shows the alert for the first gap left.
		phone.logIn(USER);
		Activity shop = phone.start(hushang());
		tab((TabHost) shop.findViewById(R.id.tabhost), 3);
		tapRow(shop, R.id.tabMemberList, 0);
		Intent ask = opened(MemberRegister.class, "MERCNO", HUSHANG, "MERCNM", "沪上本帮菜馆", "PRMNO", "10000000000000100002");
		Activity register = phone.start(ask);
		assertTrue(texts(register).contains("感谢你注册沪上本帮菜馆会员！"));

		click(register, R.id.submit);
		assertEquals("姓名不能为空", alert());
		type(register, R.id.name, "张伟");
		click(register, R.id.submit);
		assertEquals("生日不能为空", alert());
		register.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May. It shows as 5月, and the server stores
		// 19900520.
		shadowOf(date).getOnDateSetListenerCallback().onDateSet(null, 1990, 4, 20);
		assertEquals("1990年5月20日", text(register, R.id.birthday));
		click(register, R.id.submit);
		assertEquals("邮箱不能为空", alert());
		type(register, R.id.email, "zhangwei@example.com");
		register.findViewById(R.id.raidoGroupFemale).performClick();
		click(register, R.id.submit);
		assertEquals("请阅读并同意注册协议", alert());
		register.findViewById(R.id.check).performClick();
		click(register, R.id.submit);
		assertEquals("恭喜，注册成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> member = StubServer.shared().data().first("member", "MBLNO", USER, "MERCNO", HUSHANG);
		assertEquals("19900520", member.get("BIRTHDAY"));
		assertEquals("女", member.get("SEX"));
		assertEquals("zhangwei@example.com", member.get("EMAIL"));

		// Back on the shop page, the item asked for opens; other members-only items open directly.
		shadowOf(shop).receiveResult(ask, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		opened(WebViewShowCoupon.class, "PRMNO", "10000000000000100002", "MERCNO", HUSHANG);
		// Now that USER is a member, a members-only row opens at once without the register screen.
		tapRow(shop, R.id.tabMemberList, 1);
		opened(WebViewShowActivity.class, "ITEMNO", "20000000000000100003");

		// The server refuses a second registration for the same shop.
		Activity again = phone.start(ask);
		type(again, R.id.name, "张伟");
		type(again, R.id.email, "zhangwei@example.com");
		again.findViewById(R.id.birthday).performClick();
		shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 1990, 4, 20);
		again.findViewById(R.id.check).performClick();
		click(again, R.id.submit);
		assertEquals("您已是该商户会员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopActivityListsEachKindInItsTabWithPaging() {
		phone.logIn(USER);
		for (int i = 0; i < 12; i++) {
			StubServer.shared().data().add("activity", "ITEMNO", "299900000000000000" + (10 + i), "MERCNO", COFFEE,
					"SUBJECT", "团购" + i, "CLSNO", "01", "DUEDATE", "20270115", "VIPFLG", "0");
		}
		// The second tab is opened while the first one still loads: each gets its own rows.
		Activity shop;
		TabHost tabs;
		// Starting the screen and switching to tab 1 both happen inside a block synchronized on
		// the shared stub server. The settle that lets loads finish comes only after the lock is
		// released.
		synchronized (StubServer.shared()) {
			shop = phone.start(intent(ShopActivity.class, "MERCNO", COFFEE, "MERCNM", "静安咖啡工坊"));
			tabs = ((TabActivity) shop).getTabHost();
			tab(tabs, 1);
		}
		phone.settle(500);
		// The flash-sale tab row shows the shop name, subject, date and number taking part.
		assertEquals(Arrays.asList("静安咖啡工坊", "周末咖啡秒杀", "2026/12/19", "已有0人参与"), rows(shop, R.id.miaoshalist));
		AbsListView group = (AbsListView) shop.findViewById(R.id.tuangouitemlist);
		// The 12 added group-buy activities page as 10, then 12.
		assertEquals(10, group.getAdapter().getCount());
		phone.scrollToEnd(group);
		assertEquals(12, group.getAdapter().getCount());
		tab(tabs, 2);
		assertEquals(10, list(shop, R.id.zazhiitemlist).getAdapter().getCount());
		tab(tabs, 3);
		assertEquals(0, list(shop, R.id.youhuilist).getAdapter().getCount());
	}

	@Test
	public void favoriteSplitsTheCollectedActivitiesEndingSoonFromLater() {
		phone.logIn(USER);
		// collected from a shop the user does not follow
		StubServer.shared().data().add("activity", "ITEMNO", "29990000000000000001", "MERCNO", "6660000000100004", "SUBJECT", "明天截止的活动",
				"CLSNO", "04", "SENDDT", "20261230", "DUEDATE", day(1), "VIPFLG", "0");
		StubServer.shared().data().add("activity", "ITEMNO", "29990000000000000002", "MERCNO", "6660000000100004", "SUBJECT", "下月截止的活动",
				"CLSNO", "04", "SENDDT", "20261230", "DUEDATE", day(30), "VIPFLG", "1");
		StubServer.shared().data().add("join", "MBLNO", USER, "ITEMNO", "29990000000000000001");
		StubServer.shared().data().add("join", "MBLNO", USER, "ITEMNO", "29990000000000000002");
		Activity fav = phone.start(intent(Favorite.class));
		List<String> soon = rows(fav, R.id.soonlist);
		List<String> later = rows(fav, R.id.longlist);
		assertTrue(soon.contains("明天截止的活动"));
		assertTrue(later.contains("下月截止的活动"));
		assertFalse(soon.contains("下月截止的活动"));
		// Seeded items from followed shops must not appear in either list.
		assertFalse(soon.contains("本帮菜十人团购") || later.contains("新年读书会"));
		// The regex turns yyyyMMdd into yyyy/MM/dd, as the later list shows the due date.
		assertTrue(later.contains(day(30).replaceAll("(....)(..)(..)", "$1/$2/$3")));
	}

	// ---------------------------------------------------------------- offline

	@Test
	public void offlineLoginShowsWhatWasCachedOnline() {
		phone.logIn(USER);
		// Visiting home and then the shop's tabs 0, 1 and 3 while online fills the offline cache.
		phone.start(intent(Coupon.class));
		Activity online = phone.start(hushang());
		TabHost tabs = (TabHost) online.findViewById(R.id.tabhost);
		tab(tabs, 0);
		tab(tabs, 1);
		tab(tabs, 3);

		// Offline login as Login does without a network: status 1, no session.
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login goes offline: flagged offline, empty session and status 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppGlobalData data = (AppGlobalData) phone.app;
		data.setOfflineLogin(true);
		data.setSessionId("");
		data.setStatus(1);
		// The stub server is reset after the online visits and before the offline screens start.
		StubServer.shared().reset();

		Activity home = phone.start(intent(Coupon.class));
		assertTrue(texts(home).containsAll(Arrays.asList("沪上本帮菜馆", "静安咖啡工坊", "徐汇书香书店")));
		assertFalse(texts(home).contains("示例商户一"));
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.myViewGroup)).getChildCount());
		Activity shop = phone.start(hushang());
		tabs = (TabHost) shop.findViewById(R.id.tabhost);
		assertEquals(Arrays.asList("满100减20代金券"), titles(shop, R.id.tabCouponList, R.id.couponTitle));
		// The cached coupon keeps its class number and name too, not only the title.
		ShopCouponBean coupon = (ShopCouponBean) list(shop, R.id.tabCouponList).getAdapter().getItem(0);
		assertEquals("01" + "代金券", coupon.getClsno() + coupon.getClsnm());
		tab(tabs, 1);
		assertEquals(Arrays.asList("秘制红烧肉"), titles(shop, R.id.tabNewList, R.id.name));
		tab(tabs, 2);
		// The activity tab's rows use the couponTitle view for their subject.
		assertEquals(Arrays.asList("本帮菜十人团购"), titles(shop, R.id.tabActivityList, R.id.couponTitle));
		tab(tabs, 3);
		assertEquals(Arrays.asList("会员专享8折券", "会员年夜饭抢购"), titles(shop, R.id.tabMemberList, R.id.couponTitle));
	}
}
