/*
 * Holds one bill's fee breakdown as plain text, set field by field through setters and read back
 * through getters with no parsing, checking or derived values. Nothing here ties totalAmt to the
 * other fees: each field holds whatever text was last set, or null if it was never set.
 * Implementing Serializable lets an instance be written and read with Java serialization.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

public class WordsFee implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the class stays compatible,
     * rather than relying on a computed id that shifts whenever members change.
     */
    private static final long serialVersionUID = -6417768748599055210L;

    private String billMon;
    private String billExpdt;
    private String monthfee;
    private String valAddfee;
    private String colectfee;
    private String atrfee;
    private String messageefee;
    private String favourfee;
    private String totalAmt;

    public String getBillMon() {
        return billMon;
    }

    public void setBillMon(String billMon) {
        this.billMon = billMon;
    }

    public String getBillExpdt() {
        return billExpdt;
    }

    public void setBillExpdt(String billExpdt) {
        this.billExpdt = billExpdt;
    }

    public String getMonthfee() {
        return monthfee;
    }

    public void setMonthfee(String monthfee) {
        this.monthfee = monthfee;
    }

    public String getValAddfee() {
        return valAddfee;
    }

    public void setValAddfee(String valAddfee) {
        this.valAddfee = valAddfee;
    }

    public String getColectfee() {
        return colectfee;
    }

    public void setColectfee(String colectfee) {
        this.colectfee = colectfee;
    }

    public String getAtrfee() {
        return atrfee;
    }

    public void setAtrfee(String atrfee) {
        this.atrfee = atrfee;
    }

    public String getMessageefee() {
        return messageefee;
    }

    public void setMessageefee(String messageefee) {
        this.messageefee = messageefee;
    }

    public String getFavourfee() {
        return favourfee;
    }

    public void setFavourfee(String favourfee) {
        this.favourfee = favourfee;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

}
