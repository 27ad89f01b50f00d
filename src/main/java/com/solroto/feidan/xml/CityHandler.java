/*
 * Parses a city list reply by starting a CityBean at each opening of REPEAT_NODE, filling it from
 * the CITYNM and CITYCD values, and adding it to cityList when that element closes.
 */
package com.solroto.feidan.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 城市列表（202170），每个REC一个城市：CITYNM-城市名称 CITYCD-城市编号
 */
public class CityHandler extends BaseDefaultHandler {
	private CityBean bean;
	/**
	 * Never cleared, so one handler instance serves one reply, and reusing it adds to the earlier
	 * cities.
	 */
	private List<CityBean> cityList = new ArrayList<CityBean>();

	/**
	 * 解析出的城市，没有时为空列表
	 */
	public List<CityBean> getCityList() {
		return cityList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (REPEAT_NODE.equals(localName)) {
			bean = new CityBean();
		}
	}

	@Override
	public void handler(String tagName, String value) {
		// Values that arrive outside a record are dropped, tag names match regardless of case, and
		// a repeated tag overwrites the earlier value.
		if (bean == null) {
			return;
		}
		if ("CITYNM".equalsIgnoreCase(tagName)) {
			bean.setCityName(value);
		} else if ("CITYCD".equalsIgnoreCase(tagName)) {
			bean.setCityNumber(value);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (REPEAT_NODE.equals(localName)) {
			cityList.add(bean);
			bean = null;
		}
	}
}
