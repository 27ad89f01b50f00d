/*
 * Reads the reset-password replies and keeps only the MBLNO value, while the session id comes from
 * the base class's own parsing.
 */
package com.solroto.feidan.xml;

/**
 * 找回密码（202105 获取验证码，202108 提交新密码）
 */
public class ResetPwdHandler extends BaseDefaultHandler {
	private String mblno;

	/**
	 * 返回报文中的手机号
	 */
	public String getMblno() {
		return mblno;
	}

	/**
	 * 返回报文中的SESSIONID，由基类解析
	 */
	public String getSessionId() {
		return getSessionid();
	}

	@Override
	public void handler(String tagName, String value) {
		if ("MBLNO".equalsIgnoreCase(tagName)) {
			mblno = value;
		}
	}
}
