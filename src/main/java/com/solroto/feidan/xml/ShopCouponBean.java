/*
 * Holds one coupon record as plain string fields, each with a getter and setter. ShopCouponHandler
 * creates one bean for each REC element and fills it through these setters. The four TICKET_
 * constants are two-digit type codes, 01 to 04.
 */
package com.solroto.feidan.xml;

public class ShopCouponBean extends MemberBean {

	/**
	 * 代金券
	 */
	public static final String TICKET_DAIJIN = "01";
	/**
	 * 优惠券
	 */
	public static final String TICKET_YOUHUI = "02";
	/**
	 * 折扣券
	 */
	public static final String TICKET_ZHEKOU = "03";
	/**
	 * 提货券
	 */
	public static final String TICKET_TIHUO = "04";

	private static final long serialVersionUID = 1L;

	/**
	 * Set from the MERCNO element, matched ignoring case. ShopPosterBean keeps a field with the
	 * same name that is filled from the same element.
	 */
	private String mercno;
	private String prmno;
	private String prmname;
	private String vipflg;
	/**
	 * Counts are kept as the parsed strings. ShopCouponHandler's test data sets this to "30" and
	 * stcnum to "5", so callers must convert them before doing arithmetic.
	 */
	private String drawnum;
	private String stcnum;
	private String senddt;
	private String usedstrdt;
	private String usedendt;
	private String clsno;
	private String clsnm;
	/**
	 * Filled from the TICKETNO element, not from an element named after the field.
	 */
	private String vcherno;
	private String pic;
	private String dsc;
	private String url;
	private String cplflg;
	private String cre_dt;
	private String cre_tm;
	/**
	 * Filled from the TICKETDES element, which ShopCouponHandler matches ignoring case.
	 */
	private String ticketdes;

	/**
	 * @return the vcherno
	 */
	public String getVcherno() {
		return vcherno;
	}

	/**
	 * @param vcherno
	 *            the vcherno to set
	 */
	public void setVcherno(String vcherno) {
		this.vcherno = vcherno;
	}

	public String getTicketdes() {
		return ticketdes;
	}

	public void setTicketdes(String ticketdes) {
		this.ticketdes = ticketdes;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCplflg() {
		return cplflg;
	}

	public void setCplflg(String cplflg) {
		this.cplflg = cplflg;
	}

	public String getCre_dt() {
		return cre_dt;
	}

	public void setCre_dt(String cre_dt) {
		this.cre_dt = cre_dt;
	}

	public String getCre_tm() {
		return cre_tm;
	}

	public void setCre_tm(String cre_tm) {
		this.cre_tm = cre_tm;
	}

	/**
	 * Passes 1 to the MemberBean constructor. This constructor sets no field of its own, so every
	 * string field here starts null until its setter runs.
	 */
	public ShopCouponBean() {
		super(1);
	}

	public String getPrmno() {
		return prmno;
	}

	public void setPrmno(String prmno) {
		this.prmno = prmno;
	}

	public String getPrmname() {
		return prmname;
	}

	public void setPrmname(String prmname) {
		this.prmname = prmname;
	}

	public String getVipflg() {
		return vipflg;
	}

	public void setVipflg(String vipflg) {
		this.vipflg = vipflg;
	}

	public String getDrawnum() {
		return drawnum;
	}

	public void setDrawnum(String drawnum) {
		this.drawnum = drawnum;
	}

	public String getStcnum() {
		return stcnum;
	}

	public void setStcnum(String stcnum) {
		this.stcnum = stcnum;
	}

	public String getSenddt() {
		return senddt;
	}

	public void setSenddt(String senddt) {
		this.senddt = senddt;
	}

	public String getUsedstrdt() {
		return usedstrdt;
	}

	public void setUsedstrdt(String usedstrdt) {
		this.usedstrdt = usedstrdt;
	}

	public String getUsedendt() {
		return usedendt;
	}

	public void setUsedendt(String usedendt) {
		this.usedendt = usedendt;
	}

	public String getClsno() {
		return clsno;
	}

	public void setClsno(String clsno) {
		this.clsno = clsno;
	}

	public String getClsnm() {
		return clsnm;
	}

	public void setClsnm(String clsnm) {
		this.clsnm = clsnm;
	}

	public String getMercno() {
		return mercno;
	}

	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

}
