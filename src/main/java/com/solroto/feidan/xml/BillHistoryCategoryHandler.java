/*
 * Parses bill categories. Each REC element starts a new BillCategoryBean with the default icon
 * image. Its BILLTYP, BILLTYPNM and BILLNUM texts fill the bean, and the end of REC adds it to the
 * list.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.R;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 账单分类
 *
 */
public class BillHistoryCategoryHandler extends BaseDefaultHandler {
    private String tag;

    /**
     * Starts with a bean, so text arriving before the first REC still has a target; each REC start
     * replaces it.
     */
    private BillCategoryBean billCategoryBean = new BillCategoryBean();
    private List<BillCategoryBean> BillCategoryList = new ArrayList<BillCategoryBean>();

    public List<BillCategoryBean> getBillCategoryList() {
        return BillCategoryList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tag = localName;
        if (REPEAT_NODE.equals(tag)) {
            billCategoryBean = new BillCategoryBean();
            billCategoryBean.setImage(R.drawable.icon);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The tag is cleared before the REC check, and after storing, the reference is dropped so
        // later text cannot change the list entry.
        tag = null;
        if (REPEAT_NODE.equals(localName)) {
            BillCategoryList.add(billCategoryBean);
            billCategoryBean = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if ("BILLTYP".equals(tag)) {
            billCategoryBean.setBilltype(getText());
        } else if ("BILLTYPNM".equals(tag)) {
            billCategoryBean.setBillTpNm(getText());
        } else if ("BILLNUM".equals(tag)) {
            billCategoryBean.setNum(getText());
        }
    }
}
