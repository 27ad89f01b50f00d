/*
 * Exercises the web-based detail screens, all WebViewShow subclasses, against the shared
 * StubServer: loading and caching the page, claiming, joining or booking the item, sharing it by
 * SMS and listing past shares. Each screen is started with the key-value extras the list screens
 * pass. open then calls onPageFinished by hand, because the test WebView loads nothing, so the
 * screen's buttons and texts appear. Requests and dialogs finish asynchronously, so until polls
 * while settling the phone, and toast, alert and titled build on it to wait for a given text.
 * Server records are then read back through records and server.data() to check what each action
 * stored.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.imagecache.HtmlFileCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.StubServer;

/** The detail pages (coupon, activity, new goods, plain), sharing by SMS and "my shares". */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	/**
	 * Ids of a coupon and of the shop offering it, reused as the PRMNO and MERCNO extras.
	 */
	private static final String COUPON = "10000000000000100001";
	private static final String SHOP = "6660000000100001";
	private Phone phone;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		// Reset clears records stored by earlier tests, such as bookings, shares and claimed
		// coupons, so counts start from the seeded data.
		server.reset();
		phone = new Phone();
	}

	/** Starts a detail page with the extras the list screens (ShopMain ...) give it. */
	private WebViewShow start(Class<? extends WebViewShow> page, String... extras) {
		Intent intent = new Intent(phone.app, page);
		// Extras come as key, value pairs; the i + 1 bound drops a trailing key that has no value.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return (WebViewShow) phone.start(intent);
	}

	/** Starts a detail page and lets its web page finish loading. */
	private WebViewShow open(Class<? extends WebViewShow> page, String... extras) {
		WebViewShow screen = start(page, extras);
		WebView web = (WebView) screen.findViewById(R.id.webView);
		// The finished callback is what shows the screen's controls, so it is fired with the URL
		// the screen asked the WebView to load.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return screen;
	}

	private WebViewShow openCoupon(String prmno, String name, String cplflg) {
		// The coupon page's URL ends in its PRMNO; passing CPLFLG 1 makes the screen treat the
		// coupon as already claimed.
		return open(WebViewShowCoupon.class, "URL", server.url() + "/page/coupon/" + prmno, "PRMNO", prmno,
				"PRMNAME", name, "CPLFLG", cplflg, "MERCNO", SHOP);
	}

	private void until(BooleanSupplier done) {
		// Polls at most 100 times, settling 100 between checks, then asserts, so a condition that
		// never holds fails the test instead of hanging it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			phone.settle(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private AlertDialog alert(String message) {
		// String.valueOf turns a missing message into the text null, so the check just fails and
		// is retried instead of throwing.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private AlertDialog titled(String title) {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private List<Map<String, String>> records(String kind, String... fieldValue) {
		return server.data().where(kind, fieldValue);
	}

	private void addContact(String name, String number, int type) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		// The new contact's id is the last path segment of the URI the insert returns, and the
		// phone row links to it through contact_id.
		Uri uri = phone.app.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), contact);
		ContentValues phoneNumber = new ContentValues();
		phoneNumber.put("contact_id", uri.getLastPathSegment());
		phoneNumber.put("data1", number);
		// data2 holds the number's type as a string; the tests pass 1, 2 or 3.
		phoneNumber.put("data2", String.valueOf(type));
		phone.app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), phoneNumber);
	}

	@Test
	public void aPageSeenOnlineOpensFromTheCacheOffline() throws Exception {
		String url = server.url() + "/page/coupon/" + COUPON;
		// Loading the page online is what puts it in the cache.
		openCoupon(COUPON, "满100减20代金券", "0");
		// the cache's worker step, which its thread runs each minute
		new File(HtmlFileCache.CACHE_DIRECTORY).mkdirs();
		until(() -> {
			HtmlFileCache.getInstance().writeFileCacheToSdcard();
			return HtmlFileCache.getFileCachePath(url) != null;
		});
		// The cached text must equal what the server returns for the same URL.
		try (InputStream page = new URL(url).openStream()) {
			assertEquals(new String(page.readAllBytes(), StandardCharsets.UTF_8), HtmlFileCache.getFileCacheData(url));
		}

		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WebViewShow offline = start(WebViewShowCoupon.class, "URL", url, "PRMNO", COUPON, "PRMNAME", "满100减20代金券",
				"CPLFLG", "0", "MERCNO", SHOP);
		assertEquals("file://" + HtmlFileCache.getFileCachePath(url),
				shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void couponPageGetsTheCouponAfterLoginOnceOnly() {
		WebViewShow page = openCoupon(COUPON, "满100减20代金券", "0");
		assertEquals(server.url() + "/page/coupon/" + COUPON, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(Phone.texts(page).containsAll(List.of("优惠", "领取", "分享")));

		// Without a login, applying starts Login with NEED_LOGIN set instead of claiming.
		click(page, R.id.apply);
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(BaseActivity.NEED_LOGIN, false));

		phone.logIn(StubServer.DEMO_USER);
		// After login one claim is stored for the user and the coupon's STCNUM reads 199.
		click(page, R.id.apply);
		alert("领取成功，请到百宝箱购物优惠进行查看！");
		assertEquals(1, records("got", "MBLNO", StubServer.DEMO_USER, "PRMNO", COUPON).size());
		assertEquals("199", server.data().first("coupon", "PRMNO", COUPON).get("STCNUM"));

		// A second claim is refused with a toast and stores nothing, so the got count stays at 1.
		click(page, R.id.apply);
		toast("您已领取过该优惠券");
		assertEquals(1, records("got", "MBLNO", StubServer.DEMO_USER, "PRMNO", COUPON).size());
	}

	@Test
	public void claimedCouponAsksNothing() {
		phone.logIn(StubServer.DEMO_USER);
		WebViewShow claimed = openCoupon(COUPON, "满100减20代金券", "1");
		assertTrue(Phone.texts(claimed).contains("已领取"));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(claimed, R.id.apply);
		phone.settle(500);
		// The latest dialog is the same before and after the tap, so none was opened, and the got
		// count stays at the one already held.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, records("got", "PRMNO", COUPON).size());
	}

	@Test
	public void activityPageJoinsOnce() {
		phone.logIn(StubServer.DEMO_USER);
		WebViewShow page = open(WebViewShowActivity.class, "URL", server.url() + "/page/activity/20000000000000100002",
				"ITEMNO", "20000000000000100002", "SUBJECT", "周末咖啡秒杀", "CLSNO", "02", "CPLFLG", "0", "MERCNO", "6660000000100002");
		assertTrue(Phone.texts(page).containsAll(List.of("秒杀", "收藏")));
		// Joining stores one join record for the user and item; the second tap is refused by
		// toast.
		click(page, R.id.apply);
		alert("收藏成功，请到百宝箱活动进行查看！");
		assertEquals(1, records("join", "MBLNO", StubServer.DEMO_USER, "ITEMNO", "20000000000000100002").size());

		click(page, R.id.apply);
		toast("您已收藏过该活动");
	}

	@Test
	public void newGoodsPageBooksWithQuantityAndNote() {
		phone.logIn(StubServer.DEMO_USER);
		WebViewShow page = open(WebViewShowNewGoods.class, "URL", server.url() + "/page/goods/30000000000000100001",
				"GDSNO", "30000000000000100001", "GDSNAME", "秘制红烧肉", "CPLFLG", "0", "MERCNO", SHOP);
		assertTrue(Phone.texts(page).containsAll(List.of("新品", "收藏")));
		click(page, R.id.apply);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("商品预订", String.valueOf(shadowOf(dialog).getTitle()));
		// Only the quantity is filled, so the booking is refused for lack of a note.
		fields(dialog)[0].setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("为了更好的为你服务，请务必填写商品要求");

		// The refused dialog is replaced by a new one that keeps the quantity already typed.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		EditText[] fields = fields(again);
		assertEquals("2", fields[0].getText().toString());
		fields[1].setText("微辣，少油");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		alert("收藏成功，请到百宝箱新品推荐进行查看！");
		// The stored booking holds the quantity as NUM and the note as NOTE.
		Map<String, String> booking = server.data().first("booking", "MBLNO", StubServer.DEMO_USER, "GDSNO", "30000000000000100001");
		assertEquals("2", booking.get("NUM"));
		assertEquals("微辣，少油", booking.get("NOTE"));
	}

	@Test
	public void newGoodsBookingRefusals() {
		phone.logIn(StubServer.DEMO_USER);
		WebViewShow page = open(WebViewShowNewGoods.class, "URL", server.url() + "/page/goods/30000000000000100003",
				"GDSNO", "30000000000000100003", "GDSNAME", "年度畅销小说合集", "MERCNO", "6660000000100003");
		click(page, R.id.apply);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty quantity is refused first, and the dialog shown again keeps the typed note.
		fields(dialog)[1].setText("精装版");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("订购数量不能为空");
		assertEquals("精装版", fields(ShadowAlertDialog.getLatestAlertDialog())[1].getText().toString());

		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A quantity of 0 is refused as well, so after both refusals no booking exists.
		fields(dialog)[0].setText("0");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("订购数量须为大于0的整数");
		assertTrue(records("booking").isEmpty());
	}

	private static EditText[] fields(AlertDialog dialog) {
		List<EditText> found = new ArrayList<EditText>();
		// The whole view tree of the dialog is searched because its fields are reached by
		// position, not by id.
		collect(dialog.getWindow().getDecorView(), found);
		return found.toArray(new EditText[0]);
	}

	/**
	 * Depth-first in child order, so fields come back in layout order: in the booking dialog index
	 * 0 is the quantity and 1 the note.
	 */
	private static void collect(View view, List<EditText> out) {
		if (view instanceof EditText) {
			out.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void plainPageButtonsOpenTheCouponsAndHome() {
		WebViewShow page = open(WebViewShowCommon.class, "URL", server.url() + "/page/poster/10000000000000100001", "NO", "1");
		assertTrue(Phone.texts(page).containsAll(List.of("去查看", "知道了")));
		// apply opens Barball with showCoupon set, while shared opens Coupon and finishes the
		// page.
		click(page, R.id.apply);
		Intent barball = shadowOf(page).getNextStartedActivity();
		assertEquals(Barball.class.getName(), barball.getComponent().getClassName());
		assertTrue(barball.getBooleanExtra("showCoupon", false));
		click(page, R.id.shared);
		assertEquals(Coupon.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareFromADetailPageBySms() {
		WebViewShow page = openCoupon(COUPON, "满100减20代金券", "0");
		click(page, R.id.shared);
		// Sharing also requires a login first.
		assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		phone.logIn(StubServer.DEMO_USER);
		// Of these three contacts the picker lists only the first two; the one with the short
		// number 010 is left out.
		addContact("王芳", "13700137000", 2);
		addContact("赵强", "13600136000", 1);
		addContact("公司前台", "010", 3);
		click(page, R.id.shared);
		Activity shared = phone.next(1000);
		assertEquals(Shared.class, shared.getClass());
		EditText content = (EditText) shared.findViewById(R.id.content);
		assertTrue(content.getText().toString().contains("\"满100减20代金券\""));

		click(shared, R.id.addPerson);
		AlertDialog pick = titled("请选择收件人");
		assertEquals(List.of("王芳", "赵强"), List.of(shadowOf(pick).getItems()).stream().map(String::valueOf).toList());
		// Item 1 picks the second listed contact, whose name and number then show among the
		// recipients.
		pick.getListView().performItemClick(null, 1, 1);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle(100);

		EditText number = (EditText) shared.findViewById(R.id.addMobile);
		// A 7-digit number is refused by toast; the 11-digit one is then added alongside the
		// picked contact.
		number.setText("1234567");
		click(shared, R.id.add);
		toast("输入手机号不合法");
		number.setText("13500135000");
		click(shared, R.id.add);
		assertTrue(Phone.texts(shared).containsAll(List.of("赵强", "13600136000", "好友", "13500135000")));

		content.setText("快来领满100减20代金券");
		// Submitting stores one share per recipient for this coupon, after the share the server
		// already holds for 13900139000. The list order is therefore the seeded share, then the
		// picked contact, then the typed number.
		click(shared, R.id.submit);
		alert("分享成功");
		List<Map<String, String>> shares = records("share", "MBLNO", StubServer.DEMO_USER, "INFO_ID", COUPON);
		assertEquals(List.of("13900139000", "13600136000", "13500135000"), shares.stream().map(sh -> sh.get("RECV_MBL_NO")).toList());
		assertEquals("赵强", shares.get(1).get("RECV_NM"));
		assertEquals("10000", shares.get(2).get("INFO_TYP"));
		// The last SMS went to the last recipient, and its parts joined back give the edited
		// content rather than the default text.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13500135000", sms.getDestinationAddress());
		assertEquals("快来领满100减20代金券", String.join("", sms.getParts()));
	}

	@Test
	public void shareTheAppFromMore() {
		phone.logIn(StubServer.DEMO_USER);
		Activity more = phone.start(new Intent(phone.app, More.class));
		ListView list = (ListView) more.findViewById(R.id.listView);
		// Row 1 of the More list opens SharedClient.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity client = phone.next(1000);
		assertEquals(SharedClient.class, client.getClass());
		assertTrue(Phone.texts(client).contains("软件分享"));
		click(client, R.id.submit);
		// Submitting with no recipient is refused before anything is stored or sent.
		toast("请选择要分享的联系人");

		((EditText) client.findViewById(R.id.addMobile)).setText("13900139000");
		click(client, R.id.add);
		click(client, R.id.submit);
		alert("分享成功");
		// The app share is stored with INFO_TYP 00000, and the SMS carries the softshared string
		// resource.
		Map<String, String> share = server.data().first("share", "MBLNO", StubServer.DEMO_USER, "INFO_TYP", "00000");
		assertEquals("13900139000", share.get("RECV_MBL_NO"));
		assertEquals("软件分享", share.get("INFO_NM"));
		String text = client.getString(R.string.softshared);
		assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
	}

	@Test
	public void addressBooksSkipNamelessContactsAndCloseEachCursor() {
		phone.logIn(StubServer.DEMO_USER);
		// A contact with an empty name and one with the number 010 are both left out of the
		// picker.
		addContact("", "13900139001", 2);
		addContact("王芳", "13700137000", 2);
		addContact("公司前台", "010", 1);
		for (Class<? extends Activity> screen : List.of(Shared.class, SharedClient.class)) {
			Activity share = phone.start(new Intent(phone.app, screen).putExtra("sharedText", "咖啡买一送一"));
			// The latest dialog survives the loop turn, so the wait also requires a dialog other
			// than the one seen before the tap.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			click(share, R.id.addPerson);
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
					&& "请选择收件人".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(List.of("王芳"), List.of(shadowOf(pick).getItems()).stream().map(String::valueOf).toList());
			// allClosed checks that every cursor the contacts provider handed out was closed.
			assertTrue(screen.getSimpleName(), phone.contacts.allClosed());
		}
	}

	@Test
	public void shareTextLongerThanAnSmsIsRefused() {
		phone.logIn(StubServer.DEMO_USER);
		Activity shared = phone.start(new Intent(phone.app, Shared.class).putExtra("sharedNumber", COUPON)
				.putExtra("sharedText", "满100减20代金券").putExtra("info_typ", "10000"));
		// The last SMS before submitting is kept so assertSame can prove that no new one is sent.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		((EditText) shared.findViewById(R.id.addMobile)).setText("13500135000");
		click(shared, R.id.add);
		((EditText) shared.findViewById(R.id.content)).setText("快来领满100减20代金券".repeat(7)); // 147 bytes
		click(shared, R.id.submit);
		// The over-long text is refused with an alert, and no share record is stored for the
		// recipient.
		alert("最多输入 71 个字");
		phone.settle(300);
		assertTrue(records("share", "INFO_ID", COUPON, "RECV_MBL_NO", "13500135000").isEmpty());
		assertSame(sent, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void aShareTheServerRefusesShowsWhy() {
		phone.logIn(StubServer.DEMO_USER);
		// newSession makes the app's session stale, so the server refuses the share.
		server.newSession(StubServer.DEMO_USER); // the app's session is no longer valid
		for (Class<? extends Activity> screen : List.of(Shared.class, SharedClient.class)) {
			// Toasts are reset each turn so the wait cannot match the previous screen's toast.
			ShadowToast.reset();
			Activity share = phone.start(new Intent(phone.app, screen).putExtra("sharedNumber", COUPON)
					.putExtra("sharedText", "满100减20代金券"));
			((EditText) share.findViewById(R.id.addMobile)).setText("13500135000");
			click(share, R.id.add);
			click(share, R.id.submit);
			toast("登录已失效，请重新登录");
			// After the refusal the screen stays open.
			assertFalse(screen.getSimpleName(), share.isFinishing());
		}
	}

	@Test
	public void mySharesListOnlyThisItemAmongMoreThanAPage() {
		phone.logIn(StubServer.DEMO_USER);
		// Eleven shares of another item, more than a page; none belongs to COUPON, so the dialog
		// must filter by item.
		for (int i = 0; i < 11; i++) {
			server.data().add("share", "MBLNO", StubServer.DEMO_USER, "INFO_ID", "30000000000000100001", "INFO_TYP", "30000",
					"RECV_MBL_NO", "1370013700" + (i % 10), "SHARE_DT", "20261214");
		}
		WebViewShow page = openCoupon(COUPON, "满100减20代金券", "0");
		page.showShared();
		AlertDialog dialog = titled("我分享给的好友");
		Adapter friends = shadowOf(dialog).getAdapter();
		assertEquals(1, friends.getCount());
		List<String> row = new ArrayList<String>();
		View view = friends.getView(0, null, null);
		for (int id : new int[] { R.id.name, R.id.mobile, R.id.date, R.id.status }) {
			row.add(((TextView) view.findViewById(id)).getText().toString());
		}
		// Only the seeded share for this coupon is listed, read through its name, mobile, date and
		// status views.
		assertEquals(List.of("李娜", "13900139000", "20261210", "已参与"), row);

		// A coupon nobody has shared gets a toast instead of the dialog.
		WebViewShow other = openCoupon("10000000000000100003", "咖啡买一送一", "0");
		other.showShared();
		toast("您尚未分享给任何好友");
	}

	@Test
	public void merchantOpensItsAppItsSiteOrTheMessage() {
		WebViewShow page = openCoupon(COUPON, "满100减20代金券", "0");
		page.open();
		// With no app for the merchant, the page opens the shop's site with ACTION_VIEW; open
		// finishes asynchronously, hence the wait.
		until(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(server.url() + "/page/shop/" + SHOP, site.getDataString());

		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.hushang";
		app.activityInfo.name = "com.example.hushang.Main";
		// Registering an activity for ACTION_MAIN makes open launch that component instead.
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null), app);
		page.open();
		until(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("com.example.hushang.Main", shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		WebViewShow none = open(WebViewShowActivity.class, "URL", server.url() + "/page/activity/20000000000000100004",
				"ITEMNO", "20000000000000100004", "SUBJECT", "新年读书会", "CLSNO", "04", "MERCNO", "6660000000100003");
		// For this merchant open starts nothing and only shows a toast.
		none.open();
		toast("此商户还没有客户端！");
	}

	@Test
	public void pageBridgeShowsTheButtonsAndDials() {
		WebViewShow page = start(WebViewShowCoupon.class, "URL", server.url() + "/page/coupon/" + COUPON, "PRMNO", COUPON);
		// Started without open, the buttons stay hidden until the page bridge calls onload, which
		// also hides the loading view.
		assertEquals(View.GONE, page.findViewById(R.id.buttons).getVisibility());
		page.onload();
		phone.settle(100);
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttons).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());

		// call starts a dial intent with a tel: URI built from the number; an empty number starts
		// nothing.
		page.call("021-63210000");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63210000", dial.getDataString());
		page.call("");
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
