/*
 * Collects shop list entries from a SAX parse into ShopListItemBean objects, one for each REC
 * element. Text is routed by the name of the element that is open when it arrives. The list is
 * created in startDocument, so shoplistitemList holds null before a parse starts and gets a fresh
 * list for each new parse.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopListHandler extends BaseDefaultHandler {
	public ArrayList<ShopListItemBean> shoplistitemList = null;
	private ShopListItemBean itembean;
	private String localName;

	/**
	 * @return the shoplistitemList
	 */
	public ArrayList<ShopListItemBean> getShoplistitemList() {
		return shoplistitemList;
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();

		shoplistitemList = new ArrayList<ShopListItemBean>();
		if (Constants.TEST) {
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// The field shares its name with the parameter, so this. is needed to keep the current
		// element name for characters.
		this.localName = localName;

		if (localName.equals("REC")) {
			itembean = new ShopListItemBean();
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("MERCNO".equalsIgnoreCase(localName)) {
			itembean.setId(getText());
		} else if ("MERCNM".equalsIgnoreCase(localName)) {
			itembean.setTitle(getText());
		} else if ("ITEMNUM".equalsIgnoreCase(localName)) {
			itembean.setItemnum(getText());
		} else if ("LOGOURL".equalsIgnoreCase(localName)) {
			itembean.setLogourl(getText());
		} else if ("TINTYP".equalsIgnoreCase(localName)) {
			itembean.setTintyp(getText());
		} else if ("HOT".equalsIgnoreCase(localName)) {
			itembean.setHot(getText());
		}else if ("VIPFLG".equalsIgnoreCase(localName)) {
			itembean.setVipflg(getText());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);

		this.localName = null;

		// This check uses the parameter, not the field cleared just above, so it still sees REC.
		// It ignores case, while the check in startElement does not.
		if ("REC".equalsIgnoreCase(localName)) {
			shoplistitemList.add(itembean);
		}
	}

}
