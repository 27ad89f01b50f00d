/*
 * Builds a list of ShopSearchItemBean objects from a SAX parse, one for each REC element. Text
 * from MCLSNO, MCLSNM, MERCNM and ITEMNUM fills id, title, info and itemnum. The list is created
 * in the constructor, so the getter returns a list even before any parse, and a second parse with
 * the same handler appends to it.
 */
package com.solroto.feidan.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopSearchHandler extends BaseDefaultHandler {
	public ArrayList<ShopSearchItemBean> shopsearchitemList = null;
	private ShopSearchItemBean itembean;
	private String localName;

	public ShopSearchHandler() {
		shopsearchitemList = new ArrayList<ShopSearchItemBean>();
	}

	public ArrayList<ShopSearchItemBean> getShopsearchitemList() {
		return shopsearchitemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		this.localName = localName;

		if (localName.equals("REC")) {
			itembean = new ShopSearchItemBean();
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if ("MCLSNO".equalsIgnoreCase(localName)) {
			itembean.setId(getText());
		} else if ("MCLSNM".equalsIgnoreCase(localName)) {
			itembean.setTitle(getText());
		} else if ("MERCNM".equalsIgnoreCase(localName)) {
			itembean.setInfo(getText());
		} else if ("ITEMNUM".equalsIgnoreCase(localName)) {
			itembean.setItemnum(getText());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The record is added before the field is cleared. This check uses the parameter and
		// ignores case, while startElement requires exactly REC.
		if ("REC".equalsIgnoreCase(localName)) {
			shopsearchitemList.add(itembean);
		}
		super.endElement(uri, localName, qName);
		this.localName = null;
	}

}
