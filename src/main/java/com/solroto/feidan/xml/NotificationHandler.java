/*
 * Collects NoticeBean records from a notice-list response, creating a bean when a REC element
 * opens (name compared ignoring case) and adding it to beanList when REC closes. Between those,
 * characters routes getText() into the bean by the current element's local name; BEGIN and END
 * pass through FeidanUtils.formatDataFromString with the pattern yyyyMMdd before being stored.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.db.NoticeBean;
import com.solroto.feidan.utils.FeidanUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotificationHandler extends BaseDefaultHandler {
	private List<NoticeBean> beanList = new ArrayList<NoticeBean>();

	public List<NoticeBean> getBeanList() {
		return beanList;
	}

	/**
	 * Replaces the target list; records parsed afterwards are added to the supplied list.
	 */
	public void setBeanList(List<NoticeBean> beanList) {
		this.beanList = beanList;
	}

	private NoticeBean bean;

	private String tag;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tag = localName;
		if ("REC".equalsIgnoreCase(localName)) {
			bean = new NoticeBean();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tag = null;
		if ("REC".equalsIgnoreCase(localName)) {
			// bean is not reset here, so it still refers to the added record until the next REC
			// opens.
			beanList.add(bean);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// NO and TYPE match case-sensitively; every other name ignores case.
		if ("NO".equals(tag)) {
			bean.setNo(getText());
		} else if ("NAME".equalsIgnoreCase(tag)) {
			bean.setName(getText());
		} else if ("TYPE".equals(tag)) {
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
		} else if ("GRPFLG".equalsIgnoreCase(tag)) {
			bean.setGrpflg(getText());
		} else if ("URL".equalsIgnoreCase(tag)) {
			bean.setUrl(getText());
		} else if ("DSC".equalsIgnoreCase(tag)) {
			bean.setDsc(getText());
		} else if ("BEGIN".equalsIgnoreCase(tag)) {
			bean.setBegin(FeidanUtils
					.formatDataFromString(getText(),
							"yyyyMMdd"));
		} else if ("END".equalsIgnoreCase(tag)) {
			bean.setEnd(FeidanUtils.formatDataFromString(getText(),
					"yyyyMMdd"));
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			bean.setMercno(getText());
		}
	}
}
