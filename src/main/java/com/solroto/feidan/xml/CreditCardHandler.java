package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles a single bill with no record boundary. Tag names are matched case-sensitively, and only
 * the nine listed tags are captured.
 */
public class CreditCardHandler extends BaseDefaultHandler {
	private CreditCard bean = new CreditCard();

	public CreditCard getBean() {
		return bean;
	}

	private String tag;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The parser must be namespace-aware, or SAX may leave localName empty and no tag will
		// match.
		tag = localName;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("BILLDATE".equals(tag)) {
			bean.setBillDate(new String(ch, start, length));
		} else if ("BILLEXPDT".equals(tag)) {
			bean.setBillExpdt(new String(ch, start, length));
		} else if ("LASTBILLAMT".equals(tag)) {
			bean.setLastBillAmt(new String(ch, start, length));
		} else if ("LASTPAYAMT".equals(tag)) {
			bean.setLastPayAmt(new String(ch, start, length));
		} else if ("BILLAMT".equals(tag)) {
			bean.setBillAmt(new String(ch, start, length));
		} else if ("ADJAMT".equals(tag)) {
			bean.setAdjAmt(new String(ch, start, length));
		} else if ("CYCINTEREST".equals(tag)) {
			bean.setCycInterest(new String(ch, start, length));
		} else if ("PAYAMT".equals(tag)) {
			bean.setPayAmt(new String(ch, start, length));
		} else if ("MINPAYAMT".equals(tag)) {
			bean.setMinPayAmt(new String(ch, start, length));
		}
	}
}
