/*
 * Parses a bill list response. Each REC element becomes a BillBean, its child element texts fill
 * the bean, and the bean is added to the list when REC closes. The TOTAMT total is kept apart from
 * the beans. BaseDefaultHandler handles the header fields, and its characters() runs first and
 * fills the shared buffer read through getText().
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.R;
import com.solroto.feidan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * xml解析
 *
 */
public class BillHandler extends BaseDefaultHandler {
    private BillBean bean;
    /**
     * Own copy of the open element's name, kept beside the base class's private one; matching on
     * it here is case sensitive, unlike in the base class.
     */
    private String tag;
    private List<BillBean> billBeanList = new ArrayList<>();
    private String totalMount;


    public List<BillBean> getBillBeanList() {
        return billBeanList;
    }

    /**
     * 账单的logo，按业务类型：00信用卡 10燃气 11电力 40话费，其他类型没有logo
     */
    private int getLogo(String billType) {
        if ("00".equals(billType)) {
            return R.drawable.bill_1;
        } else if ("10".equals(billType)) {
            return R.drawable.bill_4;
        } else if ("11".equals(billType)) {
            return R.drawable.bill_2;
        } else if ("40".equals(billType)) {
            return R.drawable.bill_3;
        }
        return 0;
    }


    public String getTotalMount() {
        return totalMount;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Called first so the base buffer is cleared for the new element before anything here
        // reads it.
        super.startElement(uri, localName, qName, attributes);
        tag = localName;
        if (REPEAT_NODE.equals(tag)) {
            bean = new BillBean();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Leaving a REC stores the finished bean and drops the reference, so later text cannot
        // change a bean already in the list.
        if (REPEAT_NODE.equals(localName)) {

            // bean is null only when no REC start came since the last REC end; such an end is
            // logged and skipped.
            if (bean == null) {
                LogUtils.d(getClass(), "BillBean is null,ignore!!!");
            } else {
                billBeanList.add(bean);
            }

            bean = null;
        }

        tag = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Base first: it appends the chunk, so getText() below returns the element's whole text so
        // far.
        super.characters(ch, start, length);
        if ("TOTAMT".equals(tag)) {
            totalMount = getText();
        }

        if ("BILLNM".equals(tag)) {
            bean.setBill_nm(getText());
        } else if ("BILLTYP".equals(tag)) {
            bean.setBill_type(getText());
            // The logo is recomputed from the type on each text chunk, so it follows the full type
            // text, e.g. 40 gives bill_3.
            bean.setLogo(getLogo(bean.getBill_type()));
        } else if ("BILLID".equals(tag)) {
            bean.setBill_id(getText());
        } else if ("PAYDATE".equals(tag)) {
            bean.setPaydate(getText());
        } else if ("PAYAMOUNT".equals(tag)) {
            bean.setPaymount(getText());
        } else if ("PAYAMOUNT".equals(tag)) {
            bean.setPaymount(getText());
        } else if ("BILLPROVIDER".equals(tag)) {
            bean.setBillProvider(getText());
        } else if ("BILLMON".equals(tag)) {
            bean.setBillMon(getText());
        }
    }
}
