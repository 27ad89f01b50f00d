package com.solroto.feidan.xml;

import java.io.Serializable;

/**
 * One poster record as filled by ShopPosterHandler. Its area text decides which list it lands in:
 * "1" for the coupon posters and "2" for the bar-ball posters.
 */
public class ShopPosterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The handler never sets this, so it stays 0 unless a caller sets it.
	 */
	private int imageId;

	/**
	 * @return the no
	 */
	public String getNo() {
		return no;
	}

	/**
	 * @param no
	 *            the no to set
	 */
	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the pic
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * @param pic
	 *            the pic to set
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * @return the clsno
	 */
	public String getClsno() {
		return clsno;
	}

	/**
	 * @param clsno
	 *            the clsno to set
	 */
	public void setClsno(String clsno) {
		this.clsno = clsno;
	}

	/**
	 * @return the clsnm
	 */
	public String getClsnm() {
		return clsnm;
	}

	/**
	 * @param clsnm
	 *            the clsnm to set
	 */
	public void setClsnm(String clsnm) {
		this.clsnm = clsnm;
	}

	/**
	 * @return the vipflg
	 */
	public String getVipflg() {
		return vipflg;
	}

	/**
	 * @param vipflg
	 *            the vipflg to set
	 */
	public void setVipflg(String vipflg) {
		this.vipflg = vipflg;
	}

	/**
	 * @return the cplflg
	 */
	public String getCplflg() {
		return cplflg;
	}

	/**
	 * @param cplflg
	 *            the cplflg to set
	 */
	public void setCplflg(String cplflg) {
		this.cplflg = cplflg;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the dsc
	 */
	public String getDsc() {
		return dsc;
	}

	/**
	 * @param dsc
	 *            the dsc to set
	 */
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	/**
	 * @return the area
	 */
	public String getArea() {
		return area;
	}

	/**
	 * @param area
	 *            the area to set
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @return the mercno
	 */
	public String getMercno() {
		return mercno;
	}

	/**
	 * @param mercno
	 *            the mercno to set
	 */
	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

	/**
	 * All fields hold raw element text and stay null when the element was absent.
	 */
	private String no;
	private String type;
	private String pic;
	private String clsno;
	private String clsnm;
	private String vipflg;
	private String cplflg;
	private String url;
	private String dsc;
	private String area;
	private String mercno;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

}
