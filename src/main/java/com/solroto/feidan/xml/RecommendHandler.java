/*
 * SAX handler that builds a list of ShopCouponBean records, one per REC element. startElement
 * opens a bean, the base class calls handler with each element name and its value, and endElement
 * adds the bean to beanList. All tag names, REC included, are matched without regard to case.
 */
package com.solroto.feidan.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecommendHandler extends BaseDefaultHandler {
	/**
	 * Non-null only between a REC start and its end; handler ignores any field that arrives
	 * outside a record.
	 */
	private ShopCouponBean bean;
	private List<ShopCouponBean> beanList = new ArrayList<ShopCouponBean>();

	/**
	 * Returns the live list, not a copy, so callers see any records added afterwards.
	 */
	public List<ShopCouponBean> getBeanList() {
		return beanList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("REC".equalsIgnoreCase(localName)) {
			bean = new ShopCouponBean();
		}
	}

	@Override
	public void handler(String tagName, String value) {
		super.handler(tagName, value);
		if (bean != null) {
			if ("PRMNO".equalsIgnoreCase(tagName)) {
				bean.setPrmno(value);
			} else if ("PRMNAME".equalsIgnoreCase(tagName)) {
				bean.setPrmname(value);
			} else if ("LOGO".equalsIgnoreCase(tagName)) {
				// The LOGO element is stored in the bean's pic field, not in a field named after
				// the tag.
				bean.setPic(value);
			} else if ("DSC".equalsIgnoreCase(tagName)) {
				bean.setDsc(value);
			} else if ("VIPFLG".equalsIgnoreCase(tagName)) {
				bean.setVipflg(value);
			} else if ("MERCNO".equalsIgnoreCase(tagName)) {
				bean.setMercno(value);
			} else if ("DRAWNUM".equalsIgnoreCase(tagName)) {
				bean.setDrawnum(value);
			} else if ("STCNUM".equalsIgnoreCase(tagName)) {
				bean.setStcnum(value);
			} else if ("SENDDT".equalsIgnoreCase(tagName)) {
				bean.setSenddt(value);
			} else if ("USEDSTRDT".equalsIgnoreCase(tagName)) {
				bean.setUsedstrdt(value);
			} else if ("USEDENDT".equalsIgnoreCase(tagName)) {
				bean.setUsedendt(value);
			} else if ("URL".equalsIgnoreCase(tagName)) {
				bean.setUrl(value);
			} else if ("CPLFLG".equalsIgnoreCase(tagName)) {
				bean.setCplflg(value);
			} else if ("CRE_DT".equalsIgnoreCase(tagName)) {
				bean.setCre_dt(value);
			} else if ("CRE_TM".equalsIgnoreCase(tagName)) {
				bean.setCre_tm(value);
			} else if ("CLSNO".equalsIgnoreCase(tagName)) {
				bean.setClsno(value);
			} else if ("CLSNM".equalsIgnoreCase(tagName)) {
				bean.setClsnm(value);
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("REC".equalsIgnoreCase(localName)) {
			// Guards against an end tag with no matching start, so no null entry reaches the list.
			if (bean != null) {
				beanList.add(bean);
			}
			bean = null;
		}
	}
}
