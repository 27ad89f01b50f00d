/*
 * Parses poster records with SAX into ShopPosterBean objects, one for each REC element, matched
 * ignoring case. It then splits them by their AREA text. getCouponShopPosterBeanList keeps the
 * records whose area is "1", and getBarBallShopPosterBeanList keeps those whose area is "2". Each
 * call builds a new list from beanList, and records with any other area, or none, appear in
 * neither list.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopPosterHandler extends BaseDefaultHandler {
	private List<ShopPosterBean> beanList = new ArrayList<ShopPosterBean>();

	public List<ShopPosterBean> getCouponShopPosterBeanList() {
		// Both branches return a new list, so changes the caller makes do not reach beanList.
		if (beanList == null || beanList.size() == 0) {
			return new ArrayList<ShopPosterBean>();
		}

		List<ShopPosterBean> couponShopPosterBeanList = new ArrayList<ShopPosterBean>();
		for (ShopPosterBean shopPosterBean : beanList) {
			// Example: areas 1, 2, 1 and 3 give two posters here and one from the bar-ball filter,
			// and the 3 is left out by both.
			if ("1".equals(shopPosterBean.getArea())) {
				couponShopPosterBeanList.add(shopPosterBean);
			}
		}
		LogUtils.d(getClass(), "couponShopPosterBeanList size:"
				+ couponShopPosterBeanList.size());
		return couponShopPosterBeanList;
	}

	public List<ShopPosterBean> getBarBallShopPosterBeanList() {
		if (beanList == null || beanList.size() == 0) {
			return new ArrayList<ShopPosterBean>();
		}

		List<ShopPosterBean> barBallShopPosterBeanList = new ArrayList<ShopPosterBean>();
		for (ShopPosterBean shopPosterBean : beanList) {
			if ("2".equals(shopPosterBean.getArea())) {
				barBallShopPosterBeanList.add(shopPosterBean);
			}
		}
		LogUtils.d(getClass(), "getBarBallShopPosterBeanList size:"
				+ barBallShopPosterBeanList.size());
		return barBallShopPosterBeanList;
	}

	/**
	 * @return the beanList
	 */
	public List<ShopPosterBean> getBeanList() {
		// Unlike the two filters, this returns the live list with every parsed record.
		return beanList;
	}

	private ShopPosterBean bean;
	private String tag;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
		if ("REC".equalsIgnoreCase(localName)) {
			bean = new ShopPosterBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing tag stops text between elements from overwriting the field just set.
		tag = null;
		if ("REC".equalsIgnoreCase(localName)) {
			beanList.add(bean);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Each child element must sit inside a REC, because bean is null until the first REC
		// opens.
		if ("NO".equalsIgnoreCase(tag)) {
			bean.setNo(getText());
		} else if ("TYPE".equalsIgnoreCase(tag)) {
			bean.setType(getText());
		} else if ("PIC".equalsIgnoreCase(tag)) {
			bean.setPic(getText());
		} else if ("CLSNO".equalsIgnoreCase(tag)) {
			bean.setClsno(getText());
		} else if ("CLSNM".equalsIgnoreCase(tag)) {
			bean.setClsnm(getText());
		} else if ("VIPFLG".equalsIgnoreCase(tag)) {
			bean.setVipflg(getText());
		} else if ("CPLFLG".equalsIgnoreCase(tag)) {
			bean.setCplflg(getText());
		} else if ("URL".equalsIgnoreCase(tag)) {
			bean.setUrl(getText());
		} else if ("DSC".equalsIgnoreCase(tag)) {
			bean.setDsc(getText());
		} else if ("AREA".equalsIgnoreCase(tag)) {
			bean.setArea(getText());
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			bean.setMercno(getText());
		}
	}
}
