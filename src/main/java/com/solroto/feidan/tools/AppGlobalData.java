/*
 * Application subclass holding process-wide session state: login flags and status, city, session
 * id and the current user, plus a list of live activities that can be closed together. onCreate
 * resets each instance field to a known default, so the getters return empty strings and a fresh
 * User rather than null. The activity list is also created there, so addActivity, removeActivity
 * and finishTaskActivity rely on onCreate having run first. Static fields hold notification ids,
 * version strings and numeric settings that are shared without an instance.
 */
package com.solroto.feidan.tools;

import android.app.Activity;
import android.app.Application;

import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.User;

import java.util.ArrayList;
import java.util.List;

public class AppGlobalData extends Application {

	public static final int COUPON_NOTIFICATIONID = 4;
	public static final int ACTIVITY_NOTIFICATIONID = 2;
	public static final int QUESTION_NOTIFICATIONID = 3;
	public static final int GOODS_NOTIFICATIONID = 5;
	
	public static int IS_UP = 1;
	/**
	 * Static, so shared across the process; onCreate resets both version names to empty strings
	 * but leaves serverUpdateUrl null.
	 */
	public static String serverVersionName;
	public static String currentClientVersionName;
	public static String serverUpdateUrl;
	
	private String cityNo;
	private String city;
	private String sessionId;
	private User currentUser;
	
	private boolean isOfflineLogin;
	private boolean isBillLogin;
	
	public boolean isBillLogin()
	{
		return isBillLogin;
	}
	
	public void setBillLogin(boolean isBillLogin)
	{
		this.isBillLogin = isBillLogin;
	}
	
	public boolean isOfflineLogin() {
		return isOfflineLogin;
	}

	public void setOfflineLogin(boolean isOfflineLogin) {
		this.isOfflineLogin = isOfflineLogin;
	}

	public String getCityNo()
	{
		return cityNo;
	}
	
	public void setCityNo(String cityNo)
	{
		this.cityNo = cityNo;
	}

	public User getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(User currentUser)
	{
		this.currentUser = currentUser;
	}

	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Meant to hold NO_LOGIN, OFFLINE_LOGIN or NOMAL_LOGIN; onCreate starts it at NO_LOGIN, and
	 * setStatus stores any int without checking it.
	 */
	private int status;
	public static final int NO_LOGIN = 0;
	public static final int OFFLINE_LOGIN = 1;
	public static final int NOMAL_LOGIN = 2;
	public static int askitv = 600;
	public static int picitv = 5;
	/**
	 * Filled by addActivity; removeActivity matches by Activity equality, so the same instance
	 * that was added must be passed back.
	 */
	private List<Activity> taskActivity;

	public void addActivity(Activity a) {
		taskActivity.add(a);
	}

	public void removeActivity(Activity a) {
		taskActivity.remove(a);
	}

	public void finishTaskActivity() {
		int currentsize = taskActivity.size();
		if (currentsize != 0) {
			// Finishing runs over a snapshot array, so any removeActivity call made while
			// activities close cannot shift the indices being walked. Entries stay in the list
			// until removeActivity is called.
			Activity[] activities = new Activity[taskActivity.size()];
			for (int i = 0; i < activities.length; i++) {
				activities[i] = taskActivity.get(i);
			}
			for (Activity activity : activities) {
				if (activity != null) {
					LogUtils.d(getClass(), "activity finish,name:" + activity.getClass().getName());
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cityNo = "";
		city = "全国";
		sessionId = "";
		currentClientVersionName = "";
		serverVersionName = "";
		currentUser = new User();
		isOfflineLogin = false;
		status = NO_LOGIN;
		taskActivity = new ArrayList<Activity>();
	}
}
