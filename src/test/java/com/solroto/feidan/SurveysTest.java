/*
 * Drives the app's survey screens and background services through Robolectric against the shared
 * StubServer, with a reset server and a fresh Phone for each test. Most tests log in with logIn
 * and then reach a Question screen with pushSurvey, which starts Feidan with a push extra and
 * waits for the activity it opens. Results are checked on both sides: in the app's SurveyDB and in
 * the server's "answer" and "got" records. The helpers back, answerDialog, text and dialogMessage
 * wrap key events, dialog buttons and view lookups, and each settles the phone so posted work runs
 * before the next assertion.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solroto.feidan.db.SurveyDB;
import com.solroto.feidan.service.ImageFileCacheService;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.AsyncImageLoader;
import com.solroto.feidan.utils.User;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.StubServer;

/**
 * Surveys (Survey, Question, WebShowQuestionCoupon, QuestionCoupon) on the stub server, and the
 * background services: the reconnect (NetWorkStatusReceiver, AutoLoginService) and the image file
 * cache (ImageFileCacheService with AsyncImageLoader).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {
	/** 本帮菜口味调查: a single choice, a multiple choice and a text question; a reward coupon. */
	private static final String MENU_SURVEY = "40000000000000100001";
	/** 咖啡口味小调查: a question of a type the app skips, then a single choice; no reward. */
	private static final String COFFEE_SURVEY = "40000000000000100002";
	/**
	 * The coupon that MENU_SURVEY rewards: after a submit the test expects a "got" record with
	 * this PRMNO, and the coupon page URL ends with this number.
	 */
	private static final String REWARD_COUPON = "10000000000000100001";

	/**
	 * Rebuilt in setUp before every test, so activities, preferences and saved users never carry
	 * over from one test to the next.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// The server is reset before the Phone is built, so records that an earlier test added
		// (answers, extra surveys, got coupons) cannot change what this test sees.
		StubServer.shared().reset();
		phone = new Phone();
		// Writes first=false to the Feidan preferences before any activity starts; commit writes
		// it synchronously, so the first started activity already reads it.
		phone.app.getSharedPreferences("Feidan", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@Test
	public void surveyListShowsTheUsersStoredSurveysAndOpensOne() {
		logIn();
		// With a logged-in user and no stored survey, the list shows only its empty text.
		assertTrue(Phone.texts(phone.start(new Intent(phone.app, Survey.class))).contains("暂时未收到问卷信息！"));

		// pushSurvey stores the survey in SurveyDB and opens Question; finishing that screen
		// leaves the stored row for the list to show.
		pushSurvey(MENU_SURVEY).finish();
		Activity list = phone.start(new Intent(phone.app, Survey.class));
		List<String> texts = Phone.texts(list);
		assertTrue(texts.contains("本帮菜口味调查"));
		// The receive time is compared with today's date in yyyy/MM/dd form, because the survey
		// was stored a moment earlier in this same test.
		assertTrue(texts.contains("接收时间：" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
		assertFalse(texts.contains("暂时未收到问卷信息！"));

		ListView rows = (ListView) list.findViewById(R.id.surveyList);
		// Clicking row 0 opens Question for that survey; phone.next waits, with 1000 as its bound,
		// for the next started activity.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity question = phone.next(1000);
		assertEquals(Question.class, question.getClass());
		assertTrue(Phone.texts(question).contains("感谢您光临沪上本帮菜馆！回答三个小问题即可获赠满100减20代金券。"));
	}

	@Test
	public void answerSurveyStepByStepAndSubmitForTheReward() {
		logIn();
		Question q = pushSurvey(MENU_SURVEY);
		// Exactly one stored survey right after the push; the end of the test checks that it is
		// removed once the answers are submitted.
		assertEquals(1, SurveyDB.getSurveyBeanList(phone.app, StubServer.DEMO_USER, -1).size());
		Button next = (Button) q.findViewById(R.id.questionNextStep);
		assertEquals("开始", next.getText().toString());

		next.performClick();
		assertEquals("1/3", text(q, R.id.questionStep));
		assertEquals("您多久来本店用餐一次？", text(q, R.id.radioQuestionText));
		next.performClick();
		// Next with no radio option chosen shows a dialog instead of advancing, so the step stays
		// at 1/3 until option 1 is picked below.
		assertEquals("请选择一个答案后继续！", dialogMessage());
		((RadioGroup) q.findViewById(R.id.radioQuestionAnswer)).getChildAt(1).performClick();
		next.performClick();

		assertEquals("2/3", text(q, R.id.questionStep));
		ViewGroup boxes = (ViewGroup) q.findViewById(R.id.checkBoxQuestionAnswer);
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(3)).setChecked(true);
		// Boxes 0 and 3 are checked; the server later stores this answer as 红烧肉|生煎包, the chosen
		// options joined with |.
		next.performClick();

		assertEquals("3/3", text(q, R.id.questionStep));
		((EditText) q.findViewById(R.id.longQuestionAnswer)).setText("多做些素菜");
		// After the last question the end text appears and the same button turns into the submit
		// button.
		next.performClick();
		assertEquals("问卷已答完，点击提交领取奖励。", text(q, R.id.questionEnd));
		assertEquals("提交", next.getText().toString());

		// Back from the end page returns to question 3 with its typed text kept, so stepping back
		// does not lose answers.
		back(q);
		assertEquals("3/3", text(q, R.id.questionStep));
		assertEquals("多做些素菜", text(q, R.id.longQuestionAnswer));
		// The first click goes from question 3 back to the end page, and the second click submits;
		// settle then lets the request and its reply run.
		next.performClick();
		next.performClick();
		phone.settle(1000);

		assertEquals("提交成功！满100减20代金券已放入您的优惠券。", dialogMessage());
		Map<String, String> answer = StubServer.shared().data().first("answer", "MBLNO", StubServer.DEMO_USER,
				"QUESNO", "4000010002");
		assertEquals("红烧肉|生煎包", answer.get("ANSWER"));
		// One answer record per question: three questions give three records for MENU_SURVEY.
		assertEquals(3, StubServer.shared().data().count("answer", "SVYNO", MENU_SURVEY));
		assertNotNull(StubServer.shared().data().first("got", "MBLNO", StubServer.DEMO_USER, "PRMNO", REWARD_COUPON));
		// A submitted survey is removed from the user's stored surveys.
		assertTrue(SurveyDB.getSurveyBeanList(phone.app, StubServer.DEMO_USER, -1).isEmpty());

		// Confirming the success dialog moves on to the Coupon screen.
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Coupon.class, phone.next(1000).getClass());
	}

	@Test
	public void answersStayWithTheSurveyTheyBelongTo() {
		logIn();
		// another survey of the user, whose question has the number of 本帮菜口味调查's first
		String other = "40000000000000100003";
		// This survey's question uses QUESNO 4000010001, the same number as MENU_SURVEY's first
		// question, so answers keyed by question number alone would land in both surveys.
		StubServer.shared().data().add("survey", "SVYNO", other, "MERCNO", "6660000000100002", "SVYNAME", "咖啡馆回访",
				"SVYSTR", "静安咖啡工坊回访。", "SVYEND", "谢谢！");
		StubServer.shared().data().add("question", "SVYNO", other, "QUESNO", "4000010001", "QUESTXT", "您多久来一次？",
				"QUESTYP", "1", "QUESRST", "每周|每月|偶尔");
		// Pushed and then finished, so both surveys are stored for the demo user before
		// MENU_SURVEY is answered.
		pushSurvey(other).finish();
		Question q = pushSurvey(MENU_SURVEY);
		Button next = (Button) q.findViewById(R.id.questionNextStep);
		next.performClick();
		((RadioGroup) q.findViewById(R.id.radioQuestionAnswer)).getChildAt(1).performClick();
		next.performClick();
		assertEquals("2/3", text(q, R.id.questionStep));
		// Option index 1 of the first question is 每月; it is saved under MENU_SURVEY only, and the
		// other survey's question with the same number stays empty.
		assertEquals("每月", SurveyDB.getQuestionBeanList(phone.app, StubServer.DEMO_USER, MENU_SURVEY).get(0).getAnswer());
		assertEquals("", SurveyDB.getQuestionBeanList(phone.app, StubServer.DEMO_USER, other).get(0).getAnswer());

		// all answers of the survey at once
		SurveyDB.update(phone.app, SurveyDB.getSurveyBean(phone.app, StubServer.DEMO_USER, MENU_SURVEY),
				SurveyDB.getQuestionBeanList(phone.app, StubServer.DEMO_USER, MENU_SURVEY));
		// Saving every answer of MENU_SURVEY at once through SurveyDB.update still leaves the
		// other survey's answer empty.
		assertEquals("", SurveyDB.getQuestionBeanList(phone.app, StubServer.DEMO_USER, other).get(0).getAnswer());
	}

	@Test
	public void backKeyStepsBackPastASkippedQuestionAndQuitAsksFirst() {
		logIn();
		Question q = pushSurvey(COFFEE_SURVEY);
		Button next = (Button) q.findViewById(R.id.questionNextStep);
		// COFFEE_SURVEY opens with a question of a skipped type, so a single click from the start
		// page lands on 2/2.
		next.performClick();
		assertEquals("2/2", text(q, R.id.questionStep));
		assertEquals("您偏爱哪种咖啡？", text(q, R.id.radioQuestionText));

		// Back from 2/2 passes over the skipped question straight to the start page: the start
		// view is visible, the radio view gone, the step text empty.
		back(q);
		assertEquals(View.VISIBLE, q.findViewById(R.id.startQuestion).getVisibility());
		assertEquals(View.GONE, q.findViewById(R.id.radioQuestion).getVisibility());
		assertEquals("开始", next.getText().toString());
		assertEquals("", text(q, R.id.questionStep));

		// Back on the start page asks before quitting; the negative button keeps the activity
		// open.
		back(q);
		assertEquals("是否退出此调查问卷？", dialogMessage());
		answerDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(q.isFinishing());

		// The quit button asks the same question; the positive button finishes Question and opens
		// Coupon.
		q.findViewById(R.id.quit).performClick();
		assertEquals("是否退出此调查问卷？", dialogMessage());
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(q.isFinishing());
		assertEquals(Coupon.class, phone.next(1000).getClass());
	}

	@Test
	public void surveyOpenedByItsNumberIsSubmittedAndRemoved() {
		logIn();
		// Reuses the questionList extra of the pushed Question and opens Question with only svyno
		// and that list, the way a survey opened by its number is started.
		Intent byNumber = new Intent(phone.app, Question.class).putExtra("svyno", COFFEE_SURVEY).putExtra("questionList",
				pushSurvey(COFFEE_SURVEY).getIntent().getSerializableExtra("questionList"));
		Question q = (Question) phone.start(byNumber);
		Button next = (Button) q.findViewById(R.id.questionNextStep);
		next.performClick();
		((RadioGroup) q.findViewById(R.id.radioQuestionAnswer)).getChildAt(0).performClick();
		next.performClick();
		next.performClick();
		phone.settle(1000);
		// COFFEE_SURVEY has no reward, so the success dialog shows the survey's closing text
		// instead of a coupon message.
		assertEquals("感谢参与，欢迎再次光临静安咖啡工坊。", dialogMessage());
		assertTrue(SurveyDB.getSurveyBeanList(phone.app, StubServer.DEMO_USER, -1).isEmpty());
	}

	@Test
	public void rewardCouponPageReturnsToTheQuestions() {
		logIn();
		Question q = pushSurvey(MENU_SURVEY);
		// The coupon link starts WebShowQuestionCoupon with the coupon page URL and the coupon
		// name as extras.
		q.findViewById(R.id.lookUpCoupon).performClick();
		Activity page = phone.next(3000);
		assertEquals(WebShowQuestionCoupon.class, page.getClass());
		assertEquals(StubServer.shared().url() + "/page/coupon/" + REWARD_COUPON, page.getIntent().getStringExtra("URL"));
		assertEquals("沪上本帮菜馆堂食满100元减20元", page.getIntent().getStringExtra("PRMNAME"));

		// The for-result request recorded on Question is kept so that the page's result can be
		// delivered back by hand with receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(q).getNextStartedActivityForResult();
		// The page's start button has no id lookup here; it is found by its text among the
		// touchable views.
		for (View v : page.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "开始答题".equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
		assertTrue(page.isFinishing());
		// Delivering the page's result code makes Question show question 1 and hide the coupon
		// link.
		shadowOf(q).receiveResult(request.intent, shadowOf(page).getResultCode(), null);
		assertEquals("1/3", text(q, R.id.questionStep));
		assertEquals(View.GONE, q.findViewById(R.id.lookUpCoupon).getVisibility());

		// a survey without a reward coupon
		q = pushSurvey(COFFEE_SURVEY);
		q.findViewById(R.id.lookUpCoupon).performClick();
		// Without a reward coupon, the link shows an error dialog instead of opening a page.
		assertEquals("优惠券编号错误", dialogMessage());
	}

	@Test
	public void submitNeedsALoginAndShowsTheServersRefusal() {
		// No logIn here: the submit starts Login for a result, with NEED_LOGIN set to true.
		Question q = pushSurvey(COFFEE_SURVEY);
		Button next = (Button) q.findViewById(R.id.questionNextStep);
		next.performClick();
		((RadioGroup) q.findViewById(R.id.radioQuestionAnswer)).getChildAt(0).performClick();
		next.performClick();
		next.performClick();
		ShadowActivity.IntentForResult login = shadowOf(q).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra(BaseActivity.NEED_LOGIN, false));

		// the user logs in and comes back, but has answered this survey on another phone
		logIn();
		// The answer is added before the login result arrives, so the resumed submit finds an
		// earlier answer and is refused.
		StubServer.shared().data().add("answer", "MBLNO", StubServer.DEMO_USER, "SVYNO", COFFEE_SURVEY,
				"QUESNO", "4000020002", "ANSWER", "拿铁");
		shadowOf(q).receiveResult(login.intent, Activity.RESULT_OK, null);
		phone.settle(1000);
		assertEquals("您已提交过此问卷，感谢您的参与", ShadowToast.getTextOfLatestToast());
		// The refusal stores nothing, so the count stays at the one record added above.
		assertEquals(1, StubServer.shared().data().count("answer", "SVYNO", COFFEE_SURVEY));
	}

	@Test
	public void questionCouponShowsDescriptionAndLogo() {
		String logo = StubServer.shared().url() + "/img/logo_6660000000100001.png";
		Activity page = phone.start(new Intent(phone.app, QuestionCoupon.class).putExtra("des", "满100减20代金券，堂食可用")
				.putExtra("logo", logo));
		// Settle lets the logo download finish, so shopLogo has a background by the time it is
		// checked.
		phone.settle(1000);
		assertEquals("满100减20代金券，堂食可用", text(page, R.id.text));
		assertNotNull(page.findViewById(R.id.shopLogo).getBackground());
		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());

		// Without a des extra the text falls back to 优惠券描述为空.
		page = phone.start(new Intent(phone.app, QuestionCoupon.class));
		assertEquals("优惠券描述为空", text(page, R.id.text));
	}

	@Test
	public void reconnectLogsTheOfflineUserInOnline() {
		AppGlobalData app = (AppGlobalData) phone.app;
		User user = phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);
		// The user is saved but the status is 0, so the connectivity broadcast leaves the status
		// at 0.
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.settle(1000);
		assertEquals(0, app.getStatus()); // not logged in at all: nothing to do

		// offline login, as Login does without a network
		app.setOfflineLogin(true);
		// Sets the state an offline login leaves: offline flag, current user, empty session and
		// status 1.
		app.setCurrentUser(user);
		app.setSessionId("");
		app.setStatus(1);
		// On this broadcast the app logs in again: the status turns to 2, the offline flag clears,
		// and user and app share the new 16-character session.
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.settle(1500);
		assertEquals(2, app.getStatus());
		assertFalse(app.isOfflineLogin());
		assertEquals(StubServer.DEMO_USER, app.getCurrentUser().getMobnum());
		assertEquals(16, app.getSessionId().length());
		assertEquals(app.getSessionId(), app.getCurrentUser().getSessionid());
	}

	@Test
	public void imagesAreStoredOnExternalStorageAndReadBackFromThere() throws Exception {
		Intent service = new Intent(phone.app, ImageFileCacheService.class);
		// The service is started first, and settle lets it come up before any image is loaded.
		phone.app.startService(service);
		phone.settle(200);

		String url = StubServer.shared().url() + "/img/cache_test.png";
		final Drawable[] loaded = new Drawable[1];
		AsyncImageLoader loader = new AsyncImageLoader();
		// The first load returns null because the image is neither in memory nor on file; the
		// callback gets the drawable once the download ends.
		assertNull(loader.loadDrawable(url, (d, u) -> loaded[0] = d));
		phone.settle(1000);
		assertNotNull(loaded[0]);

		// the service stores the queued image when it next runs (each start, then every minute)
		phone.app.startService(service);
		// The cache file is named by the CRC32 of the URL's UTF-8 bytes, under feidan/cache on
		// external storage.
		CRC32 crc = new CRC32();
		crc.update(url.getBytes("UTF-8"));
		File file = new File(Environment.getExternalStorageDirectory(), "feidan/cache/" + crc.getValue());
		// Polls at most 30 times with settle(100) between checks, until the service has written
		// the file.
		for (int i = 0; i < 30 && !file.exists(); i++) {
			phone.settle(100);
		}
		// length() is 0 for a missing file, so this check also proves that the file exists.
		assertTrue(file.length() > 0);

		// after a restart only the files remain: the image comes from the file, without a download
		Field memory = AsyncImageLoader.class.getDeclaredField("imageCache");
		// imageCache is static (read with get(null)); clearing it leaves only the file, so the
		// next load returns a drawable right away instead of null.
		memory.setAccessible(true);
		((Map<?, ?>) memory.get(null)).clear();
		assertNotNull(new AsyncImageLoader().loadDrawable(url, (d, u) -> loaded[0] = d));
		// Stops the service started above, so its timed runs do not keep going after this test.
		phone.app.stopService(service);
		phone.settle(100);
	}

	@Test
	public void aStalledImageServerDoesNotHoldTheImageCache() throws Exception {
		// Makes sure the cache directory exists before the call.
		new File(Environment.getExternalStorageDirectory(), "feidan/cache").mkdirs();
		// A loopback socket on a free port that is never answered; addNewCacheImage must return
		// within 30 seconds, or get throws TimeoutException and the test fails.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/img/stalled.png";
			ExecutorService worker = Executors.newSingleThreadExecutor();
			worker.submit(() -> ImageFileCacheService.addNewCacheImage(url)).get(30, TimeUnit.SECONDS);
			worker.shutdown();
		}
	}

	/** The demo user saved on the phone and logged in as Feidan.login does after a 100000 reply. */
	private void logIn() {
		phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);
		phone.logIn(StubServer.DEMO_USER);
	}

	/** A pushed survey (FD_IDs "99/no", as PushReceiver starts Feidan): Feidan fetches it and opens Question. */
	private Question pushSurvey(String svyno) {
		// The FD_IDs extra is "99/" followed by the survey number; next then waits, with 5000 as
		// its bound, for the Question that Feidan opens.
		phone.start(new Intent().setClassName(phone.app, Feidan.class.getName()).putExtra("FD_IDs", "99/" + svyno));
		return (Question) phone.next(5000);
	}

	private void back(Activity activity) {
		// Only ACTION_DOWN is dispatched; settle then runs whatever the key handler posts.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.settle(100);
	}

	private void answerDialog(int button) {
		// Clicks a button of the most recent dialog, then settles so its handler's effects are
		// visible.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		phone.settle(100);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// The message of the most recent AlertDialog; it throws if no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
