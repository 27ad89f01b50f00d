/*
 * Builds a list of ShopActivityBean objects from a SAX parse. Each REC element starts a new bean,
 * text inside known child elements is copied into that bean, and the closing REC appends it. The
 * open element's name is held in tag between callbacks, so text is routed by the element that
 * opened last. Read the result with getShopActivityBeanList after parsing.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopActivityHandler extends BaseDefaultHandler {
	/**
	 * Grows by one entry for each closing REC and is not cleared, so parsing again with the same
	 * handler appends to the earlier results.
	 */
	private List<ShopActivityBean> shopActivityBeanList = new ArrayList<ShopActivityBean>();
	private ShopActivityBean shopActivityBean;

	private String tag;

	public ShopActivityHandler() {
		if (Constants.TEST) {
		}
	}

	public List<ShopActivityBean> getShopActivityBeanList() {
		return shopActivityBeanList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
		if ("REC".equals(tag)) {
			shopActivityBean = new ShopActivityBean();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// super.characters runs first so the base class sees this chunk before getText is read.
		// Child elements must sit inside a REC, because shopActivityBean is null until the first
		// REC opens. The names from ITEMNO to ENDTM match exactly, while those from PIC onward
		// match ignoring case.
		if ("ITEMNO".equals(tag)) {
			shopActivityBean.setItemno(getText());
		} else if ("SUBJECT".equals(tag)) {
			shopActivityBean.setSubject(getText());
		} else if ("FANSNUM".equals(tag)) {
			shopActivityBean.setFansnum(getText());
		} else if ("HOTFLG".equals(tag)) {
			shopActivityBean.setHotflg(getText());
		} else if ("SENDDT".equals(tag)) {
			shopActivityBean.setSenddt(getText());
		} else if ("DUEDATE".equals(tag)) {
			shopActivityBean.setDuedate(getText());
		} else if ("CLSNO".equals(tag)) {
			shopActivityBean.setClsno(getText());
		} else if ("CLSNM".equals(tag)) {
			shopActivityBean.setClsnm(getText());
		} else if ("VIPFLG".equals(tag)) {
			shopActivityBean.setVipflg(getText());
		} else if ("STRTM".equals(tag)) {
			shopActivityBean.setStrtm(getText());
		} else if ("ENDTM".equals(tag)) {
			shopActivityBean.setEndtm(getText());
		} else if ("PIC".equalsIgnoreCase(tag)) {
			shopActivityBean.setPic(getText());
		} else if ("DSC".equalsIgnoreCase(tag)) {
			shopActivityBean.setDsc(getText());
		} else if ("MINNUM".equalsIgnoreCase(tag)) {
			shopActivityBean.setMinnum(getText());
		} else if ("MAXNUM".equalsIgnoreCase(tag)) {
			shopActivityBean.setMaxnum(getText());
		} else if ("URL".equalsIgnoreCase(tag)) {
			shopActivityBean.setUrl(getText());
		} else if ("CPLFLG".equalsIgnoreCase(tag)) {
			shopActivityBean.setCplflg(getText());
		} else if ("CRE_DT".equalsIgnoreCase(tag)) {
			shopActivityBean.setCre_dt(getText());
		} else if ("CRE_TM".equalsIgnoreCase(tag)) {
			shopActivityBean.setCre_tm(getText());
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			shopActivityBean.setMercno(getText());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing tag means whitespace between a closing tag and the next opening tag matches no
		// case, so it cannot overwrite the field just set.
		tag = null;
		if ("REC".equals(localName)) {
			shopActivityBeanList.add(shopActivityBean);
		}
	}
}
