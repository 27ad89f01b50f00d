/*
 * Holds one account's login and profile fields as plain strings plus an auto-login flag. The tests
 * build it through Phone and read it back from LocalAccessor by mobile number.
 */
package com.solroto.feidan.utils;

/**
 * 用户信息，由LocalAccessor保存在本地
 */
public class User {
	private String mobnum; // 手机号
	private String psd; // 密码
	/**
	 * Session id from the last online login, which the login test expects to equal AppGlobalData's
	 * session id.
	 */
	private String sessionid;
	/**
	 * Bill password for this account only; it stays null until set, and the register test expects
	 * a newly registered number to have none.
	 */
	private String billPwd; // 账单密码
	private String age;
	private String email;
	private String prov; // 省份
	private String sex;
	/**
	 * Starts as false, and the auto-login test turns it off in Setting and then expects the next
	 * launch to stay logged out.
	 */
	private boolean autoLogin; // 自动登录

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getPsd() {
		return psd;
	}

	public void setPsd(String psd) {
		this.psd = psd;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getBillPwd() {
		return billPwd;
	}

	public void setBillPwd(String billPwd) {
		this.billPwd = billPwd;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
