/*
 * Stores users in the private SharedPreferences file feidan.prefs. Each user's fields sit under
 * keys prefixed by the mobile number, such as the number followed by _password. One default user
 * sits under the same suffixes with no prefix. updateUser writes the per-number record and also
 * rewrites the default record when needed. getUser and getDefaultUser rebuild a User from those
 * keys, using fallbacks for missing values. The same file also holds one-shot flags for first
 * shows and the help screen.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.StringUtils;
import com.solroto.feidan.utils.User;

public class LocalAccessor {

	private SharedPreferences prefs = null;
	public static final String PREFS_FILE = "feidan.prefs";

	public LocalAccessor(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Example: if the default record holds number A and user B is updated, only B's prefixed keys
	 * change. Updating A again, or updating any user while the stored default number is blank,
	 * also rewrites the unprefixed default keys. The mobile number is dereferenced and used as the
	 * key prefix, so it must not be null.
	 */
	public boolean updateUser(User user) {
		User defaultUser = getDefaultUser();
		if(user.getMobnum().equals(defaultUser.getMobnum())||StringUtils.isBlank(defaultUser.getMobnum())){
			updateDefaultUser(user);
			LogUtils.d(getClass(), "update default user:" + user.getMobnum());
		}
		LogUtils.d(getClass(), "update user:" + user.getMobnum());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(user.getMobnum() + "_mobnum", user.getMobnum());
		editor.putString(user.getMobnum() + "_password", user.getPsd());
		editor.putString(user.getMobnum() + "_sessionid", user.getSessionid());
		editor.putString(user.getMobnum() + "_billPwd", user.getBillPwd());
		editor.putBoolean(user.getMobnum() + "_autoLogin", user.isAutoLogin());
		// Blank optional fields are skipped rather than written, so an earlier non-blank value
		// under the same key survives.
		if(!StringUtils.isBlank(user.getAge()))
		editor.putString(user.getMobnum() + "_age", user.getAge());
		if(!StringUtils.isBlank(user.getEmail()))
		editor.putString(user.getMobnum() + "_email", user.getEmail());
		if(!StringUtils.isBlank(user.getProv()))
		editor.putString(user.getMobnum() + "_prov", user.getProv());
		if(!StringUtils.isBlank(user.getSex()))
		editor.putString(user.getMobnum() + "_sex", user.getSex());
		// The result of commit is not checked, so the method returns true whatever the write does.
		editor.commit();
		return true;
	}
	
	public boolean updateDefaultUser(User user){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("_mobnum", user.getMobnum());
		editor.putString("_password", user.getPsd());
		editor.putString("_sessionid", user.getSessionid());
		editor.putString("_billPwd", user.getBillPwd());
		editor.putBoolean("_autoLogin", user.isAutoLogin());
		if(!StringUtils.isBlank(user.getAge()))
			editor.putString("_age", user.getAge());
		if(!StringUtils.isBlank(user.getEmail()))
			editor.putString("_email", user.getEmail());
		if(!StringUtils.isBlank(user.getProv()))
			editor.putString("_prov", user.getProv());
		if(!StringUtils.isBlank(user.getSex()))
			editor.putString("_sex", user.getSex());
		editor.commit();
		return true;
	}

	public User getDefaultUser() {
		User ret = new User();
		ret.setMobnum(prefs.getString("_mobnum", ""));
		ret.setPsd(prefs.getString("_password", ""));
		// Missing keys fall back to empty strings for number and password, null for the other
		// strings and true for auto-login. An empty store therefore reads as a user with a blank
		// number.
		ret.setSessionid(prefs.getString("_sessionid", null));
		ret.setAge(prefs.getString("_age", null));
		ret.setEmail(prefs.getString("_email", null));
		ret.setProv(prefs.getString("_prov", null));
		ret.setSex(prefs.getString("_sex", null));
		ret.setAutoLogin(prefs.getBoolean("_autoLogin",true));
		ret.setBillPwd(prefs.getString("_billPwd", null));
		return ret;
	}
	public User getUser(String mobnum) {
		User ret = new User();
		ret.setMobnum(prefs.getString(mobnum + "_mobnum", ""));
		ret.setPsd(prefs.getString(mobnum + "_password", ""));
		ret.setSessionid(prefs.getString(mobnum + "_sessionid", null));
		ret.setAge(prefs.getString(mobnum + "_age", null));
		ret.setEmail(prefs.getString(mobnum + "_email", null));
		ret.setProv(prefs.getString(mobnum + "_prov", null));
		ret.setSex(prefs.getString(mobnum + "_sex", null));
		ret.setBillPwd(prefs.getString(mobnum + "_billPwd", null));
		ret.setAutoLogin(prefs.getBoolean(mobnum + "_autoLogin",true));
		return ret;
	}
	
	/**
	 * Returns true only on the first call for a given key and writes false at once, so each later
	 * call with that key returns false. The key shares the file with the user keys.
	 */
	public boolean isFirstShow(String where){
		boolean result;
		boolean firstrun = prefs.getBoolean(where, true);
		if (!firstrun){
			result = false;
		}else{
			prefs.edit().putBoolean(where, false).commit();
			result = true;
		}
		return result;
	}
	public boolean isNeedShowHelp(){
		return prefs.getBoolean("need_show_help", true);
	}
	
	public void setNotNeedShowHelp(){
		prefs.edit().putBoolean("need_show_help", false).commit();
	}
	
	/**
	 * Builds a new accessor on every call; instances share state only through the preferences
	 * file.
	 */
	public static LocalAccessor getInstance(Context context){
		return new LocalAccessor(context);
	}

}
