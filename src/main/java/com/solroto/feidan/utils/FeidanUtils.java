/*
 * Static helpers for an Android app: device and resource lookups, list and date checks, reading
 * streams, sending SMS, launching or finding other apps, and posting notifications. One instance
 * method, getCity, resolves the phone's current city and writes it into the AppGlobalData
 * application object. Many methods turn failures into a fallback value (an empty string, false or
 * 0) and log or print the exception instead of throwing. The methods share no state apart from
 * what they write into AppGlobalData and system services.
 */
package com.solroto.feidan.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.solroto.feidan.Constants;
import com.solroto.feidan.R;
import com.solroto.feidan.db.CityBean;
import com.solroto.feidan.db.CityDB;
import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.LocationUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeidanUtils {

	/**
	 * 获取IMEI码
	 * 
	 * @param context
	 */
	public static String getIMEI(Context context) {
		// Returns "" if the lookup throws, for example a SecurityException without phone-state
		// permission; otherwise it returns whatever getDeviceId gives.
		String imei = "";
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTelephonyMgr.getDeviceId(); // 取出IMEI
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * 获取资源文本
	 * 
	 * @param context
	 * @param resid
	 * @return
	 */
	public static String getStringResources(Context context, int resid) {
		// Goes through the application context, so the text comes from application resources
		// whatever context is passed.
		return context.getApplicationContext().getText(resid).toString();
	}

	/**
	 * 获取图片资源
	 * 
	 * @param context
	 * @param resid
	 * @return
	 */
	public static Drawable getDrawableResources(Context context, int resid) {
		return context.getApplicationContext().getResources()
				.getDrawable(resid);
	}

	/**
	 * 判断集合是否为空
	 */
	public static boolean checkListIsEmpty(List<?> list, Activity activity) {
		// Shows the empty-list toast by default.
		return checkListIsEmpty(list, activity, true);
	}

	/**
	 * 判断集合是否为空
	 */
	public static boolean checkListIsEmpty(List<?> list, Activity activity, boolean tip) {
		boolean flag = false;
		// Null and empty lists both return true; the toast appears on the given activity only when
		// tip is true.
		if (list == null || list.size() <= 0) {
			if (tip) {
				DialogUtils.showToastMsg(activity, "当前列表还没有内容！");
			}
			LogUtils.d(FeidanUtils.class, "checkListIsEmpty return true,list is empty:"+list);
			flag = true;
		}
		return flag;
	}

	/**
	 * 比较后一个日期是否比前一个日期大dayNum天
	 * 
	 * @param start
	 * @param end
	 * @param dayNum
	 *            天数
	 * @return
	 */
	public static boolean checkTwoDate(Date start, String end,
			DateFormat dateFormat, int dayNum) {
		Date endDate = null;
		try {
			// Unparseable end text returns false rather than throwing.
			endDate = dateFormat.parse(end);
		} catch (Exception e) {
			if (Constants.DEVELOP) {
				e.printStackTrace();
			}
			return false;
		}
		// 86400000 ms is one day, and the test is strict. With dayNum 2, an end exactly 48 hours
		// after start gives false, and one millisecond more gives true. An end before start gives
		// false for any dayNum of zero or more.
		long a = endDate.getTime() - start.getTime();
		return a > 86400000L * dayNum;
	}

	public static String transferDateFromString(String dateValue,
			String fromFormat, String toFormat) {
		String orderDate = "";
		// Any failure, whether a bad pattern or an unparseable value, returns "" without logging.
		try {
			SimpleDateFormat fromSDF = new SimpleDateFormat(fromFormat);
			Date date = fromSDF.parse(dateValue);
			SimpleDateFormat toSDF = new SimpleDateFormat(toFormat);
			orderDate = toSDF.format(date);
		} catch (Exception e) {
		}
		return orderDate;
	}

	/**
	 * 从日期数据转成字符串
	 * 
	 * @param time
	 * @param toFormat
	 * @return
	 */
	public static String formatDateFromNumber(long time, String toFormat) {
		// time is milliseconds since the epoch and is formatted in the device's default time zone
		// and locale.
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat(toFormat);
		return dateFormat.format(date);
	}

	/**
	 * 从 {@link Date} 转成字符串
	 * 
	 * @param date
	 * @param toFormat
	 * @return
	 */
	public static String formatDateToString(Date date, String toFormat) {
		// A null date gives null, not an empty string.
		if (date == null) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(toFormat);
		return dateFormat.format(date);
	}

	/**
	 * 从String 转化成数字类型
	 * 
	 * @param source
	 * @param template
	 *            参考 {@link SimpleDateFormat} 的模板
	 * @return
	 */
	public static long formatDataFromString(String source, String template) {
		// Returns 0 when parsing fails, which equals the epoch itself, so callers cannot tell the
		// two apart.
		SimpleDateFormat dateFormat = new SimpleDateFormat(template);
		try {
			Date date = dateFormat.parse(source);
			return date.getTime();
		} catch (ParseException e) {
			LogUtils.ex(FeidanUtils.class, e);
		}
		return 0;
	}

	public static String[] getStringArray(Context activity, int res) {
		return activity.getResources().getStringArray(res);
	}

	/**
	 * 检查手机号format
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		// Accepts exactly 11 characters: a 1, one character from the class [3,4,5,8], then nine
		// digits. A 1 and 3 followed by nine digits matches; a second digit of 2 does not.
		Pattern pattern = Pattern.compile("^1[3,4,5,8]{1}\\d{9}$");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}

	/**
	 * 从Inputstream里获取里面的内容
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 * @throws NullPointerException 如果in是空的
	 */
	public static String getStringDataFromInputStream(InputStream in) throws Exception {
		if (in == null) {
			throw new NullPointerException("InputStream must not be null!");
		}
		// Decodes with the platform default charset and drops line breaks; closing the reader in
		// finally also closes the caller's stream.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		try {
			String tem = br.readLine();
			while (tem != null) {
				sb.append(tem);
				tem = br.readLine();
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	/**
	 * 判断SDCard是否可用
	 * 
	 * @return
	 */
	public static boolean sdCardIsValid() {
		boolean flag = false;
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so read-only or unmounted storage gives false.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			LogUtils.i(FeidanUtils.class, "sdcard is not valid");
		}
		return flag;
	}

	/**
	 * 获得当前版本名称
	 * 
	 * @return versionName 获取失败时为空
	 */
	public static String getCurrentVersionName(Context context) {
		// Returns "" if the package lookup fails.
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.ex(FeidanUtils.class, e);
		}
		return versionName;
	}

	/**
	 * 发短信
	 * 
	 * @param msg
	 *            内容（根据短信内容进行分段）
	 */
	public static void sendSmsMsg(String mobile, String msg) {
		try {
			SmsManager sm = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts, which are sent as one
			// multipart message. No sent or delivery callbacks are registered, and any failure is
			// only printed.
			ArrayList<String> contents = sm.divideMessage(msg);
			sm.sendMultipartTextMessage(mobile, null, contents, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startOtherAppliction(Context context,String packname,String loadActivity) {
		Intent intent = new Intent();
		intent.setClassName(packname, loadActivity);
		  // NEW_TASK lets this run from a non-Activity context; a missing target activity throws
		  // ActivityNotFoundException to the caller.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);
	}
	
	 /**
     * 检查程序是否安装
     *
     * @param context
     * @param packname 包名
     * @param activityName activity的名字
     * @return true ->安装了 false -> 没有安装
     */
    public static boolean checkProgrameExist(Context context, String packname, String activityName)
    {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        // Scans every activity matching ACTION_MAIN and returns true when either the package name
        // or the activity class name matches, so one matching field is enough.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        String name ;
        String cls ;
        for (ResolveInfo app : apps)
        {
            name = app.activityInfo.packageName;
            cls = app.activityInfo.name;
            if (name.equals(packname) || cls.equals(activityName))
            {
                flag = true;
                break;
            }
        }
        return flag;
    }
    
    /**
     * 获取手机当前所在城市，找不到时设为全国
     * 
     * @param mActivity
     */
    public void getCity(Activity mActivity) {
        // Gets cid and lac from LocationUtil and then the province/city names. If either step
        // gives null, an empty name is searched instead.
        Integer[] location = LocationUtil.getInstance().getCidLac(mActivity);
        String[] provinceAndCity = null;
        if (location != null) {
            provinceAndCity = LocationUtil.getInstance().getProvinceAndCity(location[0],
                    location[1]);
        }
        if (provinceAndCity == null) {
            provinceAndCity = new String[]{""};
        }
        // Removes characters in the class [市|省] before searching the city database; the first
        // result wins.
        List<CityBean> cityBeans = CityDB.searchCity(mActivity,
                provinceAndCity[0].replaceAll("[市|省]", ""));
        // Requires the app's Application object to be an AppGlobalData, otherwise the cast throws
        // ClassCastException.
        final AppGlobalData mAppGlobalData = ((AppGlobalData) mActivity
                .getApplication());
        if (cityBeans.size() > 0) {
            mAppGlobalData.setCity(cityBeans.get(0).getName());
            mAppGlobalData.setCityNo(cityBeans.get(0).getId());
        } else {
            // Falls back to 全国 with an empty city number when no city matches.
            mAppGlobalData.setCity("全国");
            mAppGlobalData.setCityNo("");
            LogUtils.d(getClass(), "CityDB.searchCity() is empty result");
        }
    }
	/**
	 * 通知
	 * @param context
	 * @param intent
	 * @param notifiId
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 */
	public static void notification(Context context, Intent intent,int notifiId, String tickerText, String contentTitle, String contentText) {
		LogUtils.d(FeidanUtils.class, "notify notification,id:"+notifiId);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using notifiId as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
		// id, whose extras are replaced by the newest intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifiId, intent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	
		Notification n = new Notification();
		n.icon = R.drawable.icon;// 这里放图片
		n.defaults = Notification.DEFAULT_SOUND;
		// Auto-cancel removes the notification when it is tapped; only the default sound is used.
		n.flags = Notification.FLAG_AUTO_CANCEL;//不是常驻
		n.tickerText = tickerText;
		n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting with an id that is already shown replaces that notification.
		mNotificationManager.notify(notifiId, n);
	}
	
	public static void clearNotification(Context context,int notifiId) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under the same id by notification().
		mNotificationManager.cancel(notifiId);
	}
	
}
