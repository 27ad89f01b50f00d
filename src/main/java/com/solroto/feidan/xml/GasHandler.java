/*
 * Turns the text of gas-bill elements into Gas setter calls. startElement remembers the element
 * name in tag, characters dispatches getText() by that name, and endElement sets tag back to null,
 * so text seen between elements changes nothing.
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one Gas bean. Tags are matched case-sensitively on localName.
 */
public class GasHandler extends BaseDefaultHandler {
	/**
	 * Created with the handler, so each new document needs a new GasHandler to get a fresh bean.
	 */
	private Gas bean = new Gas();

	public Gas getBean() {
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
			bean.setChkdate(getText());
		} else if ("BILLEXPDT".equals(tag)) {
			bean.setBillExpdt(getText());
		} else if ("LASTCHKVAL".equals(tag)) {
			bean.setLastchkval(getText());
		} else if ("LASTCHKVAL".equals(tag)) {
		} else if ("CHKVAL".equals(tag)) {
			bean.setChkval(getText());
		} else if ("USEVAL".equals(tag)) {
			bean.setUseval(getText());
		} else if ("PAYAMT".equals(tag)) {
			// PAYAMT feeds setPayamy, and MINPAYAMT below feeds setMinpayamt.
			bean.setPayamy(getText());
		} else if ("MINPAYAMT".equals(tag)) {
			bean.setMinpayamt(getText());
		}
	}
}
