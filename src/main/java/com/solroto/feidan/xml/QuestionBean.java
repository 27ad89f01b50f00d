/*
 * Serializable holder for one survey question: its number, text, type code, option string, chosen
 * answer, survey number, display order and mobile number. Every String field except mobile starts
 * as an empty string, so those getters return "" rather than null until set. mobile starts as null
 * and quesOrder as 0.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

public class QuestionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String quesno = "";
	private String questxt = "";
	private String questyp = "";
	/**
	 * Holds all options in a single string; the test data in QuestionHandler separates options
	 * with '|'.
	 */
	private String quesrst = "";
	private String answer = "";
	private String surveyNo = "";
	private int quesOrder;
	private String mobile;

	public String getSurveyNo() {
		return surveyNo;
	}

	public void setSurveyNo(String surveyNo) {
		this.surveyNo = surveyNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getQuesOrder() {
		return quesOrder;
	}

	public void setQuesOrder(int quesOrder) {
		this.quesOrder = quesOrder;
	}

	/**
	 * Static accessor for the serialization version; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getQuesno() {
		return quesno;
	}

	public void setQuesno(String quesno) {
		this.quesno = quesno;
	}

	public String getQuestxt() {
		return questxt;
	}

	public void setQuestxt(String questxt) {
		this.questxt = questxt;
	}

	public String getQuestyp() {
		return questyp;
	}

	public void setQuestyp(String questyp) {
		this.questyp = questyp;
	}

	public String getQuesrst() {
		return quesrst;
	}

	public void setQuesrst(String quesrst) {
		this.quesrst = quesrst;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
