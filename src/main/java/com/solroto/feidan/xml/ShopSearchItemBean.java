/*
 * Carries one shop category with its id, title, merchant info and merchant count, all held as
 * strings.
 */
package com.solroto.feidan.xml;

/**
 * 商铺分类：id-分类编号 title-分类名称 info-商户名称 itemnum-商户数
 */
public class ShopSearchItemBean {
	private String id;
	private String title;
	private String info;
	private String itemnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getItemnum() {
		return itemnum;
	}

	public void setItemnum(String itemnum) {
		this.itemnum = itemnum;
	}
}
