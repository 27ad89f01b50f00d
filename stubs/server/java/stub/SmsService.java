package stub;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's SMS service ("isms"), which Robolectric lacks: SmsManager.divideMessage
 * asks it for the SMS subscription and throws "Sms is not supported" without it. Every question
 * gets the default answer (subscription 0); the messages sent are recorded by Robolectric's
 * ShadowSmsManager. Installed with install().
 */
public class SmsService {
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
	}

	/** TelephonyManager keeps the service only if it has a binder. */
	public IBinder asBinder() {
		return new Binder();
	}
}
