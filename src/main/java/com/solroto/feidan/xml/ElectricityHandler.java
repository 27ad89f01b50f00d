/*
 * Fills one Electricity bean from SAX events, matching element local names case-sensitively
 * against five tags. startElement stores the name in tag, characters writes getText() into the
 * matching setter, and endElement resets tag so that text outside those elements is ignored. One
 * handler instance yields one bean, returned by getBean().
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ElectricityHandler extends BaseDefaultHandler {
	private Electricity bean = new Electricity();

	public Electricity getBean() {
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
		tag = null;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("CHKDATE".equals(tag)) {
			bean.setChkDate(getText());
		} else if ("BILLEXPDT".equals(tag)) {
			bean.setBillExpdt(getText());
		} else if ("LASTCHKVAL".equals(tag)) {
			bean.setLastChkval(getText());
		} else if ("CHKVAL".equals(tag)) {
			bean.setChkval(getText());
		} else if ("PAYAMT".equals(tag)) {
			bean.setPayamt(getText());
		}
	}
}
