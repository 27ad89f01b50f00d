/*
 * Carries one bill category, holding its type code and name, the bill count as a string, and an
 * int image value, the only field that is not a string.
 */
package com.solroto.feidan.xml;

/**
 * 账单分类：类型编号、类型名称、账单数和图标
 */
public class BillCategoryBean {
	private String billtype;
	private String billTpNm;
	private String num;
	private int image;

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getBillTpNm() {
		return billTpNm;
	}

	public void setBillTpNm(String billTpNm) {
		this.billTpNm = billTpNm;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
