/*
 * Parses a reward list in which each REPEAT_NODE element starts a RewardBean, the REWARD and
 * MERCNO values fill it, and closing the element adds it to the list.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 奖励列表，每个REC一条：REWARD-奖励内容 MERCNO-商户编号。
 * 可序列化，整个handler经Intent传给RewardList。
 */
public class RewardHandler extends BaseDefaultHandler implements Serializable {
	/**
	 * Java serialization compares this id when reading, so fixing it keeps a serialized handler
	 * readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private RewardBean bean;
	private List<RewardBean> list = new ArrayList<RewardBean>();

	public List<RewardBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (REPEAT_NODE.equals(localName)) {
			bean = new RewardBean();
		}
	}

	@Override
	public void handler(String tagName, String value) {
		// Values that arrive outside a record are ignored.
		if (bean == null) {
			return;
		}
		if ("REWARD".equalsIgnoreCase(tagName)) {
			bean.setReward(value);
		} else if ("MERCNO".equalsIgnoreCase(tagName)) {
			// MERCNO is stored as the bean's shopID.
			bean.setShopID(value);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (REPEAT_NODE.equals(localName)) {
			list.add(bean);
			bean = null;
		}
	}
}
