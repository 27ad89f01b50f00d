/*
 * Base for member-area items, with a type code set at construction and a fixed serialVersionUID,
 * so subclass instances can go into Intent extras.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

/**
 * 会员专区条目的基类，type区分条目种类：1-优惠券 2-活动 3-新品
 */
public class MemberBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;

	public MemberBean(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
