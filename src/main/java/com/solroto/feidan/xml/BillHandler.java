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
    /**
     * Bean for the REC element being read. It is null before the first REC and again after each
     * REC end tag.
     */
    private BillBean bean;
    /**
     * This class keeps its own tag copy and clears it on every end tag, so text between elements
     * is not assigned to the last field.
     */
    private String tag;
    /**
     * One bean is appended at each REC end tag.
     */
    private List<BillBean> billBeanList = new ArrayList<>();
    private String totalMount;


    public List<BillBean> getBillBeanList() {

        //这是模拟的数据，实际是xml的解析
        BillBean bean = new BillBean();
        bean.setBill_nm("工商银行信用卡账单");
        bean.setLogo(R.drawable.bill_1);
        bean.setPaydate("2011-8-29");
        bean.setPaymount("2000");
        bean.setBill_type("00");
        bean.setBillProvider("测试数据");
        billBeanList.add(bean);

        BillBean bean1 = new BillBean();
        bean1.setPaydate("2011-8-29");
        bean1.setPaymount("2000");
        bean1.setBill_nm("招商银行信用卡账单");
        bean1.setLogo(R.drawable.bankcardicon);
        bean1.setBillProvider("测试数据");
        billBeanList.add(bean1);

        BillBean bean2 = new BillBean();
        bean2.setPaydate("2011-8-29");
        bean2.setPaymount("2000");
        bean2.setBill_nm("新奥燃气缴费单");
        bean2.setLogo(R.drawable.bill_4);
        bean2.setBill_type("10");
        bean2.setBillProvider("测试数据");
        billBeanList.add(bean2);

        BillBean bean3 = new BillBean();
        bean3.setPaydate("2011-8-29");
        bean3.setPaymount("2000");
        bean3.setBill_nm("长沙电力缴费单");
        bean3.setLogo(R.drawable.bill_2);
        bean3.setBill_type("11");
        bean3.setBillProvider("测试数据");
        billBeanList.add(bean3);

        BillBean bean4 = new BillBean();
        bean4.setPaydate("2011-8-29");
        bean4.setPaymount("2000");
        bean4.setBill_nm("移动话费账单");
        bean4.setLogo(R.drawable.bill_3);
        bean4.setBill_type("40");
        bean4.setBillProvider("测试数据");
        billBeanList.add(bean4);

        return billBeanList;
    }


    public String getTotalMount() {
        return totalMount;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Calling super first keeps the header fields (RSPCD, PAGCNT and the rest) filled by the
        // base class.
        super.startElement(uri, localName, qName, attributes);
        tag = localName;
        if (REPEAT_NODE.equals(tag)) {
            bean = new BillBean();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // If bean is null here, the record is logged and skipped, so null is never added.
        if (REPEAT_NODE.equals(localName)) {

            if (bean == null) {
                LogUtils.d(getClass(), "BillBean is null,ignore!!!");
            } else {
                billBeanList.add(bean);
            }

            // Reset so later text cannot change a bean that is already in the list.
            bean = null;
        }

        tag = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Runs the base handling first; bill tags also reach the base handler(), which does
        // nothing with them.
        super.characters(ch, start, length);
        // TOTAMT is checked outside the bean branches, so it is stored wherever it appears. The
        // match is case-sensitive, unlike in the base class.
        if ("TOTAMT".equals(tag)) {
            totalMount = new String(ch, start, length);
        }

        if ("BILLNM".equals(tag)) {
            bean.setBill_nm(new String(ch, start, length));
        } else if ("BILLTYP".equals(tag)) {
            bean.setBill_type(new String(ch, start, length));
        } else if ("BILLID".equals(tag)) {
            bean.setBill_id(new String(ch, start, length));
        } else if ("PAYDATE".equals(tag)) {
            bean.setPaydate(new String(ch, start, length));
        } else if ("PAYAMOUNT".equals(tag)) {
            bean.setPaymount(new String(ch, start, length));
        } else if ("PAYAMOUNT".equals(tag)) {
            bean.setPaymount(new String(ch, start, length));
        } else if ("BILLPROVIDER".equals(tag)) {
            bean.setBillProvider(new String(ch, start, length));
        } else if ("BILLMON".equals(tag)) {
            bean.setBillMon(new String(ch, start, length));
        }
    }
}
