/*
 * Holds one push notice as a serializable record whose fields mirror the columns of the notice
 * table in NoticeDB. NoticeDB.insert reads its getters to build a row, and
 * NoticeDB.getNotificeList fills a new instance from each cursor row, so field names here and
 * column names there must change together. The string constants are the codes compared against
 * type and grpflg: COUPON, ACTIVITY and GOODS are the three types NoticeDB counts, and FOLLOW and
 * POLL are the group flags its queries filter on. begin, end and date are longs that toString
 * renders as yyyy/MM/dd dates through FeidanUtils.
 */
package com.solroto.feidan.db;

import com.solroto.feidan.utils.FeidanUtils;

import java.io.Serializable;

/**
 * 推送类
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String BILL = "98";
	/**
	 * 问卷调查
	 */
	public static final String SURVEY = "99";
	/**
	 * 优惠券 TODO
	 */
	public static final String COUPON = "01";
	/**
	 * 活动 TODO
	 */
	public static final String ACTIVITY = "02";
	/**
	 * 商品信息 TODO
	 */
	public static final String GOODS = "03";

	/**
	 * G-收藏 T-关注
	 */
	public static final String FOLLOW = "G";
	/**
	 * POLL is the flag getNotificeList filters on, while the count and delete queries in NoticeDB
	 * hard-code FOLLOW's value 'G'.
	 */
	public static final String POLL = "T";

	/**
	 * Row key from the AUTOINCREMENT _id column. getNotificeList fills it when reading and
	 * NoticeDB.delete uses it to pick rows, but NoticeDB.insert never writes it.
	 */
	private int id;
	/**
	 * 推送id，或者是服务端的批次号 TODO
	 */
	private String no;
	/**
	 * 推送类型
	 */
	private String type;
	/**
	 * 推送图片标识 TODO
	 */
	private String pic;
	/**
	 * 推送名称 TODO 新增
	 */
	private String name;
	/**
	 * Stored in the clsno and clsnm columns, which the table schema describes as course number and
	 * course name.
	 */
	private String clsno;
	private String clsnm;
	/**
	 * 会员专属标识 0-非会员可使用 1-会员专属 應先用此標識 FIXME
	 */
	private String vipflg;
	/**
	 * 是否为礼品券 0-优惠券 1-礼品券 FIXME
	 */
	private String cplflg;
	/**
	 * G-收藏 T-关注 TODO
	 */
	private String grpflg;
	/**
	 * 推送id，根据type的不同展示不同的页面可以用这个id查询服务端以获取数据. 或者为{@link #type=99}时该值为详细地址
	 */
	private String dsc;

	private String url;
	/**
	 * 有效期 TODO 时间为long
	 */
	private long begin;
	/**
	 * getNotificeList returns a row only while end is later than the current time.
	 * deleteLoseEfficacy removes a row once its end has passed and retry has reached 2.
	 */
	private long end;

	/**
	 * 推送时间 TODO 时间为long
	 */
	private long date;

	/**
	 * 重试次数,如果已重试2次 那么将不显示
	 */
	private int retry;
	/**
	 * mercno and mobile scope the count and delete queries in NoticeDB. getNotificeList filters on
	 * mobile only and copies its mobile argument into each bean instead of reading the column.
	 */
	private String mercno;
	private String mobile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrpflg() {
		return grpflg;
	}

	/**
	 * G-收藏 T-关注
	 */
	public void setGrpflg(String grpflg) {
		this.grpflg = grpflg;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getCplflg() {
		return cplflg;
	}

	public void setCplflg(String cplflg) {
		this.cplflg = cplflg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public String getMercno() {
		return mercno;
	}

	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

	@Override
	public String toString() {
		// Builds a one-line debug string that leaves out name, grpflg and mercno. begin, end and
		// date are each printed twice, as the raw long and as a yyyy/MM/dd date.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("id=").append(id).append(",");
		sb.append("no=").append(no).append(",");
		sb.append("type=").append(type).append(",");
		sb.append("pic=").append(pic).append(",");
		sb.append("clsno=").append(clsno).append(",");
		sb.append("clsnm=").append(clsnm).append(",");
		sb.append("vipflg=").append(vipflg).append(",");
		sb.append("cplflg=").append(cplflg).append(",");
		sb.append("url=").append(url).append(",");
		sb.append("dsc=").append(dsc).append(",");
		sb.append("begin=").append(begin).append("(")
				.append(FeidanUtils.formatDateFromNumber(begin, "yyyy/MM/dd")).append(")")
				.append(",");
		sb.append("end=").append(end).append("(")
				.append(FeidanUtils.formatDateFromNumber(end, "yyyy/MM/dd")).append(")").append(",");
		sb.append("date=").append(date).append("(")
				.append(FeidanUtils.formatDateFromNumber(date, "yyyy/MM/dd")).append(")").append(",");
		sb.append("retry=").append(retry).append(",");
		sb.append("mobile=").append(mobile);
		sb.append("}");
		return sb.toString();
	}
}
