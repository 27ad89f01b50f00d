/*
 * Scans the SMS inbox for messages from the last three days, newest first. It returns the first
 * body shaped like "/type/id" as {type, id}, or null when none matches or the query gives no
 * cursor.
 */
package com.solroto.feidan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

/**
 * 查询收件箱，根据短信内容，找到 交易码和商品id
 * 
 */
public class SmsUtil {
	/**
	 * 从短信中，获取交易码和项目id，获取不到返回null
	 * 
	 * @param context
	 * @return [交易码，项目id]
	 */
	public static String[] getTypeAndID(Context context) {
		String[] typeAndId = null;
		final ContentResolver cr = context.getContentResolver();
		// 查询3天之内的短信
		String where = "date > ?";
		// Three days in milliseconds, 259200000, is subtracted from now and passed as text for the
		// date column.
		String[] args = new String[]{(new Date().getTime() - 1000L * 60 * 60 * 24 * 3) + "",};
		Cursor cusor = cr.query(Uri.parse("content://sms/inbox"), null, where, args, "date desc");
		LogUtils.d(SmsUtil.class, "search sms start");
		if (cusor == null) {
			return typeAndId;
		}
		while (cusor.moveToNext()) {
			String body = cusor.getString(cusor.getColumnIndex("body"));
			if (StringUtils.isBlank(body)) {
				continue;
			}
			body = body.trim();
			if (!body.startsWith("/")) {
				continue;
			}
			LogUtils.d(SmsUtil.class, "sms body:" + body);
			// "/A/42" splits to ["", "A", "42"], so the type is vs[1] and the id is vs[2]; any
			// parts after the id are ignored.
			String[] vs = body.split("/");
			if (vs.length < 3) {
				LogUtils.d(SmsUtil.class, "sms body split length < 3,gave up:" + vs.length);
				continue;
			}
			String typeValue = vs[1].trim(), idValue = vs[2].trim();
			LogUtils.d(SmsUtil.class, "typeValue:" + typeValue + ",idValue:" + idValue);
			if (!StringUtils.isBlank(typeValue) && !StringUtils.isBlank(idValue)) {
				LogUtils.d(SmsUtil.class, "get type and id ok:" + typeValue + "," + idValue);
				typeAndId = new String[]{typeValue, idValue};
				break;
			}
			LogUtils.d(SmsUtil.class, "type or id error: empty");
		}
		cusor.close();
		return typeAndId;
	}
}
