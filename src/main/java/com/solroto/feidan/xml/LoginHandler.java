/*
 * Parses a login response into session, version, interval, front-page, mode and city values that
 * callers read through getters after parsing. startElement stores the element's local name in the
 * localName field, characters assigns getText() to the field chosen by a case-insensitive
 * comparison of that name, and endElement clears it. NEWVERURL and NEWVERID are also copied into
 * the static AppGlobalData.serverUpdateUrl and serverVersionName, so other code sees them without
 * holding this handler.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.utils.NumberUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends BaseDefaultHandler {
	/**
	 * Stays 0 when no ASKITV element appears; -1 is the value handed to NumberUtil.parseInt as its
	 * default.
	 */
	private int askitv;
	private int picitv;
	/**
	 * Name of the element being read, null after any closing tag; it shares its name with the
	 * callback parameters, hence the this. prefix where it is set.
	 */
	private String localName;
	private String sessionid;
	private String newverurl;
	private String newverid;
	private String shmod;
	private String existnew;
	private String citynm;
	private String citycd;

	public String getCitynm() {
		return citynm;
	}

	public void setCitynm(String citynm) {
		this.citynm = citynm;
	}

	public String getCitycd() {
		return citycd;
	}

	public void setCitycd(String citycd) {
		this.citycd = citycd;
	}

	public String getNewverurl() {
		return newverurl;
	}

	public String getNewverid() {
		return newverid;
	}

	public String getExistnew() {
		return existnew;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getFrtpage() {
		return frtpage;
	}

	public void setFrtpage(String frtpage) {
		this.frtpage = frtpage;
	}

	public String getShmod() {
		return shmod;
	}

	public void setShmod(String shmod) {
		this.shmod = shmod;
	}

	public void setExistnew(String existnew) {
		this.existnew = existnew;
	}

	private String frtpage;
	/**
	 * Tag names for the first four branches in characters; the remaining names are written inline.
	 */
	private String SESSIONID = "SESSIONID";
	private String NEWVERURL = "NEWVERURL";
	private String NEWVERID = "NEWVERID";
	private String EXISTNEW = "EXISTNEW";

	public LoginHandler() {
	}

	public int getAskitv() {
		return askitv;
	}

	public void setAskitv(int askitv) {
		this.askitv = askitv;
	}

	public int getPicitv() {
		return picitv;
	}

	public void setPicitv(int picitv) {
		this.picitv = picitv;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.localName = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (SESSIONID.equalsIgnoreCase(localName)) {
			sessionid = getText();
		} else if (NEWVERURL.equalsIgnoreCase(localName)) {
			newverurl = getText();
			// Written on each matching characters call, so the global holds the latest getText()
			// value.
			AppGlobalData.serverUpdateUrl = newverurl;
		} else if (NEWVERID.equalsIgnoreCase(localName)) {
			newverid = getText();
			AppGlobalData.serverVersionName = newverid;
		} else if (EXISTNEW.equalsIgnoreCase(localName)) {
			existnew = getText();
		} else if ("ASKITV".equalsIgnoreCase(localName)) {
			askitv = NumberUtil.parseInt(getText(), -1);
		} else if ("PICITV".equalsIgnoreCase(localName)) {
			picitv = NumberUtil.parseInt(getText(), -1);
		}
		else if ("FRTPAGE".equalsIgnoreCase(localName)) {
			frtpage = getText();
		} else if ("SHMOD".equalsIgnoreCase(localName)) {
			shmod = getText();
		} else if ("CITYNM".equalsIgnoreCase(localName)) {
			citynm = getText();
		} else if ("CITYCD".equalsIgnoreCase(localName)) {
			citycd = getText();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.localName = null;
	}
}
