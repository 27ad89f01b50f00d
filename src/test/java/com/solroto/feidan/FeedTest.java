/*
 * Drives the bar-ball screen, recommendations, rewards and the points mall against the shared stub
 * server through a Phone helper under Robolectric. setUp resets StubServer before building a new
 * Phone, so rows one test adds with data().add or drops with data().remove do not reach the next
 * test. Most tests log in, mark the first-run guide as seen, seed server rows, open a screen, then
 * open and close sections by clicking their title views through openSection. Assertions read
 * adapter row counts, on-screen texts from Phone.texts, the next started intent, and the latest
 * dialog or toast.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.view.MyViewGroup;
import com.solroto.feidan.xml.RewardHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.StubServer;

/**
 * The bar-ball feed (Barball), recommendations (Recommend), rewards (RewardList) and the points
 * mall (MallList, ExchangeHisList) on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * The demo account the seeded rows are built around; the paging and empty-section tests log in
	 * with other numbers so the seeded rows stay out of their lists.
	 */
	private static final String USER = StubServer.DEMO_USER;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// Reset comes before the new Phone, so the phone starts against the seeded state rather
		// than against rows left by the previous test.
		StubServer.shared().reset();
		phone = new Phone();
	}

	/** The guide was seen before (what its 不再提示 button stores). */
	private void guideSeen() {
		// Stores the flag through LocalAccessor so Barball skips its guide popup; the guide test
		// leaves this out so that it does see the guide.
		LocalAccessor.getInstance(phone.app).setNotNeedShowHelp();
	}

	/**
	 * Settles 500 after the start, so the screen's first load has finished before any assertion.
	 */
	private Activity barball(Intent intent) {
		Activity a = phone.start(intent);
		phone.settle(500);
		return a;
	}

	/**
	 * The same title click opens a closed section and closes an open one, which is why tests call
	 * this twice around a section before they open the next. The 600 of settling lets the
	 * section's list load.
	 */
	private Activity openSection(Activity a, int title) {
		a.findViewById(title).performClick();
		phone.settle(600);
		return a;
	}

	/**
	 * Sends a back key-down straight to onKeyDown and returns its result; tests pair a true result
	 * with isFinishing to tell closing a guide or section apart from leaving the screen.
	 */
	private static boolean back(Activity a) {
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Reads Barball's private popup field pw by reflection so a test can see which guide step is
	 * current; it is null once back has closed the guide or when no guide was shown.
	 */
	private static PopupWindow guide(Activity a) throws Exception {
		java.lang.reflect.Field f = Barball.class.getDeclaredField("pw");
		f.setAccessible(true);
		return (PopupWindow) f.get(a);
	}

	/**
	 * The adapter count, which grows as further pages of a section load.
	 */
	private static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	/** A shop of its own, with n coupons (and one members-only coupon), each got by the user. */
	private void gotCoupons(String mblno, int n) {
		// A merchant none of the seeded rows use, so the lists in the paging test hold only these
		// coupons.
		String mercno = "6660000000900001";
		StubServer.shared().data().add("shop", "MERCNO", mercno, "MERCNM", "测试小店", "CITYCD", "310000");
		// The loop runs n + 1 times: i below n gives ordinary coupons, and i == n gives the single
		// members-only one, with VIPFLG 1. For n = 25 that is 26 coupons, 测试券0 to 测试券24 plus
		// 测试会员券.
		for (int i = 0; i <= n; i++) {
			// Pads i to five digits, so i = 7 ends in 00007 and every coupon number has the same
			// length. SENDDT below uses day i + 1, so a higher i is newer: 测试券24 lists first and
			// 测试券0 last.
			String no = String.format("900000000000000%05d", i);
			StubServer.shared().data().add("coupon", "PRMNO", no, "MERCNO", mercno, "PRMNAME", i == n ? "测试会员券" : "测试券" + i,
					"CLSNO", "01", "URL", "page/coupon/" + no, "SENDDT", String.format("202611%02d", i + 1),
					"USEDENDT", "20270101", "STCNUM", "9", "VIPFLG", i == n ? "1" : "0");
			// Every coupon, the members-only one included, is recorded as got by mblno, so it
			// belongs in that user's sections.
			StubServer.shared().data().add("got", "MBLNO", mblno, "PRMNO", no);
		}
	}

	/**
	 * Without a login, the Barball nav item goes to Login with the forward flag and Barball's
	 * class name, so a login can carry on to Barball.
	 */
	@Test
	public void barballNeedsLoginFromItsNavItem() {
		Activity recommend = phone.start(new Intent(phone.app, Recommend.class));
		recommend.findViewById(R.id.barball).performClick();
		// Only the intent Recommend asked for is read here; no Login activity is created.
		Intent login = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(BaseActivity.NEED_LOGIN_FORWARD, false));
		assertEquals(Barball.class.getName(), login.getStringExtra("class"));
	}

	/** Starts the detail page of item no as a list screen does, and presses its 领取 / 收藏 button. */
	private Activity apply(Class<? extends Activity> page, String kind, String key, String no, String mercno) {
		// Builds the intent as a list screen does: the item's page URL on the stub server, the
		// item number under its key, and the merchant.
		Intent intent = new Intent(phone.app, page).putExtra("URL", StubServer.shared().url() + "/page/" + kind + "/" + no)
				.putExtra(key, no).putExtra("MERCNO", mercno);
		Activity a = phone.start(intent);
		// The settle lets the request finish and the result dialog appear.
		a.findViewById(R.id.apply).performClick();
		phone.settle(500);
		return a;
	}

	@Test
	public void sectionsListWhatTheUserGotAndBookedFromAnyShop() {
		phone.logIn(USER);
		guideSeen();
		// a coupon of a shop the user does not follow, and goods of one he follows
		apply(WebViewShowCoupon.class, "coupon", "PRMNO", "10000000000000200001", "6660000000200001");
		// The success dialog shows that the coupon was got, though the shop is not one the user
		// follows.
		assertEquals("领取成功，请到百宝箱购物优惠进行查看！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		apply(WebViewShowNewGoods.class, "goods", "GDSNO", "30000000000000100001", "6660000000100001");
		// Goods are booked through a dialog whose view holds its input fields in order; the first
		// gets a count of 1, the second a note, and then the positive button confirms.
		AlertDialog book = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(book).getView();
		((TextView) fields.getChildAt(0)).setText("1");
		((TextView) fields.getChildAt(1)).setText("微辣");
		book.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(300);
		assertEquals("收藏成功，请到百宝箱新品推荐进行查看！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Barball is reached through Recommend's nav item while logged in, and phone.next allows
		// up to 2000 for it to start.
		Activity recommend = phone.start(new Intent(phone.app, Recommend.class));
		recommend.findViewById(R.id.barball).performClick();
		Activity a = phone.next(2000);
		assertEquals(Barball.class, a.getClass());
		phone.settle(300);
		// Sections start closed, so the coupon list has no rows until its title is clicked.
		assertEquals(0, rows(a, R.id.couponList));
		List<String> coupons = Phone.texts(openSection(a, R.id.barcoupon));
		// The single row is the coupon got from the shop the user does not follow.
		assertEquals(1, rows(a, R.id.couponList));
		assertTrue(coupons.contains("下午茶8折券"));
		shadowOf((ListView) a.findViewById(R.id.couponList)).clickFirstItemContainingText("下午茶8折券");
		Intent got = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewShowCoupon.class.getName(), got.getComponent().getClassName());
		assertEquals("10000000000000200001", got.getStringExtra("PRMNO"));
		// As in the recommend test, a coupon the user has got carries CPLFLG 1, and one he has not
		// got carries 0.
		assertEquals("1", got.getStringExtra("CPLFLG"));
		assertEquals(StubServer.shared().url() + "/page/coupon/10000000000000200001", got.getStringExtra("URL"));
		// Closes the coupon section again before the goods section is opened.
		openSection(a, R.id.barcoupon);

		List<String> goods = Phone.texts(openSection(a, R.id.newGoods));
		// The goods booked above are listed with their price.
		assertEquals(1, rows(a, R.id.newGoodsList));
		assertTrue(goods.containsAll(Arrays.asList("秘制红烧肉", "￥58")));
	}

	@Test
	public void activitiesAndMembersSectionsListWhatTheUserJoinedByItsFlag() {
		phone.logIn(USER);
		guideSeen();
		// Two joined items and one got coupon; the activity section below shows one row, and the
		// member section lists members-only items without the ordinary activity or goods.
		StubServer.shared().data().add("join", "MBLNO", USER, "ITEMNO", "20000000000000100002");
		StubServer.shared().data().add("join", "MBLNO", USER, "ITEMNO", "20000000000000100003");
		StubServer.shared().data().add("got", "MBLNO", USER, "PRMNO", "10000000000000100002");
		Activity a = openSection(barball(new Intent(phone.app, Barball.class)), R.id.activity);
		assertEquals(1, rows(a, R.id.activityList));
		shadowOf((ListView) a.findViewById(R.id.activityList)).clickFirstItemContainingText("周末咖啡秒杀");
		Intent activity = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewShowActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("20000000000000100002", activity.getStringExtra("ITEMNO"));
		// The row's intent carries the item's class number and its merchant as well as its number.
		assertEquals("02", activity.getStringExtra("CLSNO"));
		assertEquals("1", activity.getStringExtra("CPLFLG"));
		assertEquals("6660000000100002", activity.getStringExtra("MERCNO"));
		openSection(a, R.id.activity);

		List<String> members = Phone.texts(openSection(a, R.id.member));
		assertTrue(members.containsAll(Arrays.asList("会员专享8折券", "会员年夜饭抢购")));
		assertFalse(members.contains("周末咖啡秒杀"));
		assertFalse(members.contains("耶加雪菲咖啡豆"));
	}

	@Test
	public void postersOfAreaTwoOpenTheirPageAndHideWhileASectionIsOpen() {
		phone.logIn(USER);
		guideSeen();
		Activity a = barball(new Intent(phone.app, Barball.class));
		MyViewGroup posters = a.findViewById(R.id.myViewGroup);
		// 0 is View.VISIBLE: with no section open, the ad image shows.
		assertEquals(0, a.findViewById(R.id.adImage).getVisibility());
		// The two seeded posters of area 2.
		assertEquals(2, posters.getChildCount());
		// Clicking the group opens the page of the poster being shown, with its ITEMNO and
		// SUBJECT.
		posters.performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewShowActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("20000000000000100004", page.getStringExtra("ITEMNO"));
		assertEquals("浦东星光影城会员观影日", page.getStringExtra("SUBJECT"));

		openSection(a, R.id.newGoods);
		// 8 is View.GONE: once a section is open, the ad image is hidden.
		assertEquals(8, a.findViewById(R.id.adImage).getVisibility());
	}

	@Test
	public void firstRunGuideStepsThroughTheTitlesAndBackClosesIt() throws Exception {
		phone.logIn(USER);
		// No guideSeen here, so the first visit shows the guide; the extra 1000 of settling lets
		// the popup appear.
		Activity a = barball(new Intent(phone.app, Barball.class));
		phone.settle(1000);
		PopupWindow first = guide(a);
		assertTrue(first.isShowing());
		assertEquals("点击这里查看优惠券，点击任意处继续", ((TextView) first.getContentView()).getText().toString());
		// A click anywhere on the popup replaces it with the next step, so pw now holds a new
		// popup and the first one is no longer showing.
		first.getContentView().performClick();
		PopupWindow second = guide(a);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		// Back is consumed by the guide: it returns true, clears pw, hides the popup and leaves
		// the activity running.
		assertTrue(back(a));
		assertNull(guide(a));
		assertFalse(second.isShowing());
		assertFalse(a.isFinishing());

		// a later visit shows no guide
		Activity again = barball(new Intent(phone.app, Barball.class));
		phone.settle(1000);
		assertNull(guide(again));
	}

	@Test
	public void rewardOpensTheCouponSectionAndBackClosesItFirst() throws Exception {
		phone.logIn(USER);
		guideSeen();
		StubServer.shared().data().add("got", "MBLNO", USER, "PRMNO", "10000000000000100003");
		// A reply with two records is parsed into RewardHandler, and the handler is passed whole
		// to RewardList under the extra "handler".
		RewardHandler rewards = new RewardHandler();
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(("<ROOT><HEAD><RSPCD>000000</RSPCD></HEAD><BODY>"
				+ "<REC><REWARD>答卷奖励：咖啡买一送一</REWARD><MERCNO>6660000000100002</MERCNO></REC>"
				+ "<REC><REWARD>答卷奖励：新书提货券</REWARD><MERCNO>6660000000100003</MERCNO></REC>"
				+ "</BODY></ROOT>").getBytes(StandardCharsets.UTF_8)), rewards);
		Intent intent = new Intent(phone.app, RewardList.class);
		intent.putExtra("handler", rewards);
		Activity list = phone.start(intent);
		assertTrue(Phone.texts(list).containsAll(Arrays.asList("答卷奖励：咖啡买一送一", "答卷奖励：新书提货券")));

		// Tapping the second reward row starts Barball with its coupon section already open.
		shadowOf((ListView) list.findViewById(R.id.rewardlist)).performItemClick(1);
		Activity a = phone.next(1000);
		assertEquals(Barball.class, a.getClass());
		phone.settle(500);
		List<String> texts = Phone.texts(a);
		assertTrue(texts.contains("咖啡买一送一"));
		// Other section titles such as 最新商品 are hidden while the coupon section is open.
		assertFalse(texts.contains("最新商品"));
		// The got coupon appears exactly once.
		assertEquals(1, Collections.frequency(texts, "咖啡买一送一"));

		// The first back closes the section, brings back all four titles and keeps the screen. The
		// second back finishes it.
		assertTrue(back(a));
		assertTrue(Phone.texts(a).containsAll(Arrays.asList("优惠券", "最新商品", "店铺活动", "店铺会员")));
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sectionsPageOnScrollAndMembersStayOnTheirFirstPage() {
		phone.logIn("13700137000");
		guideSeen();
		// 26 got coupons for a user with no other rows, so every count below comes from them.
		gotCoupons("13700137000", 25);
		Activity a = openSection(barball(new Intent(phone.app, Barball.class)), R.id.barcoupon);
		// The first page holds 10 rows, newest first, so 测试券24 is on it.
		assertEquals(10, rows(a, R.id.couponList));
		assertTrue(Phone.texts(a).contains("测试券24"));
		openSection(a, R.id.barcoupon);
		// The members-only coupon appears in the member section.
		assertTrue(Phone.texts(openSection(a, R.id.member)).contains("测试会员券"));
		openSection(a, R.id.member);

		// Reopening the coupon section starts again from one page, which one scroll then makes 20.
		ListView coupons = openSection(a, R.id.barcoupon).findViewById(R.id.couponList);
		phone.scrollToEnd(coupons);
		assertEquals(20, rows(a, R.id.couponList));
		phone.scrollToEnd(coupons);
		// The third page adds only the remaining 5 of the 25 ordinary coupons, reaching 测试券0, the
		// oldest.
		assertEquals(25, rows(a, R.id.couponList));
		assertTrue(Phone.texts(a).contains("测试券0"));
		phone.scrollToEnd(coupons);
		// Scrolling past the end adds no rows.
		assertEquals(25, rows(a, R.id.couponList));
	}

	@Test
	public void refusalsAndEmptySectionsAreShown() {
		phone.logIn("13900139000");
		guideSeen();
		// Removing area 2's posters leaves the poster area empty.
		StubServer.shared().data().remove("poster", "AREA", "2");
		Activity a = barball(new Intent(phone.app, Barball.class));
		// with every section closed and no posters, the navigation bar stays at the bottom
		View nav = (View) a.findViewById(R.id.barball).getParent().getParent();
		assertEquals(((View) nav.getParent()).getHeight(), nav.getBottom());
		openSection(a, R.id.newGoods);
		// The empty-list toast for goods ends in a full-width exclamation mark, and the member
		// toast has none; each text is pinned separately.
		assertEquals("当前列表还没有内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a, R.id.newGoodsList));
		openSection(a, R.id.newGoods);
		List<String> members = Phone.texts(openSection(a, R.id.member));
		assertEquals("当前列表还没有内容", ShadowToast.getTextOfLatestToast());
		// An empty member section shows the placeholder row 暂时没有数据.
		assertTrue(members.contains("暂时没有数据"));
		openSection(a, R.id.member);

		// A new server session makes the app's session stale, so the coupon request is refused
		// with the re-login toast and the list stays empty.
		StubServer.shared().newSession("13900139000");
		openSection(a, R.id.barcoupon);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a, R.id.couponList));
	}

	@Test
	public void offlineTheSectionsShowTheCachedLists() {
		phone.logIn(USER);
		guideSeen();
		for (String prmno : new String[] { "10000000000000100001", "10000000000000100002", "10000000000000100003" }) {
			StubServer.shared().data().add("got", "MBLNO", USER, "PRMNO", prmno);
		}
		// This online visit opens the coupon and member sections so their lists are loaded before
		// the server's coupons are removed.
		Activity online = barball(new Intent(phone.app, Barball.class));
		openSection(online, R.id.barcoupon);
		openSection(online, R.id.barcoupon);
		openSection(online, R.id.member);

		StubServer.shared().data().remove("coupon", "MERCNO", "6660000000100002");
		StubServer.shared().data().remove("coupon", "MERCNO", "6660000000100001");
		// The app object is AppGlobalData. Offline login, an empty session id and status 1 put the
		// next Barball into its offline path.
		AppGlobalData data = (AppGlobalData) phone.app;
		data.setOfflineLogin(true);
		data.setSessionId("");
		data.setStatus(1);
		Activity a = barball(new Intent(phone.app, Barball.class));
		// The two posters still show offline.
		assertEquals(2, ((MyViewGroup) a.findViewById(R.id.myViewGroup)).getChildCount());
		// The coupons removed from the server still list, so they come from what the online visit
		// loaded.
		assertTrue(Phone.texts(openSection(a, R.id.barcoupon)).containsAll(Arrays.asList("咖啡买一送一", "满100减20代金券")));
		openSection(a, R.id.barcoupon);
		assertTrue(Phone.texts(openSection(a, R.id.member)).contains("会员专享8折券"));
	}

	@Test
	public void recommendListsTheCitysCouponsNewestOrMostGotAndChangesCity() {
		phone.logIn(USER);
		// Coupon 100003 is got by three users and 100001 by one, which sets the most-got order and
		// the 已有3人领取 count.
		for (String who : new String[] { "13700137001", "13700137002", USER }) {
			StubServer.shared().data().add("got", "MBLNO", who, "PRMNO", "10000000000000100003");
		}
		StubServer.shared().data().add("got", "MBLNO", "13700137001", "PRMNO", "10000000000000100001");
		Activity a = phone.start(new Intent(phone.app, Recommend.class));
		phone.settle(300);
		// The city starts as 上海市 after login.
		assertEquals("上海市", ((TextView) a.findViewById(R.id.changeCity)).getText().toString());
		// The newest order runs 新书提货券, 会员专享8折券, 咖啡买一送一, 满100减20代金券; 下午茶8折券 belongs to another city
		// and is absent.
		List<String> newest = titles(a, R.id.listViewNewCoupon);
		assertTrue(newest.indexOf("新书提货券") < newest.indexOf("会员专享8折券"));
		assertTrue(newest.indexOf("会员专享8折券") < newest.indexOf("咖啡买一送一"));
		assertTrue(newest.indexOf("咖啡买一送一") < newest.indexOf("满100减20代金券"));
		assertFalse(newest.contains("下午茶8折券"));

		a.findViewById(R.id.newOrder).performClick();
		phone.settle(500);
		List<String> ranked = titles(a, R.id.listViewNewOrder);
		assertEquals(Arrays.asList("咖啡买一送一", "满100减20代金券"), ranked.subList(0, 2));
		// Both orders hold the same coupons; only their order differs.
		assertTrue(ranked.containsAll(newest) && newest.containsAll(ranked));
		assertTrue(Phone.texts(a).contains("已有3人领取"));
		shadowOf((ListView) a.findViewById(R.id.listViewNewOrder)).performItemClick(0);
		Intent coupon = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewShowCoupon.class.getName(), coupon.getComponent().getClassName());
		assertEquals("10000000000000100003", coupon.getStringExtra("PRMNO"));
		assertEquals("1", coupon.getStringExtra("CPLFLG"));
		shadowOf((ListView) a.findViewById(R.id.listViewNewOrder)).performItemClick(1);
		assertEquals("0", shadowOf(a).getNextStartedActivity().getStringExtra("CPLFLG"));

		a.findViewById(R.id.changeCity).performClick();
		// CitySelect is started here by hand, and its result is handed back to Recommend with
		// receiveResult, as onActivityResult would get it.
		Intent select = shadowOf(a).getNextStartedActivity();
		assertEquals(CitySelect.class.getName(), select.getComponent().getClassName());
		Activity cities = phone.start(select);
		phone.settle(500);
		shadowOf((ListView) cities.findViewById(R.id.cityList)).clickFirstItemContainingText("广州市");
		shadowOf(a).receiveResult(select, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		phone.settle(500);
		assertEquals("广州市", ((TextView) a.findViewById(R.id.changeCity)).getText().toString());
		// After the switch to 广州市, the most-got list shows that city's coupons, and the newest
		// list shows as many.
		List<String> canton = titles(a, R.id.listViewNewOrder);
		assertTrue(canton.contains("下午茶8折券"));
		assertFalse(canton.contains("咖啡买一送一"));
		a.findViewById(R.id.newCoupon).performClick();
		phone.settle(500);
		assertEquals(canton.size(), titles(a, R.id.listViewNewCoupon).size());
	}

	/**
	 * Builds each row through the adapter with no recycled view and reads its couponTitle, so rows
	 * off screen are included.
	 */
	private static List<String> titles(Activity a, int list) {
		ListView lv = a.findViewById(list);
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.couponTitle)).getText().toString());
		}
		return out;
	}

	@Test
	public void pointsMallListsItsRowsAndConfirmsAnExchange() {
		Activity mall = phone.start(new Intent(phone.app, MallList.class));
		List<String> texts = Phone.texts(mall);
		// The first of the 5 items costs 2000 points, and that figure appears in both the confirm
		// and the success dialog.
		assertTrue(texts.containsAll(Arrays.asList("星河购物广场", "所需积分：2000", "已有2000人兑换")));
		// A mall that is not offered is not listed.
		assertFalse(texts.contains("金鹰国际商城"));
		ListView list = mall.findViewById(R.id.malllist);
		assertEquals(5, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.exchangeButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要兑换此商品么,这将消耗你2000个积分？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(100);
		assertEquals("兑换成功，此次兑换消耗了你2000积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Activity his = phone.start(new Intent(phone.app, ExchangeHisList.class));
		assertEquals(5, ((ListView) his.findViewById(R.id.exchangelist)).getAdapter().getCount());
		assertTrue(Phone.texts(his).contains("iphone"));
		// The back view finishes the history screen.
		his.findViewById(R.id.exchangelistback).performClick();
		assertTrue(his.isFinishing());
	}
}
