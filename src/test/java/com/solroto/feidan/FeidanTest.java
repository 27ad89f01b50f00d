/*
 * Covers app start-up and the XML reply handlers. The launch tests follow the splash through
 * Phone, to Intro on a first start and to Coupon with an automatic login later. The login test
 * blocks the stub server from a second thread to check that the splash keeps updating. The parsing
 * test gives each handler a reply with whitespace between tags and an escaped ampersand, and
 * checks that the field values come out whole.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solroto.feidan.xml.BaseDefaultHandler;
import com.solroto.feidan.xml.BillHandler;
import com.solroto.feidan.xml.CouponDetailHandler;
import com.solroto.feidan.xml.CouponHandler;
import com.solroto.feidan.xml.CreditCardHandler;
import com.solroto.feidan.xml.GoodsDetailHandler;
import com.solroto.feidan.xml.LoginHandler;
import com.solroto.feidan.xml.NewGoodsHandler;
import com.solroto.feidan.xml.NotificationHandler;
import com.solroto.feidan.xml.QuestionHandler;
import com.solroto.feidan.xml.RegisterHandler;
import com.solroto.feidan.xml.SharedHandler;
import com.solroto.feidan.xml.ShopActivityHandler;
import com.solroto.feidan.xml.ShopCouponBean;
import com.solroto.feidan.xml.ShopCouponHandler;
import com.solroto.feidan.xml.ShopListHandler;
import com.solroto.feidan.xml.ShopPosterHandler;
import com.solroto.feidan.xml.ShopSearchHandler;
import com.solroto.feidan.xml.WordsFeeHandler;

import stub.Phone;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeidanTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		StubServer.shared().reset();
		phone = new Phone();
	}

	@Test
	public void firstLaunchShowsIntroThenHome() {
		phone.launch();
		Activity intro = phone.next(5000);
		assertEquals(Intro.class, intro.getClass());
		intro.findViewById(R.id.button).performClick();
		assertEquals(Coupon.class, phone.next(1000).getClass());
	}

	@Test
	public void laterLaunchLogsInAndShowsFollowedShops() throws InterruptedException {
		// Setting "first" to false skips Intro, and saving the demo credentials makes the splash
		// log in by itself.
		phone.app.getSharedPreferences("Feidan", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);

		// While the server is slow to answer the login, the splash stays responsive.
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		// This thread takes the StubServer monitor and keeps it until answer is counted down or 20
		// s pass; held.await makes sure the monitor is taken before the launch.
		Thread slow = new Thread(new Runnable() {
			public void run() {
				synchronized (StubServer.shared()) {
					held.countDown();
					try {
						answer.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		slow.start();
		held.await();
		TextView loading = (TextView) phone.launch().findViewById(R.id.loading);
		// Settles up to 50 times 100 while the text is still 加载中......, so the splash must change
		// it to 请稍等...... while the login is still blocked.
		for (int i = 0; i < 50 && loading.getText().toString().equals("加载中......"); i++) {
			phone.settle(100);
		}
		assertEquals("请稍等......", loading.getText().toString());
		assertTrue(slow.isAlive());
		// Releasing the monitor lets the login finish, and home then shows status 2 with the
		// followed shops but not the unfollowed 浦东星光影城.
		answer.countDown();
		Activity home = phone.next(10000);
		assertEquals(Coupon.class, home.getClass());
		assertEquals(2, ((Coupon) home).getAppGlobalData().getStatus());
		List<String> texts = Phone.texts(home);
		assertTrue(texts.contains("沪上本帮菜馆"));
		assertTrue(texts.contains("徐汇书香书店"));
		assertFalse(texts.contains("浦东星光影城"));
	}

	/** Parses as Tools does an indented reply, whose lines Tools joins, so spaces stay between the tags. */
	private static <T extends BaseDefaultHandler> T parse(T handler, String body) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(("<ROOT> <HEAD> <RSPCD>000000</RSPCD> </HEAD> <BODY> " + body
				+ " </BODY> </ROOT>").getBytes(StandardCharsets.UTF_8)), handler);
		assertEquals("000000", handler.getRspcd());
		return handler;
	}

	/** One record whose field holds A&B, which the parser hands over in three pieces. */
	private static String rec(String tag) {
		return "<REC> <" + tag + ">A&amp;B</" + tag + "> </REC> ";
	}

	@Test
	public void indentedRepliesKeepWholeValues() throws Exception {
		String ab = "A&amp;B";
		assertEquals("A&B", parse(new CouponHandler(), rec("MERCNM")).getCouponshopitemList().get(0).getMercnm());
		assertEquals("A&B", parse(new NewGoodsHandler(), rec("GDSNAME")).getNewGoodsBeanList().get(0).getGdsname());
		assertEquals("A&B", parse(new ShopCouponHandler(), rec("PRMNAME")).getShopCouponBeanList().get(0).getPrmname());
		assertEquals("A&B", parse(new ShopListHandler(), rec("MERCNM")).getShoplistitemList().get(0).getTitle());
		assertEquals("A&B", parse(new QuestionHandler(), rec("QUESTXT")).getQuestionList().get(0).getQuestxt());
		assertEquals("A&B", parse(new ShopPosterHandler(), rec("DSC")).getBeanList().get(0).getDsc());
		assertEquals("A&B", parse(new NotificationHandler(), rec("NAME")).getBeanList().get(0).getName());
		assertEquals("A&B", parse(new ShopActivityHandler(), rec("SUBJECT")).getShopActivityBeanList().get(0).getSubject());
		assertEquals("A&B", parse(new ShopSearchHandler(), rec("MCLSNM")).getShopsearchitemList().get(0).getTitle());
		assertEquals("A&B", parse(new BillHandler(), rec("BILLNM")).getBillBeanList().get(0).getBill_nm());
		// SharedHandler is looked up by number, so one hit for A&B shows that the record is filed
		// under the whole key.
		assertEquals(1, parse(new SharedHandler(), rec("INFO_ID")).getBeanListByNo("A&B").size());
		assertEquals("A&B", parse(new LoginHandler(), "<CITYNM>" + ab + "</CITYNM>").getCitynm());
		assertEquals("A&B", parse(new RegisterHandler(), "<CITYNM>" + ab + "</CITYNM>").getCitynm());
		assertEquals("A&B", parse(new WordsFeeHandler(), "<BILLMON>" + ab + "</BILLMON>").getBean().getBillMon());
		assertEquals("A&B", parse(new CreditCardHandler(), "<BILLDATE>" + ab + "</BILLDATE>").getBean().getBillDate());
		assertEquals("A&B", parse(new GoodsDetailHandler(), "<GDSNM>" + ab + "</GDSNM>").getBean().getGdsname());
		// CouponDetailHandler puts GDSNM into the coupon name and STADT and ENDDT into its use
		// dates, each read across the whitespace between tags.
		ShopCouponBean coupon = parse(new CouponDetailHandler(), "<GDSNM>" + ab + "</GDSNM> <STADT>20120101</STADT> <ENDDT>20121231</ENDDT>").getShopCouponBean();
		assertEquals("A&B", coupon.getPrmname());
		assertEquals("20120101", coupon.getUsedstrdt());
		assertEquals("20121231", coupon.getUsedendt());
	}
}
