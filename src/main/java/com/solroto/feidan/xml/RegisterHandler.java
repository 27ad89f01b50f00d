/*
 * SAX handler that reads a flat response into scalar fields: a result code (RSPCD), error text
 * (ERRORINFO), two integer intervals, front-page and mode strings, and a city name and code.
 * startElement records the current element and characters copies its text into the matching field.
 * endElement clears the element name, so whitespace between elements is routed to no field.
 * Callers read the values through the getters after parsing.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.utils.NumberUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegisterHandler extends BaseDefaultHandler {
	private String title;
	/**
	 * Element names kept in fields and compared case-insensitively against the current element.
	 */
	private String RSPCD = "RSPCD";
	private String ERRORINFO = "ERRORINFO";
	/**
	 * Has the same name as the localName parameters of startElement and endElement; this.localName
	 * is the element currently open.
	 */
	private String localName;
	private int askitv;
	private int picitv;
	private String frtpage;
	private String shmod;
	private String citynm;
	private String citycd;
	private String result;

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

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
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

		if (RSPCD.equalsIgnoreCase(localName)) {
			result = getText();
		} else if (ERRORINFO.equalsIgnoreCase(localName)) {
			title = getText();
		} else if ("ASKITV".equalsIgnoreCase(localName)) {
			// NumberUtil.parseInt gets -1 as its fallback value; if the ASKITV element never
			// appears, askitv keeps its default of 0.
			askitv = NumberUtil.parseInt(getText(), -1);
		} else if ("PICITV".equalsIgnoreCase(localName)) {
			picitv = NumberUtil.parseInt(getText(), -1);
		} else if ("FRTPAGE".equalsIgnoreCase(localName)) {
			frtpage = getText();
		} else if ("SHMOD".equalsIgnoreCase(localName)) {
			shmod = getText();
		} else if ("CITYNM".equalsIgnoreCase(localName)) {
			citynm = getText();
		} else if ("CITYCD".equalsIgnoreCase(localName)) {
			citycd = getText();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.localName = null;
	}

	public String getResult() {
		return result;
	}

	public String getTitle() {
		return title;
	}
}
