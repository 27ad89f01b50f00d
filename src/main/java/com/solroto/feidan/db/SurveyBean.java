/*
 * Holds one survey push as a serializable record: its number, content, name and yyyyMMdd deadline,
 * the activity and merchant ids and texts tied to it, the receiving mobile, and whether and when
 * the user answered. It only carries values through getters and setters, with no checks, so any
 * value a caller sets is stored as given.
 */
package com.solroto.feidan.db;

import java.io.Serializable;

/**
 * 问题反馈
 */
public class SurveyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 0-未回答 1-已回答 2-忽略
	 */
	public static final int ANSWER_NO = 0;
	/**
	 * ANSWER_YES and ANSWER_IGNORE complete the 0/1/2 set described above. setIsAnswer accepts any
	 * int, so callers must keep to these codes themselves.
	 */
	public static final int ANSWER_YES = 1;
	public static final int ANSWER_IGNORE = 2;
	/**
	 * 调查问卷编号
	 */
	private String no;
	/**
	 * 调查问卷内容
	 */
	private String svystr;
	/**
	 * 调查问卷名称
	 */
	private String svyname;
	/**
	 * 调查问卷截止日期，表现形式 yyyyMMdd
	 */
	private String svyend;
	/**
	 * 活动内容
	 */
	private String rwdDsc;

	/**
	 * 商家logo
	 */
	private String merclogo;

	public String getSvyname() {
		return svyname;
	}

	public void setSvyname(String svyname) {
		this.svyname = svyname;
	}

	public String getRwdId() {
		return rwdId;
	}

	public void setRwdId(String rwdId) {
		this.rwdId = rwdId;
	}

	public String getMercid() {
		return mercid;
	}

	public void setMercid(String mercid) {
		this.mercid = mercid;
	}

	public String getMerclogo() {
		return merclogo;
	}

	public void setMerclogo(String merclogo) {
		this.merclogo = merclogo;
	}

	public String getRwdDsc() {
		return rwdDsc;
	}

	public void setRwdDsc(String rwdDsc) {
		this.rwdDsc = rwdDsc;
	}

	/**
	 * 活动id
	 */
	private String rwdId;

	/**
	 * 商家ID
	 */
	private String mercid;

	public long getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	public int getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(int isAnswer) {
		this.isAnswer = isAnswer;
	}

	/**
	 * 用户回答时时间
	 */
	private long answerTime;
	/**
	 * 是否回答了,0-否 1-已回答
	 */
	private int isAnswer;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getSvystr() {
		return svystr;
	}

	public void setSvystr(String svystr) {
		this.svystr = svystr;
	}

	/**
	 * The deadline is kept as a yyyyMMdd string, unlike answerTime and receve, which are longs.
	 */
	public String getSvyend() {
		return svyend;
	}

	public void setSvyend(String svyend) {
		this.svyend = svyend;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * receve is a long like NoticeBean.date, not a formatted string, and per its field comment it
	 * is the receipt time as stored in the database.
	 */
	public long getReceve() {
		return receve;
	}

	public void setReceve(long receve) {
		this.receve = receve;
	}

	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 收到推送的时间，数据库中展现的时间
	 */
	private long receve;
}
