package com.solroto.feidan.xml;

import java.io.Serializable;

/**
 * Serializable holder for seven string values of a gas bill, kept as raw text with no parsing or
 * checks; GasHandler sets each field from the element named after the field in upper case, except
 * payamy.
 */
public class Gas implements Serializable {

	private static final long serialVersionUID = 560657429507705253L;

	private String chkdate;
	private String billExpdt;
	private String lastchkval;
	private String chkval;
	private String useval;
	/**
	 * Set from the PAYAMT element, not from an element named after the field.
	 */
	private String payamy;
	private String minpayamt;

	public Gas() {
	}

	public String getChkdate() {
		return chkdate;
	}

	public void setChkdate(String chkdate) {
		this.chkdate = chkdate;
	}

	public String getBillExpdt() {
		return billExpdt;
	}

	public void setBillExpdt(String billExpdt) {
		this.billExpdt = billExpdt;
	}

	public String getLastchkval() {
		return lastchkval;
	}

	public void setLastchkval(String lastchkval) {
		this.lastchkval = lastchkval;
	}

	public String getChkval() {
		return chkval;
	}

	public void setChkval(String chkval) {
		this.chkval = chkval;
	}

	public String getUseval() {
		return useval;
	}

	public void setUseval(String useval) {
		this.useval = useval;
	}

	public String getPayamy() {
		return payamy;
	}

	public void setPayamy(String payamy) {
		this.payamy = payamy;
	}

	public String getMinpayamt() {
		return minpayamt;
	}

	public void setMinpayamt(String minpayamt) {
		this.minpayamt = minpayamt;
	}

}
