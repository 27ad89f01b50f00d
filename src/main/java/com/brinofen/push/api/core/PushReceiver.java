/*
 * Handles incoming data-SMS broadcasts: it stops the broadcast, joins the raw PDUs of all message
 * parts into one byte array, renders that as uppercase hex, and cuts out a host segment and a
 * payload segment by searching for fixed hex markers. Only when the host segment decodes to the
 * expected string is the app's main activity launched, with the payload as the "FD_IDs" extra.
 * Every exception along the way is caught and logged in onReceive, so none reaches the caller.
 */
package com.brinofen.push.api.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.brinofen.push.api.util.HexCodeChange;

public class PushReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {

		try {
			if (intent.getAction().equals(
					"android.intent.action.DATA_SMS_RECEIVED")) {

				// Runs before the extras are checked, so the broadcast is stopped even when no
				// bundle follows.
				abortBroadcast();

				Bundle bundle = intent.getExtras();
				if (bundle != null) {

					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] msgs = new SmsMessage[pdus.length];

					int len = 0;
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						// len sums each part's full PDU length so getTotalBytes can allocate the
						// exact combined size.
						len += msgs[i].getPdu().length;
					}

					byte[] totalBytes = getTotalBytes(msgs, len);

					startActivity(context, totalBytes);
				}

			}
		} catch (Throwable ex) {
			Log.e(PushReceiver.class.toString(), ex.toString());
		}

	}

	private void startActivity(Context context, byte[] totalBytes) throws Exception {
		// A null result means the host check failed, and no activity is launched.
		String ids = parsePdusMessage(totalBytes);
		if (ids == null) {
			return;
		}

		Intent intent = new Intent();

		// NEW_TASK is required because the Context here comes from a receiver, not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("FD_IDs", ids);

		intent.setClassName("com.solroto.feidan", "com.solroto.feidan.Feidan");
		context.startActivity(intent);
	}

	private byte[] getTotalBytes(SmsMessage[] msgs, int length) {
		byte[] totalBytes = new byte[length];
		int startIndex = 0;
		for (int i = 0; i < msgs.length; i++) {
			byte[] b = msgs[i].getPdu();
			System.arraycopy(b, 0, totalBytes, startIndex, b.length);
			startIndex += b.length;
		}
		return totalBytes;
	}

	private String parsePdusMessage(byte[] data) throws Exception {

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int intData = data[i];
			// Masking maps bytes to 0..255 so negatives format as two hex digits: byte -11 becomes
			// 245, "f5", then "F5"; byte 10 becomes "a", padded to "0A".
			intData = intData & 0xFF;

			if (intData < 0x10)

				buf.append("0");

			buf.append(Integer.toHexString(intData));
		}

		String hexS = buf.toString().toUpperCase();

		// the URL starts after the first marker found among these
		int[] URLs = new int[5];
		URLs[0] = hexS.indexOf("0B03");
		URLs[1] = hexS.indexOf("0C03");
		URLs[2] = hexS.indexOf("0D03");
		URLs[3] = hexS.indexOf("0E03");
		URLs[4] = hexS.indexOf("0F03");

		// Markers are tried in array order, not by position in the string; if none occurs,
		// URLIndex stays 0 and the host segment starts at hex offset 4.
		int URLIndex = 0;
		for (int i = 0; i < URLs.length; i++) {
			if (URLs[i] != -1) {
				URLIndex = URLs[i];
				break;
			}
		}

		int desIndex = hexS.indexOf("000103");
		// The host lies between the chosen marker's four hex chars and "000103"; the payload runs
		// from after "000103" up to the last six hex chars, which are dropped.
		String URL = hexS.substring(URLIndex + 4, desIndex);
		String DES = hexS.substring(desIndex + 6, hexS.length() - 6);

		String URL_Str = HexCodeChange.toStringHex(URL);
		String DES_Str = HexCodeChange.toStringHex(DES);

		// Only an exact match returns the payload; anything else is logged and yields null.
		if (URL_Str == null || !URL_Str.equals("p.10086.cn")) {
			Log.e(PushReceiver.class.getName(), "url is invalidate.");
			return null;
		} else {
			return DES_Str;
		}
	}
}
