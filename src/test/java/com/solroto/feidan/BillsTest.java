/*
 * Drives the bill screens through Phone against the shared StubServer, checking what each screen
 * shows and which screen a tap opens. setUp resets the server's data and creates a fresh Phone for
 * every test. A test may then add or remove bill records before logging in, because the screens
 * read those records with their first request. The open and click helpers start or tap into a
 * screen and then settle, so that response has arrived before any text is read. The rows and text
 * helpers read the list and label views that those screens fill.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.StubServer;

/**
 * E-bills on the stub server: the current bills (ElectronicBilling; its BillLogin for an offline
 * user is in AccountTest), the history (BillCategoryHistory, BillHistoryList), one bill of each kind
 * (BillDetail_1, GasBill, ElectricityBill, WordsFeeBill; BillPay), BillDetail and BillRepayment.
 * The demo user has 5 bills: two credit cards, gas, electricity and phone; the other user one
 * phone bill (39.00).
 */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	/**
	 * Ids of the demo user's first credit card bill and of the other user's phone bill, passed as
	 * the id extra that the bill screens read.
	 */
	private static final String CMB_CARD = "50000000000000100001";
	private static final String OTHER_USERS_BILL = "50000000000000200001";

	private Phone phone;
	private AppGlobalData app;

	@Before
	public void setUp() throws Exception {
		// The stub server is shared across tests, so it is reset first; otherwise records added or
		// removed by one test would change the counts and totals seen by the next.
		StubServer.shared().reset();
		phone = new Phone();
		app = (AppGlobalData) phone.app;
	}

	@Test
	public void currentBillsShowCountTotalAndOpenEachByItsType() {
		phone.logIn(StubServer.DEMO_USER);
		Activity billing = open(ElectronicBilling.class);
		assertEquals("5", text(billing, R.id.bill_num));
		// The total is the sum of the five bills: 3560.50 + 1572.50 + 108.00 + 153.50 + 68.20 =
		// 5462.70, where 1572.50 is the second credit card's amount shown by its detail below.
		assertEquals("5462.70", text(billing, R.id.totalmount));
		List<String> texts = Phone.texts(billing);
		assertTrue(texts.containsAll(Arrays.asList("招商银行信用卡账单", "20261225", "3560.50", "工商银行信用卡账单",
				"上海燃气缴费单", "上海电力缴费单", "移动话费账单", "68.20")));
		assertFalse(texts.contains("39.00")); // the other user's
		assertFalse(texts.contains("暂时没有数据"));
		ListView list = (ListView) billing.findViewById(R.id.billinglist);
		// rows leaves out the footer, so this is the bill count alone.
		assertEquals(5, rows(list));
		// each row's logo by its type
		int[] logos = { R.drawable.bill_1, R.drawable.bill_1, R.drawable.bill_4, R.drawable.bill_2, R.drawable.bill_3 };
		// Each row is built fresh with getView so its logo can be read directly; the expected
		// order is credit, credit, gas, electricity, phone.
		for (int i = 0; i < logos.length; i++) {
			ImageView logo = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.billLogo);
			assertEquals(logos[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
		}

		// Position 0 is the first credit card bill; its detail shows 356.05, a tenth of the
		// 3560.50 due.
		Activity bill = click(list, 0);
		assertEquals(BillDetail_1.class, bill.getClass());
		assertTrue(Phone.texts(bill).containsAll(Arrays.asList("招商银行信用卡账单", "356.05")));
		// On the gas bill the meter readings 1020 and 1056 differ by the 36 units shown against
		// the 108.00 amount.
		bill = click(list, 2);
		assertEquals(GasBill.class, bill.getClass());
		assertTrue(Phone.texts(bill).containsAll(Arrays.asList("上海燃气缴费单", "20261202", "20261220", "1020", "1056",
				"36", "108.00")));
		bill = click(list, 3);
		assertEquals(ElectricityBill.class, bill.getClass());
		assertTrue(Phone.texts(bill).containsAll(Arrays.asList("上海电力缴费单", "20261203", "20261222", "5230", "5480",
				"153.50")));
		// The phone bill's items add up to its total: 58.00 + 10.00 + 5.00 + 0.00 + 3.20 - 8.00 =
		// 68.20.
		bill = click(list, 4);
		assertEquals(WordsFeeBill.class, bill.getClass());
		assertTrue(Phone.texts(bill).containsAll(Arrays.asList("移动话费账单", "202611", "20261215", "58.00", "10.00",
				"5.00", "0.00", "3.20", "-8.00", "68.20")));
	}

	@Test
	public void creditCardBillShowsItsFieldsAndPayOpensBillPay() {
		phone.logIn(StubServer.DEMO_USER);
		// as the bill lists start it
		Activity bill = phone.start(new Intent(phone.app, BillDetail_1.class).putExtra("name", "招商银行信用卡账单")
				.putExtra("id", CMB_CARD));
		// settle lets the detail's request come back before its fields are read.
		phone.settle(300);
		assertEquals("招商银行信用卡账单", text(bill, R.id.title));
		int[] ids = { R.id.billdate, R.id.paydate, R.id.late_bill_mount, R.id.late_mount, R.id.this_bill_mount,
				R.id.adjustment, R.id.interest, R.id.should_amount, R.id.min_pay };
		// Values pair with ids by index; should_amount equals this_bill_mount because adjustment
		// and interest are both 0.00, and min_pay is a tenth of it.
		String[] values = { "20261205", "20261225", "2350.00", "2350.00", "3560.50", "0.00", "0.00", "3560.50", "356.05" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], text(bill, ids[i]));
		}
		bill.findViewById(R.id.pay).performClick();
		// next waits up to 1000 for the screen that the pay tap starts.
		Activity pay = phone.next(1000);
		assertEquals(BillPay.class, pay.getClass());
		assertTrue(Phone.texts(pay).contains("账单支付"));
	}

	@Test
	public void billHistoryShowsTheKindsThenTheBillsOfOne() {
		phone.logIn(StubServer.DEMO_USER);
		Activity billing = open(ElectronicBilling.class);
		billing.findViewById(R.id.billHistory).performClick();
		Activity kinds = phone.next(1000);
		assertEquals(BillCategoryHistory.class, kinds.getClass());
		phone.settle(300);
		ListView list = (ListView) kinds.findViewById(R.id.billHistoryList);
		List<String> texts = Phone.texts(kinds);
		int first = texts.indexOf("信用卡");
		// Each kind is followed by its bill count as consecutive texts, and the counts 2 + 1 + 1 +
		// 1 match the five bills. The slice starts at the first kind, so texts above the list
		// don't matter.
		assertEquals(Arrays.asList("信用卡", "2", "燃气费", "1", "电费", "1", "话费", "1"), texts.subList(first, first + 8));
		assertEquals(4, rows(list));

		Activity history = click(list, 0);
		assertEquals(BillHistoryList.class, history.getClass());
		texts = Phone.texts(history);
		assertTrue(texts.containsAll(Arrays.asList("招商银行信用卡账单", "工商银行信用卡账单")));
		assertFalse(texts.contains("上海燃气缴费单"));
		ListView bills = (ListView) history.findViewById(R.id.billinglist);
		assertEquals(2, rows(bills));

		// Position 1 in the credit card history is the second card, whose detail shows 1572.50
		// with -20.00 and 4.50 among its fields.
		Activity bill = click(bills, 1);
		assertEquals(BillDetail_1.class, bill.getClass());
		assertTrue(Phone.texts(bill).containsAll(Arrays.asList("工商银行信用卡账单", "1572.50", "-20.00", "4.50")));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
		// Eight extra bills of 10.00 bring the demo user to 13; suffixes 1 to 8 keep each id at 20
		// digits and distinct.
		for (int i = 1; i <= 8; i++) {
			StubServer.shared().data().add("bill", "BILLID", "5000000000000010010" + i, "MBLNO", StubServer.DEMO_USER,
					"BILLTYP", "40", "BILLNM", "副卡话费账单" + i, "BILLEXPDT", "20261215", "TOTALAMT", "10.00");
		}
		phone.logIn(StubServer.DEMO_USER);
		Activity billing = open(ElectronicBilling.class);
		ListView list = (ListView) billing.findViewById(R.id.billinglist);
		// Only a first page of 10 rows loads, while the count and total cover all 13: 5462.70 + 8
		// × 10.00 = 5542.70.
		assertEquals(10, rows(list));
		assertEquals("13", text(billing, R.id.bill_num));
		assertEquals("5542.70", text(billing, R.id.totalmount)); // of all 13, not of the page

		// Reaching the end fetches the remaining 3 rows.
		phone.scrollToEnd(list);
		assertEquals(13, rows(list));
		assertTrue(Phone.texts(billing).contains("副卡话费账单8"));
		phone.scrollToEnd(list); // no page after the last
		assertEquals(13, rows(list));
	}

	@Test
	public void noBillsShowTheEmptyListAndAnotherUsersBillIsNotShown() {
		// Removing every bill of the demo user leaves only the other user's bill on the server.
		StubServer.shared().data().remove("bill", "MBLNO", StubServer.DEMO_USER);
		phone.logIn(StubServer.DEMO_USER);
		Activity billing = open(ElectronicBilling.class);
		assertEquals("0", text(billing, R.id.bill_num));
		assertEquals("0.00", text(billing, R.id.totalmount));
		assertEquals("当前列表还没有内容！", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) billing.findViewById(R.id.billinglist);
		assertTrue(Phone.texts(billing).contains("暂时没有数据"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the footer
		// The footer tap must open nothing; next returns null when no screen starts within the
		// wait.
		assertNull(phone.next(300));

		Activity bill = phone.start(new Intent(phone.app, WordsFeeBill.class).putExtra("name", "移动话费账单")
				.putExtra("id", OTHER_USERS_BILL));
		phone.settle(300);
		// Opening the other user's bill by id leaves the amount fields empty instead of showing
		// its 39.00.
		assertEquals("", text(bill, R.id.totalAmt));
		assertEquals("", text(bill, R.id.monthfee));
	}

	@Test
	public void billScreensWithoutANetworkSayWhy() {
		phone.logIn(StubServer.DEMO_USER);
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each bill screen should show the alert instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : Arrays.asList(BillDetail_1.class, GasBill.class, ElectricityBill.class, WordsFeeBill.class)) {
			// The latest dialog persists between loop turns, so the one seen before opening is
			// kept to prove that a new alert appeared for this screen.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			open(screen);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(screen.getSimpleName(), alert != before && alert.isShowing());
			assertEquals("未发现可用的网络，请进行设置后重试！", shadowOf(alert).getMessage().toString());
		}
	}

	@Test
	public void repaymentAlertsAndClosesAndRepaymentAsksThePayWay() {
		phone.logIn(StubServer.DEMO_USER);
		Activity detail = open(BillDetail.class);
		detail.findViewById(R.id.repayment).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还款成功！", shadowOf(alert).getMessage().toString());
		// Confirming the success alert finishes the detail screen; settle lets that click run
		// before the check.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(100);
		assertTrue(detail.isFinishing());

		Activity repayment = open(BillRepayment.class);
		// Tapping the pay-way image opens a titled dialog asking for the pay way.
		repayment.findViewById(R.id.payWayImage).performClick();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("请选择支付方式", shadowOf(alert).getTitle().toString());
	}

	/** Starts the screen and lets its first request come back. */
	private Activity open(Class<? extends Activity> screen) {
		Activity activity = phone.start(new Intent(phone.app, screen));
		phone.settle(300);
		return activity;
	}

	/** Taps a row of the list and returns the screen it opens, once that has its data. */
	private Activity click(ListView list, int position) {
		// getView builds the row view handed to performItemClick, with the position doubling as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// next waits for the started screen, then settle lets its first request return.
		Activity next = phone.next(1000);
		phone.settle(300);
		return next;
	}

	private static int rows(ListView list) {
		// Footer views are included in getCount, so they are subtracted to leave only bill rows;
		// with no bills the footer is the only item.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String text(Activity activity, int id) {
		// Fails with ClassCastException if the view is not a TextView, or with
		// NullPointerException if the screen has no view with that id.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
