/*
 * Fills one NewGoodsBean with the details of a single goods item. Instead of overriding
 * characters, it overrides the handler(tagName, value) callback declared in BaseDefaultHandler;
 * startElement and endElement keep tag set to the current element's local name, and handler picks
 * a setter by comparing tag, ignoring case, with eleven names.
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoodsDetailHandler extends BaseDefaultHandler {
	private NewGoodsBean bean = new NewGoodsBean();

	public NewGoodsBean getBean() {
		return bean;
	}

	/**
	 * Lets a caller supply a bean to fill in place of the one created with the handler.
	 */
	public void setBean(NewGoodsBean bean) {
		this.bean = bean;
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

	@Override
	public void handler(String tagName, String value) {
		// Dispatch uses the tag field rather than the tagName argument; DES fills dsc and GDSNM
		// fills gdsname.
		if ("GDSNM".equalsIgnoreCase(tag)) {
			bean.setGdsname(value);
		} else if ("GDSPIC".equalsIgnoreCase(tag)) {
			bean.setPic(value);
		} else if ("GDSPRICE".equalsIgnoreCase(tag)) {
			bean.setGdsprice(value);
		} else if ("DES".equalsIgnoreCase(tag)) {
			bean.setDsc(value);
		} else if ("HOTFLG".equalsIgnoreCase(tag)) {
			bean.setHotflg(value);
		} else if ("ENDDT".equalsIgnoreCase(tag)) {
			bean.setEnddt(value);
		} else if ("BOOKNUM".equalsIgnoreCase(tag)) {
			bean.setBooknum(value);
		} else if ("STATE".equalsIgnoreCase(tag)) {
			bean.setState(value);
		} else if ("CPLFLG".equalsIgnoreCase(tag)) {
			bean.setCplflg(value);
		} else if ("URL".equalsIgnoreCase(tag)) {
			bean.setUrl(value);
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			bean.setMercno(value);
		}
	}
}
