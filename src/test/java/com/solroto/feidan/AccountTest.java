/*
 * Drives the account screens end to end under Robolectric, with Phone starting activities and a
 * shared StubServer answering requests and holding the user records. Each test types into views by
 * id, clicks, and then polls with waitUntil for a toast, a dialog message or the next activity. It
 * then checks the server record through serverUser, the status in AppGlobalData (0 after a failure
 * or logout, 1 offline, 2 online) and the users that LocalAccessor saved.
 */
package com.solroto.feidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.utils.FeidanUtils;
import com.solroto.feidan.utils.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Phone;
import stub.StubServer;

/** The account jobs: register, log in, reset password, my account, the More menu, bill password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The demo account exists on the stub server after reset, and PWD is its starting password,
	 * which tests compare against after a refused change.
	 */
	private static final String USER = StubServer.DEMO_USER;
	private static final String PWD = StubServer.DEMO_PASSWORD;
	/**
	 * A number the stub server has no user for until a test registers it.
	 */
	private static final String NEW_USER = "13700137000";
	private Phone phone;
	/**
	 * The application object as AppGlobalData, which holds the login status, the session and the
	 * current user across screens.
	 */
	private AppGlobalData g;

	@Before
	public void setUp() throws Exception {
		// The server is shared across tests, so reset runs first to undo changes such as a new
		// password or a registered number.
		StubServer.shared().reset();
		phone = new Phone();
		g = (AppGlobalData) phone.app;
		// what Feidan sets on launch, for screens started here directly
		AppGlobalData.currentClientVersionName = FeidanUtils.getCurrentVersionName(phone.app);
	}

	@Test
	public void registerLogsInAsTheNewUserAndOpensHome() {
		// an earlier user of this phone, with a bill password
		saveUser(USER, PWD).setBillPwd("8888");
		// Saving to LocalAccessor gives the phone a real earlier user whose bill password could
		// carry over into the new account.
		LocalAccessor.getInstance(phone.app).updateUser(g.getCurrentUser());
		Activity login = phone.start(new Intent(phone.app, Login.class));
		login.findViewById(R.id.linkreg).performClick();
		// phone.next returns the activity that the link started, here Register.
		Activity reg = phone.next(1000);
		assertEquals(Register.class, reg.getClass());
		type(reg, R.id.regmobnum, NEW_USER);
		type(reg, R.id.regpsd, "abc123");
		type(reg, R.id.regpsdagain, "abc123");
		reg.findViewById(R.id.reg).performClick();

		// A successful register skips Login and lands on Coupon already logged in, with status 2
		// and the new user saved as the default together with its password.
		assertEquals(Coupon.class, phone.next(5000).getClass());
		assertEquals("abc123", serverUser(NEW_USER).get("PASSWD"));
		assertEquals(2, g.getStatus());
		assertEquals(NEW_USER, g.getCurrentUser().getMobnum());
		User saved = LocalAccessor.getInstance(phone.app).getDefaultUser();
		assertEquals(NEW_USER, saved.getMobnum());
		assertEquals("abc123", saved.getPsd());
		// the new account does not take over the earlier user's bill password
		assertNull(LocalAccessor.getInstance(phone.app).getUser(NEW_USER).getBillPwd());
	}

	@Test
	public void registerShowsItsChecksAndTheServersRefusal() {
		Activity reg = phone.start(new Intent(phone.app, Register.class));
		// Each row holds the mobile, the password, the repeated password and the expected alert,
		// covering an empty number, a 7-digit number, a 3-character password and repeats that
		// don't match.
		String[][] cases = { { "", "abc123", "abc123", "手机号不能为空！" }, { "1234567", "abc123", "abc123", "手机号不正确！" },
				{ NEW_USER, "abc", "abc", "请输入6-16位的数字或字母或数字与字母组合！" }, { NEW_USER, "abc123", "abc124", "两次密码不一致！" } };
		for (String[] c : cases) {
			type(reg, R.id.regmobnum, c[0]);
			type(reg, R.id.regpsd, c[1]);
			type(reg, R.id.regpsdagain, c[2]);
			reg.findViewById(R.id.reg).performClick();
			assertEquals(c[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// All four are refused on the phone before any request, so the server still has no record
		// for the new number.
		assertNull(serverUser(NEW_USER));

		type(reg, R.id.regmobnum, USER);
		type(reg, R.id.regpsd, "abc123");
		type(reg, R.id.regpsdagain, "abc123");
		// A well-formed register of an existing number reaches the server, which refuses it, so
		// status stays 0 and the stored password is unchanged.
		reg.findViewById(R.id.reg).performClick();
		waitForToast("该手机号已注册，请直接登录");
		assertEquals(0, g.getStatus());
		assertEquals(PWD, serverUser(USER).get("PASSWD"));
	}

	@Test
	public void loginOpensHomeWithTheNewSession() {
		Activity login = phone.start(new Intent(phone.app, Login.class));
		type(login, R.id.mobnum, USER);
		type(login, R.id.psd, PWD);
		login.findViewById(R.id.login).performClick();

		Activity home = phone.next(5000);
		assertEquals(Coupon.class, home.getClass());
		// Status 2 and the user's session id matching the global one show that the login reply was
		// stored in both places.
		assertEquals(2, g.getStatus());
		assertEquals(g.getSessionId(), g.getCurrentUser().getSessionid());
		// the followed shops come only with a valid session
		waitUntil(() -> Phone.texts(home).contains("沪上本帮菜馆"));
		assertEquals(USER, LocalAccessor.getInstance(phone.app).getDefaultUser().getMobnum());
	}

	@Test
	public void loginReturnsToOrForwardsItsCallerAndShowsTheServersRefusal() {
		// With NEED_LOGIN, Login finishes with RESULT_OK for its caller instead of opening home,
		// and a wrong password first must leave it open.
		Activity login = startLogin(BaseActivity.NEED_LOGIN, null);
		type(login, R.id.psd, "wrong1");
		login.findViewById(R.id.login).performClick();
		waitForToast("密码错误，请重新输入");
		assertEquals(0, g.getStatus());
		assertFalse(login.isFinishing());

		type(login, R.id.psd, PWD);
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(2, g.getStatus());

		// Logs out locally only, so the same Login flow can run again without asking the server.
		g.setStatus(0);
		// With NEED_LOGIN_FORWARD and a FORWARD_CLASS, success opens the named class, here
		// Setting.
		login = startLogin(BaseActivity.NEED_LOGIN_FORWARD, Setting.class.getName());
		login.findViewById(R.id.login).performClick();
		assertEquals(Setting.class, phone.next(5000).getClass());

		g.setStatus(0);
		// a forward without a class returns to the caller
		Activity last = startLogin(BaseActivity.NEED_LOGIN_FORWARD, null);
		last.findViewById(R.id.login).performClick();
		waitUntil(last::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
	}

	@Test
	public void offlineLoginChecksTheSavedRecord() {
		saveUser(USER, PWD);
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Login offers the offline path through a confirm dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = phone.start(new Intent(phone.app, Login.class));
		// Login fills in the saved user's number when it starts.
		assertEquals(USER, ((EditText) login.findViewById(R.id.mobnum)).getText().toString());

		// a mistyped number first; corrected on the same screen, the offline offer still comes
		type(login, R.id.mobnum, "13800138001");
		login.findViewById(R.id.login).performClick();
		clickDialog("您当前没有可用的网络连接，是否采用离线方式登录？", DialogInterface.BUTTON_POSITIVE);
		// An unsaved number is refused by the offline check itself, and the screen stays open for
		// another try.
		assertEquals("账号错误，本地未保存此账户下的离线信息", ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobnum, USER);
		type(login, R.id.psd, "wrong1");
		login.findViewById(R.id.login).performClick();
		clickDialog("您当前没有可用的网络连接，是否采用离线方式登录？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, g.getStatus());

		type(login, R.id.psd, PWD);
		login.findViewById(R.id.login).performClick();
		clickDialog("您当前没有可用的网络连接，是否采用离线方式登录？", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Coupon.class, phone.next(2000).getClass());
		// Offline success gives status 1 and the offline flag, not the 2 that an online login
		// gives.
		assertEquals(1, g.getStatus());
		assertTrue(g.isOfflineLogin());
	}

	@Test
	public void resetPasswordWithTheTextedCode() {
		Activity login = phone.start(new Intent(phone.app, Login.class));
		login.findViewById(R.id.forgotPwd).performClick();
		Activity reset = phone.next(1000);
		assertEquals(ResetAccount.class, reset.getClass());
		type(reset, R.id.restAccmobnum, NEW_USER);
		reset.findViewById(R.id.nextStep).performClick();
		// An unregistered number gets a toast, and the second step with the code and the new
		// password stays hidden.
		waitForToast("该手机号尚未注册");
		assertEquals(View.GONE, reset.findViewById(R.id.step2).getVisibility());

		type(reset, R.id.restAccmobnum, USER);
		reset.findViewById(R.id.nextStep).performClick();
		waitUntil(() -> reset.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
		// The texted code is read from the stub's captcha record for this number.
		String code = StubServer.shared().data().first("captcha", "MBLNO", USER).get("CODE");
		// Any six digits other than the real code will do, so a code of 000000 gets 111111 and any
		// other code gets 000000.
		type(reset, R.id.restAccAuthCode, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.restAccNewPwd, "newpass1");
		type(reset, R.id.restAccRePwd, "newpass1");
		reset.findViewById(R.id.nextStep).performClick();
		waitForToast("验证码错误，请重新输入");
		// A wrong code leaves the server password unchanged.
		assertEquals(PWD, serverUser(USER).get("PASSWD"));

		type(reset, R.id.restAccAuthCode, code);
		reset.findViewById(R.id.nextStep).performClick();
		// Confirming the success dialog returns to Login.
		clickDialog("更改密码成功，马上去登录哦。", DialogInterface.BUTTON_POSITIVE);
		login = phone.next(1000);
		assertEquals(Login.class, login.getClass());

		type(login, R.id.mobnum, USER);
		// The old password is now refused and the new one accepted.
		type(login, R.id.psd, PWD);
		login.findViewById(R.id.login).performClick();
		waitForToast("密码错误，请重新输入");
		type(login, R.id.psd, "newpass1");
		login.findViewById(R.id.login).performClick();
		assertEquals(Coupon.class, phone.next(5000).getClass());
	}

	@Test
	public void myAccountChangesProfileOnlyWithTheRightPassword() {
		logIn(USER, PWD);
		// Age is set on the current user so the test can check that the form opens with it.
		g.getCurrentUser().setAge("32");
		Activity setting = phone.start(new Intent(phone.app, Setting.class));
		setting.findViewById(R.id.userInfoContainer).performClick();
		View form = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("32", ((Spinner) form.findViewById(R.id.age)).getSelectedItem());
		((EditText) form.findViewById(R.id.oldPwd)).setText("wrong1");
		((EditText) form.findViewById(R.id.eamil)).setText("new@example.com");
		((Spinner) form.findViewById(R.id.age)).setSelection(29);
		((RadioButton) form.findViewById(R.id.famale)).setChecked(true);
		// A wrong old password must block the whole update, so the server email keeps its starting
		// value.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("原密码错误，请重新输入");
		assertEquals("zhangwei@example.com", serverUser(USER).get("EMAIL"));

		setting.findViewById(R.id.userInfoContainer).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(again).getView().findViewById(R.id.oldPwd)).setText(PWD);
		// the age chosen last, not 1
		assertEquals("30", ((Spinner) shadowOf(again).getView().findViewById(R.id.age)).getSelectedItem());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The right old password sends the email, age 30 and the female choice (stored on the
		// server as 女), and it also updates the saved local user.
		waitUntil(() -> message().equals("更新成功"));
		Map<String, String> stored = serverUser(USER);
		assertEquals("new@example.com", stored.get("EMAIL"));
		assertEquals("30", stored.get("AGE"));
		assertEquals("女", stored.get("SEX"));
		assertEquals("new@example.com", LocalAccessor.getInstance(phone.app).getUser(USER).getEmail());
	}

	@Test
	public void myAccountChangesPasswordAndDeliveryAddress() {
		logIn(USER, PWD);
		Activity setting = phone.start(new Intent(phone.app, Setting.class));
		// The same form is sent twice, first with a wrong old password that must be refused and
		// then with the right one.
		for (String old : new String[] { "wrong1", PWD }) {
			setting.findViewById(R.id.psdContainer).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			View form = shadowOf(d).getView();
			((EditText) form.findViewById(R.id.oldPwd)).setText(old);
			((EditText) form.findViewById(R.id.newPassward)).setText("newpass1");
			((EditText) form.findViewById(R.id.rePwd)).setText("newpass1");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			if (old.equals(PWD)) {
				waitUntil(() -> message().equals("更改密码成功"));
			} else {
				waitForToast("原密码错误，请重新输入");
				assertEquals(PWD, serverUser(USER).get("PASSWD"));
			}
		}
		assertEquals("newpass1", serverUser(USER).get("PASSWD"));
		// The changed password is also written to the saved default user.
		assertEquals("newpass1", LocalAccessor.getInstance(phone.app).getDefaultUser().getPsd());

		setting.findViewById(R.id.addressContainer).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The delivery address dialog sends a receiver name, a phone and an address, which the
		// server keeps as RECNAME and RECADDR.
		View form = shadowOf(d).getView();
		((EditText) form.findViewById(R.id.n)).setText("张伟");
		((EditText) form.findViewById(R.id.phone)).setText("13800138000");
		((EditText) form.findViewById(R.id.address)).setText("上海市徐汇区衡山路1号");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message().equals("设置收货地址成功"));
		assertEquals("张伟", serverUser(USER).get("RECNAME"));
		assertEquals("上海市徐汇区衡山路1号", serverUser(USER).get("RECADDR"));
	}

	@Test
	public void deliveryAddressWithAnAmpersandReachesTheServerAsTyped() {
		logIn(USER, PWD);
		Activity setting = phone.start(new Intent(phone.app, Setting.class));
		setting.findViewById(R.id.addressContainer).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// & and < > are special in XML and in query strings, and the server must receive them
		// exactly as typed.
		View form = shadowOf(d).getView();
		((EditText) form.findViewById(R.id.n)).setText("A&B");
		((EditText) form.findViewById(R.id.phone)).setText("13800138000");
		((EditText) form.findViewById(R.id.address)).setText("衡山路1号<2楼>");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message().equals("设置收货地址成功"));
		assertEquals("A&B", serverUser(USER).get("RECNAME"));
		assertEquals("衡山路1号<2楼>", serverUser(USER).get("RECADDR"));
	}

	@Test
	public void autoLoginOffIsHonouredByTheNextLaunch() {
		logIn(USER, PWD);
		// Writes false under "first" in the Feidan preferences before the relaunch below.
		phone.app.getSharedPreferences("Feidan", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		Activity setting = phone.start(new Intent(phone.app, Setting.class));
		// logIn saved autoLogin as true, so the checkbox starts checked, and clicking its row
		// clears it and saves the change.
		assertTrue(((CheckBox) setting.findViewById(R.id.autoLoginCheckBox)).isChecked());
		setting.findViewById(R.id.autoLoginContainer).performClick();
		assertEquals("设置成功，您取消了自动登录", message());
		assertFalse(LocalAccessor.getInstance(phone.app).getDefaultUser().isAutoLogin());

		g.onCreate(); // the app's process starts anew
		phone.launch();
		// After the restart the launch reaches Coupon with status 0, so the saved user was not
		// logged in again.
		assertEquals(Coupon.class, phone.next(5000).getClass());
		assertEquals(0, g.getStatus());
	}

	@Test
	public void moreRoutesEachRow() {
		Activity more = phone.start(new Intent(phone.app, More.class));
		ListView rows = (ListView) more.findViewById(R.id.listView);
		// There are eight rows, and while logged out, row 0 reads as a login row and opens Login
		// flagged NEED_LOGIN.
		assertEquals(8, rows.getAdapter().getCount());
		assertTrue(Phone.texts(more).contains("登陆"));
		rows.performItemClick(null, 0, 0);
		Activity login = phone.next(1000);
		assertEquals(Login.class, login.getClass());
		assertTrue(login.getIntent().getBooleanExtra(BaseActivity.NEED_LOGIN, false));

		logIn(USER, PWD);
		more = phone.start(new Intent(phone.app, More.class));
		rows = (ListView) more.findViewById(R.id.listView);
		// Once logged in, the row texts include the logout label, and the rows map as 0 Setting, 1
		// SharedClient, 4 a help gallery of eight images, 5 the user agreement in a WebView
		// dialog, 6 About and 7 Help.
		assertTrue(Phone.texts(more).contains("注销登录"));
		rows.performItemClick(null, 0, 0);
		assertEquals(Setting.class, phone.next(1000).getClass());
		rows.performItemClick(null, 1, 0);
		assertEquals(SharedClient.class, phone.next(1000).getClass());
		rows.performItemClick(null, 4, 0);
		Activity help = phone.next(1000);
		assertEquals(8, ((Gallery) help.findViewById(R.id.gallery)).getAdapter().getCount());

		rows.performItemClick(null, 5, 0);
		WebView treaty = find((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), WebView.class);
		assertTrue(shadowOf(treaty).getLastLoadData().data.contains("千惠集用户协议"));
		rows.performItemClick(null, 6, 0);
		assertEquals("关于(About)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		rows.performItemClick(null, 7, 0);
		assertEquals("帮助(Help)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Row 2 logs out, so it runs last, and afterwards status is 0, the saved default user's
		// number is cleared and home is shown.
		rows.performItemClick(null, 2, 0);
		assertEquals(0, g.getStatus());
		assertEquals("", LocalAccessor.getInstance(phone.app).getDefaultUser().getMobnum());
		assertEquals(Coupon.class, phone.next(1000).getClass());
	}

	@Test
	public void versionCheckSaysUpToDateOrDownloadsTheNewOne() throws Exception {
		logIn(USER, PWD);
		Activity more = phone.start(new Intent(phone.app, More.class));
		ListView rows = (ListView) more.findViewById(R.id.listView);
		// Row 3 checks the version, and since the stub first reports the running version, only a
		// toast appears.
		rows.performItemClick(null, 3, 0);
		waitForToast("您当前已经是最新的版本了");

		// Raising the stub's version to 1.1 makes the next check offer an update.
		StubServer.shared().data().first("app").put("VERSION", "1.1");
		AppGlobalData.serverVersionName = ""; // a later start of the app asks the server again
		rows.performItemClick(null, 3, 0);
		clickDialog("有新的版本发布是否更新？", DialogInterface.BUTTON_POSITIVE);
		// A one-element array lets the lambda below store the intent, since a lambda can only
		// capture effectively final locals.
		Intent[] install = new Intent[1];
		waitUntil(() -> (install[0] = shadowOf(phone.app).getNextStartedActivity()) != null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载中", shadowOf(progress).getTitle().toString());
		// The download dialog reaches 100, and the install intent points at an APK file that holds
		// the stub's 1.1 payload.
		assertEquals(100, progress.getProgress());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("app 1.1"));
	}

	@Test
	public void menuLogsOutOrExits() {
		logIn(USER, PWD);
		Activity setting = phone.start(new Intent(phone.app, Setting.class));
		// Menu item 0 logs out, which sets status 0, clears the saved number, finishes Setting and
		// opens home.
		shadowOf(setting).clickMenuItem(0);
		assertEquals(0, g.getStatus());
		assertTrue(setting.isFinishing());
		assertEquals("", LocalAccessor.getInstance(phone.app).getDefaultUser().getMobnum());
		assertEquals(Coupon.class, phone.next(1000).getClass());

		logIn(USER, PWD);
		setting = phone.start(new Intent(phone.app, Setting.class));
		// Menu item 1 exits, which finishes Setting and clears the global session id.
		shadowOf(setting).clickMenuItem(1);
		assertTrue(setting.isFinishing());
		assertEquals("", g.getSessionId());
	}

	@Test
	public void billPasswordIsSetThenChecked() {
		// An offline session for a user who has no bill password yet.
		offline(saveUser(USER, PWD));
		Activity billing = phone.start(new Intent(phone.app, ElectronicBilling.class));
		// ElectronicBilling hands over to BillLogin at once and finishes without requesting
		// anything.
		assertTrue(billing.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast()); // nothing is requested before the bill login
		Activity bill = phone.next(1000);
		assertEquals(BillLogin.class, bill.getClass());
		// In type 0 mode the bill password is set, so entering it twice saves it on the user.
		assertEquals(0, bill.getIntent().getIntExtra("type", -1));
		type(bill, R.id.passwd, "8888");
		type(bill, R.id.repasswd, "8888");
		bill.findViewById(R.id.login).performClick();
		assertEquals(ElectronicBilling.class, phone.next(1000).getClass());
		assertEquals("8888", LocalAccessor.getInstance(phone.app).getUser(USER).getBillPwd());

		// a later offline session asks for it
		offline(LocalAccessor.getInstance(phone.app).getUser(USER));
		phone.start(new Intent(phone.app, ElectronicBilling.class));
		bill = phone.next(1000);
		// Once a bill password is set, a new offline session opens BillLogin with type 1, which
		// checks the entry against the saved bill password.
		assertEquals(1, bill.getIntent().getIntExtra("type", -1));
		// The login password is refused here, and only the bill password gets through.
		type(bill, R.id.passwd, PWD);
		type(bill, R.id.repasswd, PWD);
		bill.findViewById(R.id.login).performClick();
		assertEquals("输入账单密码错误", ShadowToast.getTextOfLatestToast());
		type(bill, R.id.passwd, "8888");
		type(bill, R.id.repasswd, "8888");
		bill.findViewById(R.id.login).performClick();
		assertEquals(ElectronicBilling.class, phone.next(1000).getClass());
	}

	/** A user saved on the phone by an earlier login, now the current user. */
	private User saveUser(String mblno, String pwd) {
		// Phone saves the user locally, and making it current lets screens read it from
		// AppGlobalData without a login.
		User u = phone.saveUser(mblno, pwd);
		g.setCurrentUser(u);
		return u;
	}

	/** Logged in as Login does after a 100000 reply, saved on the phone with the password. */
	private void logIn(String mblno, String pwd) {
		User u = phone.logIn(mblno);
		u.setPsd(pwd);
		u.setAutoLogin(true);
		// The password and autoLogin set to true are written back, so later reads of the saved
		// user match what Login stores.
		LocalAccessor.getInstance(phone.app).updateUser(u);
	}

	/** Logged in offline as Login.loginWithoutNetwork does. */
	private void offline(User u) {
		g.setCurrentUser(u);
		g.setSessionId("");
		g.setStatus(1);
		g.setOfflineLogin(true);
		// billLogin is false, so each offline session has to pass BillLogin again, which
		// billPasswordIsSetThenChecked relies on.
		g.setBillLogin(false);
	}

	private Activity startLogin(String flag, String forward) {
		// The flag goes in as a true boolean extra, FORWARD_CLASS is added only when a class name
		// is given, and then the demo credentials are typed in.
		Intent intent = new Intent(phone.app, Login.class).putExtra(flag, true);
		if (forward != null) {
			intent.putExtra(Login.FORWARD_CLASS, forward);
		}
		Activity login = phone.start(intent);
		type(login, R.id.mobnum, USER);
		type(login, R.id.psd, PWD);
		return login;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when there is no dialog or no message, so waitUntil conditions
		// can compare without null checks.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	private void clickDialog(String message, int button) {
		waitUntil(() -> message().equals(message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The short settle lets the click's handler run before the test goes on.
		phone.settle(100);
	}

	private void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitUntil(BooleanSupplier cond) {
		// Polls for up to 8 seconds, calling phone.settle(100) between checks, and fails with
		// "timed out" once the deadline has passed.
		long end = System.currentTimeMillis() + 8000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			phone.settle(100);
		}
	}

	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		// Looks only at direct children and not inside nested groups, returning null when none
		// matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	private static Map<String, String> serverUser(String mblno) {
		// The first stub "user" record with this MBLNO, or null when there is none, which the
		// register test relies on.
		return StubServer.shared().data().first("user", "MBLNO", mblno);
	}
}
