/*
 * Parses coupon records with SAX into ShopCouponBean objects. A REC start creates the bean, and
 * text inside known child elements fills its fields. The REC end appends the bean to the list and
 * drops the reference. The open element's name is held in tag so characters knows which setter to
 * call.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopCouponHandler extends BaseDefaultHandler {
	/**
	 * The getter returns this list directly, not a copy, so callers see the live list and can
	 * change it.
	 */
	private List<ShopCouponBean> ShopCouponBeanList = new ArrayList<ShopCouponBean>();

	public List<ShopCouponBean> getShopCouponBeanList() {
		return ShopCouponBeanList;
	}

	private ShopCouponBean bean;
	private String tag;

	public ShopCouponHandler() {
		// In test mode the list starts with ten identical placeholder coupons. Records parsed
		// later are appended after them, giving 10 + n entries for n REC elements.
		if (Constants.TEST) {
			for (int i = 0; i < 10; i++) {
				ShopCouponBean bean = new ShopCouponBean();

				bean.setDrawnum("30");
				bean.setPrmname("购满100返50 京东618大优惠");
				bean.setStcnum("5");
				bean.setUsedendt("20111111");

				ShopCouponBeanList.add(bean);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			tag = localName;
			if ("REC".equals(tag)) {
				bean = new ShopCouponBean();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tag = null;
		if ("REC".equals(localName)) {
			ShopCouponBeanList.add(bean);
			// Field elements must appear inside a REC, because bean is null between records.
			bean = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// TICKETNO fills vcherno. TICKETNO, and every name from PIC onward, matches ignoring case,
		// while PRMNO and the names from PRMNAME to CLSNM must match exactly.
		if ("PRMNO".equals(tag)) {
			bean.setPrmno(getText());
		} else if ("TICKETNO".equalsIgnoreCase(tag)) {
			bean.setVcherno(getText());
		}  else if ("PRMNAME".equals(tag)) {
			bean.setPrmname(getText());
		} else if ("VIPFLG".equals(tag)) {
			bean.setVipflg(getText());
		} else if ("DRAWNUM".equals(tag)) {
			bean.setDrawnum(getText());
		} else if ("STCNUM".equals(tag)) {
			bean.setStcnum(getText());
		} else if ("SENDDT".equals(tag)) {
			bean.setSenddt(getText());
		} else if ("USEDSTRDT".equals(tag)) {
			bean.setUsedstrdt(getText());
		} else if ("USEDENDT".equals(tag)) {
			bean.setUsedendt(getText());
		} else if ("CLSNO".equals(tag)) {
			bean.setClsno(getText());
		} else if ("CLSNM".equals(tag)) {
			bean.setClsnm(getText());
		} else if ("PIC".equalsIgnoreCase(tag)) {
			bean.setPic(getText());
		} else if ("DSC".equalsIgnoreCase(tag)) {
			bean.setDsc(getText());
		} else if ("URL".equalsIgnoreCase(tag)) {
			bean.setUrl(getText());
		} else if ("CPLFLG".equalsIgnoreCase(tag)) {
			bean.setCplflg(getText());
		} else if ("CRE_DT".equalsIgnoreCase(tag)) {
			bean.setCre_dt(getText());
		} else if ("CRE_TM".equalsIgnoreCase(tag)) {
			bean.setCre_tm(getText());
		} else if ("TICKETDES".equalsIgnoreCase(tag)) {
			bean.setTicketdes(getText());
		} else if ("MERCNO".equalsIgnoreCase(tag)) {
			bean.setMercno(getText());
		}
	}

}
