/*
 * Parses a merchant list for coupons. Each REC element starts a new CouponShopItemBean. The
 * merchant number, name, class, logo address, VIP flag and four count fields fill it as their text
 * arrives, and the end of REC appends it to the public list. BaseDefaultHandler sees each text
 * chunk first and stores the header fields.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * xml解析
 *
 */
public class CouponHandler extends BaseDefaultHandler {
    /**
     * Created empty in the constructor and only appended to; getCouponshopitemList returns this
     * same list.
     */
    public ArrayList<CouponShopItemBean> couponshopitemList = null;
    /**
     * Open element's name, null after its end tag; it shares its name with the callback parameters.
     */
    private String localName;
    private CouponShopItemBean itembean;


    public ArrayList<CouponShopItemBean> getCouponshopitemList() {
        return couponshopitemList;
    }

    public CouponHandler() {
        couponshopitemList = new ArrayList<CouponShopItemBean>();
        if (Constants.TEST) {
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        this.localName = localName;
        if (localName.equals("REC")) {
            // A new bean per REC; the previous one is already in the list, so replacing the
            // reference loses nothing.
            itembean = new CouponShopItemBean();
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if ("MERCNO".equalsIgnoreCase(localName)) {
            itembean.setMercno(getText());
        } else if ("MERCNM".equalsIgnoreCase(localName)) {
            itembean.setMercnm(getText());
        } else if ("MCLSNO".equalsIgnoreCase(localName)) {
            itembean.setMclsno(getText());
        } else if ("LOGOURL".equalsIgnoreCase(localName)) {
            itembean.setLogourl(getText());
        } else if ("VIPFLG".equalsIgnoreCase(localName)) {
            itembean.setVipflg(getText());
        } else if ("NEWNUM".equalsIgnoreCase(localName)) {
            itembean.setNewnum(getText());
        } else if ("NPRMNUM".equalsIgnoreCase(localName)) {
            itembean.setNprmnum(getText());
        } else if ("NACTNUM".equalsIgnoreCase(localName)) {
            itembean.setNactnum(getText());
        } else if ("NGDSNUM".equalsIgnoreCase(localName)) {
            itembean.setNgdsnum(getText());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The field is cleared first; the REC test below reads the callback parameter, which
        // shadows the field.
        this.localName = null;
        if ("REC".equalsIgnoreCase(localName)) {
            // The current bean is added at each REC end and stays referenced until the next REC
            // start replaces it.
            couponshopitemList.add(itembean);
        }
    }

}
