/*
 * SAX handler that gathers SharedBean records, one per REC element, and lets callers pick the
 * records for one info id. startElement opens a bean on a REC written in exact case, handler
 * copies each named element's value into it, and endElement stores it in beanList. getBeanListByNo
 * only sees records whose end tag has been read, so call it after parsing.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SharedHandler extends BaseDefaultHandler {

    private SharedBean bean;
    private List<SharedBean> beanList = new ArrayList<SharedBean>();

    /**
     * Returns a new list of the records whose info_id equals no exactly, in parse order. A blank
     * no gives an empty list rather than every record. For example, records with ids A, B, A and
     * no = "A" yield the first and third records.
     */
    public List<SharedBean> getBeanListByNo(String no) {

        if (!StringUtils.isBlank(no)) {
            List<SharedBean> newBeanList = new ArrayList<SharedBean>();

            for (int i = 0; i < beanList.size(); i++) {
                if (no.equals(beanList.get(i).getInfo_id())) {
                    newBeanList.add(beanList.get(i));
                }
            }
            return newBeanList;
        }

        return new ArrayList<SharedBean>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // REC matches case-sensitively here, while the field tags in handler ignore case.
        if ("REC".equals(localName)) {
            bean = new SharedBean();
        }
    }

    @Override
    public void handler(String tagName, String value) {
        if ("INFO_ID".equalsIgnoreCase(tagName)) {
            bean.setInfo_id(value);
        } else if ("RECV_MBL_NO".equalsIgnoreCase(tagName)) {
            bean.setRecv_mbl_no(value);
        } else if ("RECV_NM".equalsIgnoreCase(tagName)) {
            bean.setRecv_nm(value);
        } else if ("SEND_MBL_NO".equalsIgnoreCase(tagName)) {
            bean.setSend_mbl_no(value);
        } else if ("SHARE_DT".equalsIgnoreCase(tagName)) {
            bean.setShare_dt(value);
        } else if ("SEND_NM".equalsIgnoreCase(tagName)) {
            bean.setSend_nm(value);
        } else if ("SHARE_TM".equalsIgnoreCase(tagName)) {
            bean.setShare_tm(value);
        } else if ("IS_PARTICIPATED".equalsIgnoreCase(tagName)) {
            bean.setIs_participat(value);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if ("REC".equals(localName)) {
            if (bean != null) {
                beanList.add(bean);
            }
            bean = null;
        }
    }

}
