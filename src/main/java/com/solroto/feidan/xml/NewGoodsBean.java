/*
 * Holds one goods record as strings and is filled by two parsers: NewGoodsHandler builds one per
 * REC element of a goods list, and GoodsDetailHandler fills a single bean with one item's details.
 * The two use different element names for some fields: gdsname comes from GDSNAME or GDSNM, pic
 * from PIC or GDSPIC, and dsc from DSC or DES.
 */
package com.solroto.feidan.xml;

public class NewGoodsBean extends MemberBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Among the handlers here, gdsno, vipflg, clsno, clsnm, cre_tm, cre_dt and gdsexpprice are set
	 * only by NewGoodsHandler, and state, declared below, only by GoodsDetailHandler.
	 */
	private String gdsno;
	private String gdsname;
	private String gdsprice;
	private String gdsexpprice;
	private String vipflg;
	private String booknum;
	private String hotflg;
	private String enddt;
	private String clsno;
	private String clsnm;
	/**
	 * NewGoodsHandler matches CRE_TM and CRE_DT ignoring case when filling these two.
	 */
	private String cre_tm;
	private String cre_dt;
	private String cplflg;
	private String url;
	private String dsc;
	private String pic;
	private String state;
	private String mercno;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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
	 * Every instance passes 3 to the MemberBean constructor; no other constructor is declared.
	 */
	public NewGoodsBean() {
		super(3);

	}

	public String getGdsno() {
		return gdsno;
	}

	public void setGdsno(String gdsno) {
		this.gdsno = gdsno;
	}

	public String getGdsname() {
		return gdsname;
	}

	public void setGdsname(String gdsname) {
		this.gdsname = gdsname;
	}

	public String getGdsprice() {
		return gdsprice;
	}

	public void setGdsprice(String gdsprice) {
		this.gdsprice = gdsprice;
	}

	public String getVipflg() {
		return vipflg;
	}

	public void setVipflg(String vipflg) {
		this.vipflg = vipflg;
	}

	public String getBooknum() {
		return booknum;
	}

	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}

	public String getHotflg() {
		return hotflg;
	}

	public void setHotflg(String hotflg) {
		this.hotflg = hotflg;
	}

	public String getEnddt() {
		return enddt;
	}

	public void setEnddt(String enddt) {
		this.enddt = enddt;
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

	public String getGdsexpprice() {
		return gdsexpprice;
	}

	public void setGdsexpprice(String gdsexpprice) {
		this.gdsexpprice = gdsexpprice;
	}

	public String getMercno() {
		return mercno;
	}

	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

}
