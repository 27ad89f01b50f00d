/*
 * Fills one ShopCouponBean from a coupon detail response. It tracks the open element itself. In
 * handler(), it copies the text of each element the base class did not claim into the matching
 * bean field, and GDSNM and PRMNAME both set the name.
 */
package com.solroto.feidan.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 获取优惠券详情
 *
 */
public class CouponDetailHandler extends BaseDefaultHandler {
    /**
     * Own copy of the open element's name. handler() matches on this field rather than on
     * tagName; it is cleared at each end tag.
     */
    private String tag;
    /**
     * Created once and filled in place; getShopCouponBean returns this same object, so reading it
     * before parsing ends gives partial data.
     */
    private ShopCouponBean shopCouponBean = new ShopCouponBean();


    public ShopCouponBean getShopCouponBean() {
        return shopCouponBean;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tag = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        tag = null;
    }

    @Override
    public void handler(String tagName, String value) {
        // Matching here is case sensitive, while the base class claims its own names without case,
        // so a name the base class stores never reaches this method.
        if ("GDSNM".equals(tag)) {
            shopCouponBean.setPrmname(value);
        } else if ("DES".equals(tag)) {
            shopCouponBean.setDsc(value);
        } else if ("URL".equals(tag)) {
            shopCouponBean.setUrl(value);
        } else if ("DRAWDT".equals(tag)) {
            shopCouponBean.setSenddt(value);
        } else if ("STADT".equals(tag)) {
            shopCouponBean.setUsedstrdt(value);
        } else if ("ENDDT".equals(tag)) {
            shopCouponBean.setUsedendt(value);
        } else if ("CPLFLG".equals(tag)) {
            shopCouponBean.setCplflg(value);
        } else if ("PRMNO".equals(tag)) {
            shopCouponBean.setPrmno(value);
        } else if ("PRMNAME".equals(tag)) {
            shopCouponBean.setPrmname(value);
        } else if ("URL".equals(tag)) {
            shopCouponBean.setUrl(value);
        }

    }
}
