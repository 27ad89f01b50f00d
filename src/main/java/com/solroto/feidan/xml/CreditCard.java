/*
 * Serializable holder for one credit card statement summary, with every value kept as a string. By
 * the field comments, dates are yyyymmdd and amounts carry two decimals. No parsing or arithmetic
 * happens here, so callers must convert the values themselves.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

public class CreditCard implements Serializable {

	/**
	 * Explicit serialization id; changing it makes objects serialized under the old id unreadable
	 * by this class.
	 */
	private static final long serialVersionUID = 4363572471474603807L;
	/**
	 * Both dates are plain strings, so comparing or sorting them relies on the fixed-width
	 * yyyymmdd form.
	 */
	private String billDate; //billDate    账单日期     ：         yyyymmdd
	private String billExpdt; //billExpdt   账单最后还款日： ：  yyyymmdd
	private String lastBillAmt;  //lastBillAmt  上期账单余额：   xxxxxxx.xx
	private String lastPayAmt;  //lastPayAmt  上期还款总额：   xxxxxxx.xx
	private String billAmt;  //billAmt   账单总额：      xxxxxxx.xx
	private String adjAmt;  //adjAmt  调整金额：       xxxxxxx.xx
	private String cycInterest;  //cycInterest  循环息：    xxxxxxx.xx
	/**
	 * The amount due and the minimum payment are stored independently; nothing here checks that
	 * the minimum does not exceed the total.
	 */
	private String payAmt;  //payAmt  本期应还款总额：  xxxxxxx.xx
	private String minPayAmt;  //minPayAmt   本期最低还款额：  xxxxxxx.xx

	public String getBillDate() {
		return billDate;
	}
	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}
	public String getBillExpdt() {
		return billExpdt;
	}
	public void setBillExpdt(String billExpdt) {
		this.billExpdt = billExpdt;
	}
	public String getLastBillAmt() {
		return lastBillAmt;
	}
	public void setLastBillAmt(String lastBillAmt) {
		this.lastBillAmt = lastBillAmt;
	}
	public String getLastPayAmt() {
		return lastPayAmt;
	}
	public void setLastPayAmt(String lastPayAmt) {
		this.lastPayAmt = lastPayAmt;
	}
	public String getBillAmt() {
		return billAmt;
	}
	public void setBillAmt(String billAmt) {
		this.billAmt = billAmt;
	}
	public String getAdjAmt() {
		return adjAmt;
	}
	public void setAdjAmt(String adjAmt) {
		this.adjAmt = adjAmt;
	}
	public String getCycInterest() {
		return cycInterest;
	}
	public void setCycInterest(String cycInterest) {
		this.cycInterest = cycInterest;
	}
	public String getPayAmt() {
		return payAmt;
	}
	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}
	public String getMinPayAmt() {
		return minPayAmt;
	}
	public void setMinPayAmt(String minPayAmt) {
		this.minPayAmt = minPayAmt;
	}
}
