package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Only getBean puts values into the bean, so parsing alone leaves every field null.
 */
public class GasHandler extends BaseDefaultHandler {
	private Gas bean = new Gas();

	// Fills the bean with fixed test data.
	public Gas getBean() {
		bean.setBillExpdt("测试数据");
		bean.setChkdate("测试数据");
		bean.setChkval("测试数据");
		bean.setLastchkval("测试数据");
		bean.setMinpayamt("测试数据");
		bean.setPayamy("测试数据");
		bean.setUseval("测试数据");
		return bean;
	}

	private String tag;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Matching relies on localName, which needs a namespace-aware parser.
		tag = localName;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

	// Recognised tags are not stored in the bean.
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("CHKDATE".equals(tag)) {
		} else if ("BILLEXPDT".equals(tag)) {
		} else if ("LASTCHKVAL".equals(tag)) {
		} else if ("LASTCHKVAL".equals(tag)) {
		} else if ("CHKVAL".equals(tag)) {
		} else if ("USEVAL".equals(tag)) {
		} else if ("PAYAMT".equals(tag)) {
		} else if ("MINPAYAMT".equals(tag)) {
		}
	}
}
