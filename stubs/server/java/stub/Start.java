package stub;

import android.app.Activity;
import android.widget.Button;

import com.solroto.feidan.Intro;
import com.solroto.feidan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): the stub server on a free local port, then the app launched as a phone
 * does, under Robolectric, printing each screen reached and its visible texts. A first launch
 * shows the intro, whose button opens the home screen; a later launch with a saved user logs in
 * on the stub server and shows the home screen with that user's followed shops.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.shared();
		System.out.println("stub server: " + server.url());
		Phone phone = new Phone();

		System.out.println("== first launch");
		Activity screen = show(phone.launch());
		while ((screen = phone.next(5000)) != null) {
			show(screen);
			if (screen instanceof Intro) {
				Button button = (Button) screen.findViewById(R.id.button);
				System.out.println("-- tap: " + button.getText());
				button.performClick();
			}
		}

		System.out.println("== later launch, saved user " + StubServer.DEMO_USER);
		phone.saveUser(StubServer.DEMO_USER, StubServer.DEMO_PASSWORD);
		screen = show(phone.launch());
		while ((screen = phone.next(5000)) != null) {
			show(screen);
		}
	}

	private static Activity show(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName());
		for (String text : Phone.texts(screen)) {
			System.out.println("    " + text);
		}
		return screen;
	}
}
