/*
 * Plain holder for one share record: sender and receiver names and mobile numbers, an info id,
 * share date and time, and a participation flag. Unlike the other beans here, it does not
 * implement Serializable. SharedHandler fills it and filters lists of it by info_id.
 */
package com.solroto.feidan.xml;

public class SharedBean {
	private String recv_mbl_no;

	private String recv_nm;

	private String send_mbl_no;

	private String info_id;

	private String share_dt;

	private String send_nm;

	private String share_tm;

	/**
	 * Filled from the IS_PARTICIPATED element; the field name is shorter than the tag name.
	 */
	private String is_participat;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getRecv_mbl_no() {
		return recv_mbl_no;
	}

	public void setRecv_mbl_no(String recv_mbl_no) {
		this.recv_mbl_no = recv_mbl_no;
	}

	public String getRecv_nm() {
		return recv_nm;
	}

	public void setRecv_nm(String recv_nm) {
		this.recv_nm = recv_nm;
	}

	public String getSend_mbl_no() {
		return send_mbl_no;
	}

	public void setSend_mbl_no(String send_mbl_no) {
		this.send_mbl_no = send_mbl_no;
	}

	public String getShare_dt() {
		return share_dt;
	}

	public void setShare_dt(String share_dt) {
		this.share_dt = share_dt;
	}

	public String getSend_nm() {
		return send_nm;
	}

	public void setSend_nm(String send_nm) {
		this.send_nm = send_nm;
	}

	public String getShare_tm() {
		return share_tm;
	}

	public void setShare_tm(String share_tm) {
		this.share_tm = share_tm;
	}

	public String getIs_participat() {
		return is_participat;
	}

	public void setIs_participat(String is_participat) {
		this.is_participat = is_participat;
	}

}
