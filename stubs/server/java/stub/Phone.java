package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocalAccessor;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the phone under Robolectric: installs the app as a targetSdk-8 install does (every
 * permission of the manifest granted, the stand-in SMS inbox, contacts and SMS service in place,
 * its SD card mounted), launches screens, follows the screens each one starts and runs the
 * services they start, as the system would; logs a user in as the app does.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	/** The phone's contacts. */
	public final Contacts contacts;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	public Phone() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts;contacts");
		SmsService.install();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A user an earlier login left saved on the phone, with auto-login on. */
	public User saveUser(String mblno, String password) {
		User user = new User();
		user.setMobnum(mblno);
		user.setPsd(password);
		user.setAutoLogin(true);
		LocalAccessor.getInstance(app).updateUser(user);
		return user;
	}

	/** Scrolls the list to its last row and lets it come to rest, as a user does. */
	public void scrollToEnd(AbsListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int n = list.getCount();
		listener.onScroll(list, 0, n, n);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(600);
	}

	/**
	 * Logs the number in as Feidan.login does with a good 100000 reply: the current user with the
	 * session the stub server issues, status 2, not offline, and, while no city is chosen (blank or
	 * 000000), the city of the user's record on the stub server (the "app" record's without one).
	 */
	public User logIn(String mblno) {
		StubServer server = StubServer.shared();
		User user = new User();
		user.setMobnum(mblno);
		user.setSessionid(server.newSession(mblno));
		AppGlobalData g = (AppGlobalData) app;
		g.setCurrentUser(user);
		g.setSessionId(user.getSessionid());
		g.setStatus(2);
		g.setOfflineLogin(false);
		if (StringUtils.isBlank(g.getCityNo()) || g.getCityNo().equals("000000")) {
			Map<String, String> rec = server.data().first("user", "MBLNO", mblno);
			if (rec == null || rec.get("CITYCD") == null) {
				rec = server.data().first("app");
			}
			g.setCity(rec.get("CITYNM"));
			g.setCityNo(rec.get("CITYCD"));
		}
		return user;
	}

	/** Starts the app as the launcher does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the screen the intent names, shows it and lets its work run. */
	public Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			settle(300);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the services the app starts and stops, as the system does. */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
					controller = Robolectric.buildService(c, intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	/** Runs the main looper and lets background threads work, for about the given time. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until some screen starts another one, and starts that one; null if none does in time. */
	public Activity next(long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return start(intent);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			settle(100);
		}
	}

	/** The texts a user sees on the screen, list rows included. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
