/*
 * Builds a list of NewGoodsBean objects from a goods-list response, one per REC element.
 * startElement opens a new bean when REC starts, characters copies getText() into it by the
 * current element name, and endElement appends the bean to the list and drops it when REC closes.
 * Field elements must sit inside a REC: a recognised field seen while bean is null throws
 * NullPointerException.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewGoodsHandler extends BaseDefaultHandler {
	private List<NewGoodsBean> newGoodsBeanList;

	public List<NewGoodsBean> getNewGoodsBeanList() {
		return newGoodsBeanList;
	}

	private NewGoodsBean bean;

	/**
	 * When Constants.TEST is true the list starts with nine identical sample goods and parsed
	 * records are appended after them, so a response with two REC elements gives a list of 11.
	 */
	public NewGoodsHandler() {
		if (Constants.TEST) {
			// Test mode: prefill the list with sample goods.
			newGoodsBeanList = new ArrayList<NewGoodsBean>();
			for (int i = 0; i < 9; i++) {
				NewGoodsBean bean = new NewGoodsBean();
				bean.setBooknum("7");
				bean.setEnddt("20111111");
				bean.setGdsname("戴尔笔记本4128asa,激情上市");
				bean.setGdsprice("3000");
				newGoodsBeanList.add(bean);
			}
		} else {
			newGoodsBeanList = new ArrayList<NewGoodsBean>();
		}
	}

	private String tag;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
		if ("REC".equals(tag)) {
			bean = new NewGoodsBean();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tag = null;
		// Checks localName, since tag was already cleared above.
		if ("REC".equals(localName)) {
			newGoodsBeanList.add(bean);
			bean = null;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The first nine names match case-sensitively; the rest, from CRE_TM on, ignore case.
		if ("GDSNO".equals(tag)) {
			bean.setGdsno(getText());
		} else if ("GDSNAME".equals(tag)) {
			bean.setGdsname(getText());
		} else if ("GDSPRICE".equals(tag)) {
			bean.setGdsprice(getText());
		} else if ("VIPFLG".equals(tag)) {
			bean.setVipflg(getText());
		} else if ("BOOKNUM".equals(tag)) {
			bean.setBooknum(getText());
		} else if ("HOTFLG".equals(tag)) {
			bean.setHotflg(getText());
		} else if ("ENDDT".equals(tag)) {
			bean.setEnddt(getText());
		} else if ("CLSNO".equals(tag)) {
			bean.setClsno(getText());
		} else if ("CLSNM".equals(tag)) {
			bean.setClsnm(getText());
		} else if ("CRE_TM".equalsIgnoreCase(tag)) {
			bean.setCre_tm(getText());
		} else if ("CRE_DT".equalsIgnoreCase(tag)) {
			bean.setCre_dt(getText());
		} else if ("CPLFLG".equalsIgnoreCase(tag)) {
			bean.setCplflg(getText());
		} else if ("URL".equalsIgnoreCase(tag)) {
			bean.setUrl(getText());
		} else if ("DSC".equalsIgnoreCase(tag)) {
			bean.setDsc(getText());
		} else if ("PIC".equalsIgnoreCase(tag)) {
			bean.setPic(getText());
		} else if ("GDSEXPPRICE".equalsIgnoreCase(tag)) {
			bean.setGdsexpprice(getText());
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			bean.setMercno(getText());
		}
	}
}
