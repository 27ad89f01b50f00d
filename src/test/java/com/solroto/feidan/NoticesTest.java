/*
 * Tests the notice flow: a CometService poll stores notices and surveys in NoticeDB and SurveyDB,
 * ActivityNotificeService posts notifications, and those open lists whose rows open the item
 * pages. setUp resets the server and moves the start and end dates of three seeded items to cover
 * today, so their notices are due. Services are built with Robolectric ServiceController, and
 * their scheduled tasks are run at once by reflection instead of after their delays. tearDown
 * destroys whichever services a test created.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.db.NoticeDB;
import com.solroto.feidan.db.SurveyBean;
import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.service.ActivityNotificeService;
import com.solroto.feidan.service.CometService;
import com.solroto.feidan.utils.FeidanUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stub.Phone;
import stub.StubServer;

/** Notices: CometService polls 202330 into NoticeDB, ActivityNotificeService notifies, the lists open the pages. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private static final String USER = StubServer.DEMO_USER;
	private Phone phone;
	private StubServer server;
	/**
	 * Created lazily and null until a test builds the service, which is why tearDown checks before
	 * destroying.
	 */
	private ServiceController<CometService> comet;
	private ServiceController<ActivityNotificeService> notices;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		server.reset();
		phone = new Phone();
		// the items of the seed notices run from today for a month, so their notices are due now
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		for (String[] item : new String[][] { { "coupon", "PRMNO", "10000000000000100003", "USEDSTRDT", "USEDENDT" },
				{ "activity", "ITEMNO", "20000000000000100002", "STRTM", "ENDTM" },
				{ "goods", "GDSNO", "30000000000000100002", "SENDDT", "ENDDT" } }) {
			// The first row matching the key gets its start and end fields overwritten.
			Map<String, String> rec = server.data().first(item[0], item[1], item[2]);
			rec.put(item[3], day.format(new Date()));
			rec.put(item[4], day.format(new Date(System.currentTimeMillis() + 30 * 86400000L)));
		}
	}

	@After
	public void tearDown() {
		if (comet != null) {
			comet.destroy();
		}
		if (notices != null) {
			notices.destroy();
		}
	}

	/**
	 * Runs a task the service scheduled on its executor (CometService polls 10 s after start,
	 * ActivityNotificeService checks 60 s after), now instead of after that delay.
	 */
	private static void runScheduled(Service service, String task) throws Exception {
		// Reads the private Runnable the service keeps under that field name (work for
		// CometService, the four notice tasks for ActivityNotificeService) and runs it on the test
		// thread.
		Field f = service.getClass().getDeclaredField(task);
		f.setAccessible(true);
		((Runnable) f.get(service)).run();
	}

	private CometService poll() throws Exception {
		// The service is built once, so a second poll runs the same instance again.
		if (comet == null) {
			comet = Robolectric.buildService(CometService.class).create();
		}
		runScheduled(comet.get(), "work");
		return comet.get();
	}

	@Test
	public void cometStoresEachNoticeOnceAndFetchesTheSurvey() throws Exception {
		phone.logIn(USER);
		poll();
		// One coupon notice is stored, filled from the coupon row, its merchant and the server's
		// page URL.
		Vector<NoticeBean> coupons = NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON);
		assertEquals(1, coupons.size());
		NoticeBean coupon = coupons.get(0);
		assertEquals("10000000000000100003", coupon.getNo());
		assertEquals("静安咖啡工坊", coupon.getName());
		assertEquals("咖啡买一送一", coupon.getDsc());
		assertEquals("6660000000100002", coupon.getMercno());
		assertEquals(server.url() + "/page/coupon/10000000000000100003", coupon.getUrl());
		assertEquals("02", NoticeDB.getNotificeList(phone.app, USER, NoticeBean.ACTIVITY).get(0).getClsno());
		assertEquals("30000000000000100002", NoticeDB.getNotificeList(phone.app, USER, NoticeBean.GOODS).get(0).getNo());
		// The poll also stores one shop-logo notice for merchant 6660000000100001.
		assertEquals(1, NoticeDB.getShopLogoNotificeSize(phone.app, USER, "6660000000100001"));

		List<SurveyBean> surveys = SurveyDB.getSurveyBeanList(phone.app, USER, 0);
		assertEquals(1, surveys.size());
		assertEquals("40000000000000100001", surveys.get(0).getNo());
		// The survey and its 3 questions are fetched in the same poll.
		assertEquals(3, SurveyDB.getQuestionBeanList(phone.app, USER, "40000000000000100001").size());

		// A second poll adds no copies: the logo notice count and the survey count stay at 1.
		poll();
		// no second copy: the one notice, listed above, is due again tomorrow only
		assertTrue(NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON).isEmpty());
		assertEquals(1, NoticeDB.getShopLogoNotificeSize(phone.app, USER, "6660000000100001"));
		assertEquals(1, SurveyDB.getSurveyBeanList(phone.app, USER, 0).size());
	}

	@Test
	public void aStaleSessionStoresNothing() throws Exception {
		phone.logIn(USER);
		server.newSession(USER); // the app's session is no longer the one the server issued
		// With a stale session the poll stores nothing, and the server's notice row is not marked
		// TOLD.
		poll();
		assertTrue(NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON).isEmpty());
		assertTrue(SurveyDB.getSurveyBeanList(phone.app, USER, 0).isEmpty());
		assertTrue(server.data().first("notice", "MBLNO", USER).get("TOLD") == null);
	}

	@Test
	public void notificationsOpenTheListsWhoseRowsOpenThePageOfTheMerchant() throws Exception {
		phone.logIn(USER);
		poll();
		notices = Robolectric.buildService(ActivityNotificeService.class).create();
		// Runs all four notice tasks, which post notifications with ids 4 for coupons, 2 for
		// activities, 5 for goods and 3 for the survey.
		for (String task : new String[] { "couponNotifice", "activityNotifice", "goodsNotifice", "questionNotifice" }) {
			runScheduled(notices.get(), task);
		}

		Activity page = openRow(4, NotificeListCoupon.class, "优惠券提醒", "咖啡买一送一");
		assertEquals(WebViewShowCoupon.class, page.getClass());
		assertEquals("10000000000000100003", page.getIntent().getStringExtra("PRMNO"));
		assertEquals("6660000000100002", page.getIntent().getStringExtra("MERCNO"));

		page = openRow(2, NotificeListActivity.class, "活动提醒", "周末咖啡秒杀");
		assertEquals(WebViewShowActivity.class, page.getClass());
		assertEquals("02", page.getIntent().getStringExtra("CLSNO"));
		assertTrue(Phone.texts(page).contains("秒杀"));
		assertEquals("6660000000100002", page.getIntent().getStringExtra("MERCNO"));

		page = openRow(5, NotificeListGoods.class, "新品提醒", "耶加雪菲咖啡豆");
		assertEquals(WebViewShowNewGoods.class, page.getClass());
		assertEquals("30000000000000100002", page.getIntent().getStringExtra("GDSNO"));
		assertEquals("6660000000100002", page.getIntent().getStringExtra("MERCNO"));

		Intent survey = shadowOf(notification(3).contentIntent).getSavedIntent();
		assertEquals(Question.class.getName(), survey.getComponent().getClassName());
		assertEquals("40000000000000100001", ((SurveyBean) survey.getSerializableExtra("survey")).getNo());

		// The coupon notice was already listed today by its screen, so it is not listed again.
		assertTrue(NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON).isEmpty());
	}

	@Test
	public void aNoticeIsListedFromItsBeginToItsEndOncePerDay() {
		// Notice 1 runs from yesterday to tomorrow and is due; notice 2 starts tomorrow and notice
		// 3 ended yesterday, so neither is listed.
		long day = 86400000L, now = System.currentTimeMillis();
		NoticeDB.insert(phone.app, Arrays.asList(notice("1", now - day, now + day), notice("2", now + day, now + 2 * day),
				notice("3", now - 2 * day, now - day)));
		Vector<NoticeBean> due = NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON);
		assertEquals(1, due.size());
		assertEquals("1", due.get(0).getNo());
		// A second read the same day returns nothing, since listing a notice uses it up for the
		// day.
		assertTrue(NoticeDB.getNotificeList(phone.app, USER, NoticeBean.COUPON).isEmpty());
	}

	@Test
	public void twoNotificationsOfOneScreenKeepTheirOwnExtras() {
		// Two notifications open the same screen with different titles; each keeps its own extra,
		// so their pending intents are not merged.
		FeidanUtils.notification(phone.app, new Intent(phone.app, NotificeListCoupon.class).putExtra("title", "优惠券"), 4,
				"千惠集新优惠券提醒", "优惠券提醒", "优惠券");
		FeidanUtils.notification(phone.app, new Intent(phone.app, NotificeListCoupon.class).putExtra("title", "新品"), 5,
				"千惠集新商品提醒", "新品提醒", "新品");
		assertEquals("优惠券", shadowOf(notification(4).contentIntent).getSavedIntent().getStringExtra("title"));
		assertEquals("新品", shadowOf(notification(5).contentIntent).getSavedIntent().getStringExtra("title"));
	}

	/**
	 * A polled coupon notice for USER with begin and end in epoch milliseconds.
	 */
	private static NoticeBean notice(String no, long begin, long end) {
		NoticeBean n = new NoticeBean();
		n.setNo(no);
		n.setType(NoticeBean.COUPON);
		n.setGrpflg(NoticeBean.POLL);
		n.setMobile(USER);
		n.setBegin(begin);
		n.setEnd(end);
		return n;
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** Taps notification id, checks its list and taps the list's first row; returns the page that opens. */
	private Activity openRow(int id, Class<?> list, String title, String row) {
		// The intent saved in the notification's PendingIntent is what tapping it would start.
		Intent intent = shadowOf(notification(id).contentIntent).getSavedIntent();
		assertEquals(list.getName(), intent.getComponent().getClassName());
		Activity screen = phone.start(intent);
		ListView rows = (ListView) screen.findViewById(R.id.notifiList);
		// Settles up to 50 times 100 until the list has at least two rows.
		for (int i = 0; i < 50 && rows.getAdapter().getCount() < 2; i++) {
			phone.settle(100);
		}
		List<String> texts = Phone.texts(screen);
		// The list must show its title, the expected row and the merchant name; the text list is
		// the failure message.
		assertTrue(texts.toString(), texts.contains(title) && texts.contains(row) && texts.contains("静安咖啡工坊"));
		// Fires the list's item click for position 0 without a row view, then returns the page
		// started within 1000.
		rows.performItemClick(null, 0, 0);
		return phone.next(1000);
	}
}
