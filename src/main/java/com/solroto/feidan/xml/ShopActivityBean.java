/*
 * Data holder for one shop activity; it extends MemberBean and passes 2 to its constructor. It
 * adds string fields for the item, its description and picture, fan count, send and due dates,
 * minimum and maximum numbers, and hot, VIP and completion flags. It also holds class number and
 * name, start and end times, merchant number, URL and creation date and time. Every value, counts
 * and dates included, is kept as a string exactly as it was set.
 */
package com.solroto.feidan.xml;

public class ShopActivityBean extends MemberBean {
	/**
	 * Activity type codes 01 through 04; nothing in this class compares against them.
	 */
	public static final String ACTIVITY_TUANGOU = "01";
	public static final String ACTIVITY_MIAOSHA = "02";
	public static final String ACTIVITY_QIANGGOU = "03";
	public static final String ACTIVITY_XUANCHUAN = "04";

	private static final long serialVersionUID = 1L;
	/** 商品名称 */
	private String subject;

	/** 粉丝数 */
	private String fansnum;

	/**
	 * Send date kept as a string; no format is checked here.
	 */
	private String senddt;

	/** 过期时间 */
	private String duedate;

	/** 商品编号 */
	private String itemno;
	/**
	 * Kept as strings, so minnum and maxnum must be parsed before they are compared: as text, "9"
	 * sorts after "10".
	 */
	private String minnum;
	private String maxnum;
	/** 描述 */
	private String dsc;
	/** 图片 */
	private String pic;
	/** 热点 HOT */
	private String hotflg;
	/** 分类编号 */
	private String clsno;

	/** 分类名称 */
	private String clsnm;

	/** VIP标签 */
	private String vipflg;
	/* 活动开始时间 */
	private String strtm;
	/* 活动结束时间 */
	private String endtm;

	private String mercno;

	/**
	 * Link string kept as given; nothing here checks its form.
	 */
	private String url;
	/*完成标识*/
	private String cplflg;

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

	public String getMinnum() {
		return minnum;
	}

	public void setMinnum(String minnum) {
		this.minnum = minnum;
	}

	public String getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(String maxnum) {
		this.maxnum = maxnum;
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
	 * Declared after their accessors; where a field is declared has no effect on the getters
	 * above.
	 */
	private String cre_dt;

	private String cre_tm;

	/**
	 * Every activity bean passes the same argument, 2, to the MemberBean constructor.
	 */
	public ShopActivityBean() {
		super(2);
	}

	public String getItemno() {
		return itemno;
	}

	public void setItemno(String itemno) {
		this.itemno = itemno;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFansnum() {
		return fansnum;
	}

	public void setFansnum(String fansnum) {
		this.fansnum = fansnum;
	}

	public String getHotflg() {
		return hotflg;
	}

	public void setHotflg(String hotflg) {
		this.hotflg = hotflg;
	}

	public String getSenddt() {
		return senddt;
	}

	public void setSenddt(String senddt) {
		this.senddt = senddt;
	}

	public String getDuedate() {
		return duedate;
	}

	public void setDuedate(String duedate) {
		this.duedate = duedate;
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

	public String getVipflg() {
		return vipflg;
	}

	public void setVipflg(String vipflg) {
		this.vipflg = vipflg;
	}

	public String getStrtm() {
		return strtm;
	}

	public void setStrtm(String strtm) {
		this.strtm = strtm;
	}

	public String getEndtm() {
		return endtm;
	}

	public void setEndtm(String endtm) {
		this.endtm = endtm;
	}

	public String getMercno() {
		return mercno;
	}

	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

}
