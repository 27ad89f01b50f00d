/*
 * Serializable holder for five string values of an electricity bill, stored as given with no
 * parsing; ElectricityHandler fills chkDate, billExpdt, lastChkval, chkval and payamt from
 * CHKDATE, BILLEXPDT, LASTCHKVAL, CHKVAL and PAYAMT.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

public class Electricity implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -6399034933716723797L;

	private String chkDate;
	private String billExpdt;
	private String lastChkval;
	private String chkval;
	private String payamt;

	public Electricity() {
	}

	public String getChkDate() {
		return chkDate;
	}

	public void setChkDate(String chkDate) {
		this.chkDate = chkDate;
	}

	public String getBillExpdt() {
		return billExpdt;
	}

	public void setBillExpdt(String billExpdt) {
		this.billExpdt = billExpdt;
	}

	public String getLastChkval() {
		return lastChkval;
	}

	public void setLastChkval(String lastChkval) {
		this.lastChkval = lastChkval;
	}

	public String getChkval() {
		return chkval;
	}

	public void setChkval(String chkval) {
		this.chkval = chkval;
	}

	public String getPayamt() {
		return payamt;
	}

	public void setPayamt(String payamt) {
		this.payamt = payamt;
	}

}
