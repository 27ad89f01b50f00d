package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		phone.app.getSharedPreferences("Feidan", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);

		// While the server is slow to answer the login, the splash stays responsive.
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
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
		Activity splash = phone.launch();
		assertTrue(slow.isAlive());
		assertEquals("请稍等......", ((TextView) splash.findViewById(R.id.loading)).getText().toString());
		answer.countDown();
		Activity home = phone.next(10000);
		assertEquals(Coupon.class, home.getClass());
		assertEquals(2, ((Coupon) home).getAppGlobalData().getStatus());
		List<String> texts = Phone.texts(home);
		assertTrue(texts.contains("沪上本帮菜馆"));
		assertTrue(texts.contains("徐汇书香书店"));
		assertFalse(texts.contains("浦东星光影城"));
	}
}
