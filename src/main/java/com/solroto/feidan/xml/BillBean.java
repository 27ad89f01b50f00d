/*
 * Plain holder for one bill record; BillHandler creates one per REC element, fills it from the
 * child element texts and adds it to its list.
 */
package com.solroto.feidan.xml;

/**
 * 实体对象
 *
 */
public class BillBean {
    private String bill_nm; // 账单名称
    private String bill_id; // 账户标记
    private String bill_type; // 业务类型 如"40"
    private String billProvider; // 供应者
    /**
     * Drawable resource id chosen by the app; BillHandler sets it by the bill type.
     */
    private int logo; // 账单的logo
    /**
     * Date, amount and month are kept exactly as the server sent them; nothing here parses or
     * formats them.
     */
    private String paydate; // 还款日期
    private String paymount; // 账单金额
    private String billMon;//账单月份


    /**
     * 0 when the bill type has no entry in BillHandler's logo mapping.
     */
    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getBill_nm() {
        return bill_nm;
    }

    public void setBill_nm(String bill_nm) {
        this.bill_nm = bill_nm;
    }


    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getBill_type() {
        return bill_type;
    }

    /**
     * Setting the type does not update the logo; BillHandler calls setLogo right after this.
     */
    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getPaymount() {
        return paymount;
    }

    public void setPaymount(String paymount) {
        this.paymount = paymount;
    }

    public String getBillMon() {
        return billMon;
    }

    public void setBillMon(String billMon) {
        this.billMon = billMon;
    }

    public String getBillProvider() {
        return billProvider;
    }

    public void setBillProvider(String billProvider) {
        this.billProvider = billProvider;
    }


}
