/*
 * Base SAX handler for the app's XML responses. startElement records the open element and clears a
 * text buffer. characters() appends each text chunk and copies the running text into the common
 * header fields: result code, error text, paging counts, session id and a few URLs. Text of any
 * other element goes to handler() for subclasses. After parsing, callers read the getters, and
 * checkData() combines the responseCode a caller set through setResponseCode with the parsed RSPCD
 * to decide success, optionally showing a toast.
 */
package com.solroto.feidan.xml;

import android.content.Context;

import com.solroto.feidan.R;
import com.solroto.feidan.utils.DialogUtils;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.NumberUtil;
import com.solroto.feidan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 响应报文的基类
 *
 */
public class BaseDefaultHandler extends DefaultHandler {
    /**
     * Element name that marks one repeated record; subclasses start a new bean when it opens and
     * store it when it closes.
     */
    public static final String REPEAT_NODE = "REC";
    /**
     * Result code that checkData treats as success, compared exactly with the parsed RSPCD text.
     */
    public static final String SUCCESS_RSPCD = "000000";

    /**
     * Values a caller passes to setResponseCode after the request; parsing itself never sets
     * responseCode.
     */
    public static final int responseCode_ok = 1;
    public static final int responseCode_server_error = 2;
    public static final int responseCode_xml_error = 3;
    public static final int responseCode_TimeOut_error = 4;
    public static final int responseCode_other_error = 99;

    /**
     * Local name of the open element, null after its end tag; characters() routes text by it.
     */
    private String tag;
    /**
     * Text of the open element so far; the parser may hand it over in several characters() calls.
     */
    private StringBuilder text = new StringBuilder();
    private String sessionid;
    private String rspcd; // 返回代码
    private String errorInfo; // 错误信息
    private String totrecnum; // 返回记录总数
    private String recnum; // 返回记录数
    private String rwd_cont;
    private String pagno;
    private String pagcnt;
    private String succmsg;
    private String eblurl;
    private String acturl;

    /**
     * Stays 0 unless a caller sets it; 0, responseCode_ok and any unlisted value all take the
     * default branch of checkData.
     */
    private int responseCode; // 自定义响应码

    public String getActurl() {
        return acturl;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * Total page count from PAGCNT, converted by NumberUtil.parseInt with 0 as the default, which
     * getNextRequestPage treats as no further page.
     */
    public int getPagcnt() {
        return NumberUtil.parseInt(pagcnt, 0);
    }

    /**
     * Next page number to request, or -1 when there is none. With PAGCNT 5, currentPage 2 gives 3,
     * currentPage 5 gives -1 and currentPage 0 gives 1; a negative page or a non-positive total
     * also gives -1.
     */
    public int getNextRequestPage(int currentPage) {
        LogUtils.d(getClass(), "currentPage:" + currentPage + ",totalPage:" + getPagcnt());
        int totalPage = getPagcnt();

        if (currentPage < 0)
            return -1;

        if (totalPage <= 0)
            return -1;

        if (currentPage >= totalPage)
            return -1;

        return currentPage + 1;
    }

    /**
     * Same rule as the one-argument form, but the caller gives the total instead of the parsed
     * PAGCNT, e.g. (3, 4) gives 4 and (4, 4) gives -1.
     */
    public int getNextRequestPage(int currentPage, int totalPage) {
        if (currentPage < 0)
            return -1;

        if (totalPage <= 0)
            return -1;

        if (currentPage >= totalPage)
            return -1;

        return currentPage + 1;
    }

    public int getTotrecnum() {
        return NumberUtil.parseInt(totrecnum, 0);
    }

    public int getPagno() {
        return NumberUtil.parseInt(pagno, 0);
    }

    public int getRecnum() {
        return NumberUtil.parseInt(recnum, 0);
    }

    public String getRspcd() {
        return rspcd;
    }

    public void setRspcd(String rspcd) {
        this.rspcd = rspcd;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getRwd_cont() {
        return rwd_cont;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getSuccmsg() {
        return succmsg;
    }

    public String getEblurl() {
        return eblurl;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Remember the element and empty the buffer so text from the previous element does not run
        // into this one.
        tag = localName;
        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only the tag is cleared; the buffer keeps its text until the next start tag, so
        // whitespace between elements is appended to it and reaches handler() with a null tag.
        tag = null;
    }

    /**
     * The open element's text read so far, for subclasses that set fields in characters().
     */
    protected String getText() {
        return text.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may split one text node across several calls, so each call appends and the
        // matched field is overwritten with all text so far; after the last chunk it holds the
        // complete value.
        text.append(ch, start, length);
        // Names are matched without regard to case, and text of these elements is stored here and
        // never passed to handler().
        if ("RSPCD".equalsIgnoreCase(tag)) {
            rspcd = getText();
        } else if ("ERRORINFO".equalsIgnoreCase(tag)) {
            errorInfo = getText();
        } else if ("PAGCNT".equalsIgnoreCase(tag)) {
            pagcnt = getText();
        } else if ("TOTRECNUM".equalsIgnoreCase(tag)) {
            totrecnum = getText();
        } else if ("PAGNO".equalsIgnoreCase(tag)) {
            pagno = getText();
        } else if ("RECNUM".equalsIgnoreCase(tag)) {
            recnum = getText();
        } else if ("SUCCMSG".equalsIgnoreCase(tag)) {
            succmsg = getText();
        } else if ("RWD_CONT".equalsIgnoreCase(tag)) {
            rwd_cont = getText();
        } else if ("EBLURL".equalsIgnoreCase(tag)) {
            eblurl = getText();
        } else if ("ACTURL".equalsIgnoreCase(tag)) {
            acturl = getText();
        } else if ("SESSIONID".equalsIgnoreCase(tag)) {
            sessionid = getText();
        } else {
            // Any other element, and text outside an element (tag null), goes to the subclass hook
            // with the text gathered so far, so the hook may run several times for one element.
            handler(tag, getText());
        }
    }

    /**
     * 回调，遇到未由基类处理的节点文本时调用
     *
     * @param tagName
     * @param value
     */
    public void handler(String tagName, String value) {
    }

    /**
     * 检查本次请求是否正常
     *
     * @param context
     * @return
     */
    public boolean checkData(Context context) {
        // Shows a toast on failure by default.
        return checkData(context, true);
    }

    /**
     * 检查本次请求是否正常
     *
     * @param context
     * @return
     */
    public boolean checkData(Context context, boolean showDialog) {
        boolean result = false;

        // Only the default branch can return true: it covers responseCode_ok, the initial 0 and
        // any unlisted value, and needs RSPCD to equal 000000 exactly. Each listed error code
        // returns false and, when showDialog is set, shows a fixed message.
        switch (responseCode) {
            default:
                if (SUCCESS_RSPCD.equals(getRspcd())) {
                    result = true;
                } else if (showDialog && result == false) {
                    // The server's ERRORINFO text is shown as is for any RSPCD other than success,
                    // including when RSPCD never arrived.
                    DialogUtils.showToastMsg(context, getErrorInfo());
                }

                break;
            case responseCode_server_error:
                if (showDialog && result == false) {
                    DialogUtils.showToastMsg(context, "服务器发生异常！");
                }

                break;
            case responseCode_TimeOut_error:
                if (showDialog && result == false) {
                    DialogUtils.showToastMsg(context, "连接服务器超时！");
                }

                break;
            case responseCode_xml_error:
                if (showDialog && result == false) {
                    DialogUtils.showToastMsg(context, "解析数据异常！");
                }

                break;
            case responseCode_other_error:
                if (showDialog && result == false) {
                    // For responseCode_other_error the server's error text is preferred; when it
                    // is blank the badResponseCode string resource is shown instead.
                    if (StringUtils.isBlank(getErrorInfo()))
                        DialogUtils.showToastMsg(context, context.getApplicationContext().getText(R.string.badResponseCode).toString());
                    else // 有错误消息
                        DialogUtils.showToastMsg(context, getErrorInfo());
                }
        }
        return result;
    }
}
