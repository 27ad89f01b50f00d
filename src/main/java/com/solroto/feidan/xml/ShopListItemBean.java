package com.solroto.feidan.xml;

import java.io.Serializable;

/**
 * One shop-list entry as filled by ShopListHandler; values are the raw element text. The fields
 * are package-private, so classes in this package can also set them directly.
 */
public class ShopListItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the MERCNO text; title holds MERCNM.
	 */
	String id;
	String title;
	String itemnum;
	String logourl;
	String tintyp;
	String hot;
	String vipflg;

	/**
	 * @return the vipflg
	 */
	public String getVipflg() {
		return vipflg;
	}

	/**
	 * @param vipflg the vipflg to set
	 */
	public void setVipflg(String vipflg) {
		this.vipflg = vipflg;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the itemnum
	 */
	public String getItemnum() {
		return itemnum;
	}

	/**
	 * @param itemnum
	 *            the itemnum to set
	 */
	public void setItemnum(String itemnum) {
		this.itemnum = itemnum;
	}

	/**
	 * @return the logourl
	 */
	public String getLogourl() {
		return logourl;
	}

	/**
	 * @param logourl
	 *            the logourl to set
	 */
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	/**
	 * @return the tintyp
	 */
	public String getTintyp() {
		return tintyp;
	}

	/**
	 * @param tintyp
	 *            the tintyp to set
	 */
	public void setTintyp(String tintyp) {
		this.tintyp = tintyp;
	}

	/**
	 * @return the hot
	 */
	public String getHot() {
		return hot;
	}

	/**
	 * @param hot
	 *            the hot to set
	 */
	public void setHot(String hot) {
		this.hot = hot;
	}

}
