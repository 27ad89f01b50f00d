/*
 * Fills one WordsFee from a SAX parse: startElement records the open element's local name,
 * characters copies text into the field matching that name, and endElement clears the name.
 * getBean returns the same bean during and after the parse, so it is complete only once parsing
 * ends, and a repeated element overwrites the earlier value.
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WordsFeeHandler extends BaseDefaultHandler {
	
	/**
	 * Created with the handler, so fields whose elements never appear stay null.
	 */
	private WordsFee bean = new WordsFee();

	/**
	 * Local name of the open element, null after its end tag, used to decide where the following
	 * text goes.
	 */
	private String tag;

	public WordsFee getBean() {
		return bean;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		tag = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The base class handles this chunk before getText is called; when the parser splits one
		// element's text across several calls, the field is set again on each call.
		super.characters(ch, start, length);

		// Names match exactly and case-sensitively, so text inside any element not listed here is
		// dropped.
		if ("BILLMON".equals(tag)) {
			// 账户月份
			bean.setBillMon(getText());
		} else if ("BILLEXPDT".equals(tag)) {
			// 到期时间
			bean.setBillExpdt(getText());
		} else if ("MONTHFEE".equals(tag)) {
			// 月功能费
			bean.setMonthfee(getText());
		} else if ("VALADDFEE".equals(tag)) {
			// 增值业务费
			bean.setValAddfee(getText());
		} else if ("COLECTFEE".equals(tag)) {
			// 代收费
			bean.setColectfee(getText());
		} else if ("AIRFEE".equals(tag)) {
			// 空中充值费
			bean.setAtrfee(getText());
		} else if ("MESSAGEFEE".equals(tag)) {
			// 短信费
			bean.setMessageefee(getText());
		} else if ("FAVOURFEE".equals(tag)) {
			// 优惠费
			bean.setFavourfee(getText());
		} else if ("TOTALAMT".equals(tag)) {
			// 总金额
			bean.setTotalAmt(getText());
		}

	}
}
