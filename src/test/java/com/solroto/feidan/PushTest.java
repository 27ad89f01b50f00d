package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.brinofen.push.api.core.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.SmsInbox;
import stub.StubServer;

/**
 * Push messages: a WAP-push data SMS decoded by PushReceiver starts Feidan with FD_IDs "type/no",
 * and Feidan opens the item (01 coupon, 02 activity, 03 goods, 98 bill, 99 survey); a first
 * launch reads the same "/type/no" from an SMS in the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String COUPON = "10000000000000100001";
	private static final String ACTIVITY = "20000000000000100001";
	private static final String GOODS = "30000000000000100001";
	private static final String BILL = "50000000000000100001";
	private static final String SURVEY = "40000000000000100001";

	private Phone phone;
	private String server;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		server = StubServer.shared().url();
		phone = new Phone();
	}

	@Test
	public void wapPushSmsOpensTheCouponItNames() {
		notFirstLaunch();
		Intent sms = dataSms("p.10086.cn", "01/" + COUPON);
		// the system hands it to the manifest's receiver for port 2948, first (it aborts the broadcast)
		List<ResolveInfo> receivers = phone.app.getPackageManager().queryBroadcastReceivers(sms, 0);
		assertEquals(1, receivers.size());
		assertEquals(PushReceiver.class.getName(), receivers.get(0).activityInfo.name);
		assertEquals(1000, receivers.get(0).priority);
		sms.setClassName(phone.app, receivers.get(0).activityInfo.name);
		phone.app.sendOrderedBroadcast(sms, "android.permission.RECEIVE_SMS");

		Activity feidan = phone.next(1000);
		assertEquals(Feidan.class, feidan.getClass());
		assertEquals("01/" + COUPON, feidan.getIntent().getStringExtra("FD_IDs"));
		Activity page = phone.next(5000);
		assertEquals(WebViewShowCoupon.class, page.getClass());
		assertEquals(server + "/page/coupon/" + COUPON, page.getIntent().getStringExtra("URL"));
		assertEquals(COUPON, page.getIntent().getStringExtra("PRMNO"));
	}

	@Test
	public void wapPushSmsOfAnotherHrefStartsNothing() {
		notFirstLaunch();
		Intent sms = dataSms("p.10010.cn", "01/" + COUPON);
		sms.setClassName(phone.app, PushReceiver.class.getName());
		phone.app.sendOrderedBroadcast(sms, "android.permission.RECEIVE_SMS");
		assertNull(phone.next(1000));
	}

	@Test
	public void feidanOpensTheActivityGoodsBillAndSurveyOfAPush() {
		notFirstLaunch();
		phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);
		Activity page = push("02/" + ACTIVITY);
		assertEquals(WebViewShowActivity.class, page.getClass());
		assertEquals(server + "/page/activity/" + ACTIVITY, page.getIntent().getStringExtra("URL"));
		assertEquals(ACTIVITY, page.getIntent().getStringExtra("ITEMNO"));

		page = push("03/" + GOODS);
		assertEquals(WebViewShowNewGoods.class, page.getClass());
		assertEquals(server + "/page/goods/" + GOODS, page.getIntent().getStringExtra("URL"));
		assertEquals(GOODS, page.getIntent().getStringExtra("GDSNO"));
		assertEquals("秘制红烧肉", page.getIntent().getStringExtra("GDSNAME"));

		page = push("98/" + BILL);
		assertEquals(BillDetail_1.class, page.getClass());
		phone.settle(1000);
		List<String> texts = Phone.texts(page);
		assertTrue(texts.contains("账单明细"));
		assertTrue(texts.contains("3560.50"));

		page = push("99/" + SURVEY);
		assertEquals(Question.class, page.getClass());
		assertTrue(Phone.texts(page).contains("感谢您光临沪上本帮菜馆！回答三个小问题即可获赠满100减20代金券。"));
	}

	@Test
	public void malformedOrUnknownIdsGoOnToHome() {
		notFirstLaunch();
		assertEquals(Coupon.class, push("01-" + COUPON).getClass());
		assertEquals("格式错误,接收到ids值为：01-" + COUPON, ShadowToast.getTextOfLatestToast());
		// a number the server does not know, or a type Feidan does not open
		assertEquals(Coupon.class, push("01/10000000000000999999").getClass());
		assertEquals(Coupon.class, push("07/" + COUPON).getClass());
	}

	@Test
	public void firstLaunchOpensTheItemOfAnSmsInTheInbox() {
		ContentValues row = new ContentValues();
		row.put("address", "10658000");
		row.put("body", "/03/" + GOODS);
		phone.app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
		phone.launch();
		Activity page = phone.next(5000);
		assertEquals(WebViewShowNewGoods.class, page.getClass());
		assertEquals(GOODS, page.getIntent().getStringExtra("GDSNO"));
	}

	@Test
	public void firstLaunchGoesOnWhenTheInboxGivesNoCursor() {
		Robolectric.setupContentProvider(NoInbox.class, "sms");
		phone.launch();
		assertEquals(Intro.class, phone.next(5000).getClass());
	}

	/** An SMS provider that answers no query, as when the inbox is unavailable. */
	public static class NoInbox extends SmsInbox {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}
	}

	/** Starts Feidan as PushReceiver does and returns the screen it opens. */
	private Activity push(String ids) {
		Intent intent = new Intent().setClassName("com.solroto.feidan", "com.solroto.feidan.Feidan");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("FD_IDs", ids);
		phone.start(intent);
		return phone.next(5000);
	}

	private void notFirstLaunch() {
		phone.app.getSharedPreferences("Feidan", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	/** The data SMS to port 2948 that the network delivers for a WAP push. */
	private static Intent dataSms(String href, String ids) {
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:2948"));
		sms.putExtra("pdus", (Serializable) new Object[] { wapPushPdu(href, ids) });
		sms.putExtra("format", "3gpp");
		return sms;
	}

	/**
	 * A GSM SMS-DELIVER PDU as the network delivers a WAP push: 8-bit data with a port header
	 * (to 2948 from 9200), carrying a WSP push of a service indication (WBXML) with the href
	 * and whose text is the ids.
	 */
	private static byte[] wapPushPdu(String href, String ids) {
		ByteArrayOutputStream ud = new ByteArrayOutputStream();
		ud.writeBytes(new byte[] { 0x06, 0x05, 0x04, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0 }); // UDH: ports 2948, 9200
		ud.writeBytes(new byte[] { 0x01, 0x06, 0x03, (byte) 0xAE, (byte) 0x81, (byte) 0xEA }); // WSP push: sic, utf-8
		ud.writeBytes(new byte[] { 0x02, 0x05, 0x6A, 0x00, 0x45, (byte) 0xC6, 0x0B, 0x03 }); // <si><indication href=
		ud.writeBytes(href.getBytes(StandardCharsets.UTF_8));
		ud.writeBytes(new byte[] { 0x00, 0x01, 0x03 }); // >
		ud.writeBytes(ids.getBytes(StandardCharsets.UTF_8));
		ud.writeBytes(new byte[] { 0x00, 0x01, 0x01 }); // </indication></si>
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x44); // SMS-DELIVER, user data header present
		pdu.writeBytes(new byte[] { 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6 }); // from 10086
		pdu.write(0x00); // protocol id
		pdu.write(0x04); // 8-bit data
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x71, 0x01, 0x03, 0x00, 0x23 }); // 2026-12-17 10:30:00 +08
		pdu.write(ud.size());
		pdu.writeBytes(ud.toByteArray());
		return pdu.toByteArray();
	}
}
