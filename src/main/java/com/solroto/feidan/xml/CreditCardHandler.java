/*
 * Fills a single CreditCard from a SAX parse of billing data, keyed by nine upper-case element
 * names from BILLDATE to MINPAYAMT. startElement records the current element's local name in tag,
 * characters copies getText() from the base handler into the setter that matches tag, and
 * endElement clears tag. Read the result with getBean() once parsing ends.
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CreditCardHandler extends BaseDefaultHandler {
	private CreditCard bean = new CreditCard();

	public CreditCard getBean() {
		return bean;
	}

	private String tag;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// With tag null, character data between a closing tag and the next opening tag matches no
		// branch.
		tag = null;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("BILLDATE".equals(tag)) {
			bean.setBillDate(getText());
		} else if ("BILLEXPDT".equals(tag)) {
			bean.setBillExpdt(getText());
		} else if ("LASTBILLAMT".equals(tag)) {
			bean.setLastBillAmt(getText());
		} else if ("LASTPAYAMT".equals(tag)) {
			bean.setLastPayAmt(getText());
		} else if ("BILLAMT".equals(tag)) {
			bean.setBillAmt(getText());
		} else if ("ADJAMT".equals(tag)) {
			bean.setAdjAmt(getText());
		} else if ("CYCINTEREST".equals(tag)) {
			bean.setCycInterest(getText());
		} else if ("PAYAMT".equals(tag)) {
			bean.setPayAmt(getText());
		} else if ("MINPAYAMT".equals(tag)) {
			bean.setMinPayAmt(getText());
		}
	}
}
