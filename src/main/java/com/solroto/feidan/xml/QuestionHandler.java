/*
 * SAX content handler that turns a survey response into one SurveyBean plus a Vector of
 * QuestionBean records. startElement remembers the current element name and opens a new question
 * on each REC. characters copies the element text into the matching question or survey field, and
 * endElement clears the name and appends the finished question to the list. Survey start and end,
 * merchant logo and reward description are stored both in this handler's own fields and in the
 * SurveyBean. Read the results through the getters once parsing has ended.
 */
package com.solroto.feidan.xml;

import com.solroto.feidan.Constants;
import com.solroto.feidan.db.SurveyBean;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuestionHandler extends BaseDefaultHandler{
	private String tag;
	/**
	 * Collects questions in document order. A Vector synchronizes each single add or read. When
	 * the test flag is on, four sample questions come before any parsed ones.
	 */
	private Vector<QuestionBean> questionList = new Vector<QuestionBean>();

	private QuestionBean questionBean;
	/**
	 * Created eagerly, so getSurveyBean never returns null, even when the XML has no survey
	 * fields.
	 */
	private SurveyBean surveyBean = new SurveyBean();
	private String svystr;
	private String svyend;
	private String rwdDsc;
	private String mercLogo;

	public SurveyBean getSurveyBean() {
		return surveyBean;
	}

	public String getMercLogo() {
		return mercLogo;
	}

	public void setMercLogo(String mercLogo) {
		this.mercLogo = mercLogo;
	}

	public String getRwdDsc() {
		return rwdDsc;
	}

	public void setRwdDsc(String rwdDsc) {
		this.rwdDsc = rwdDsc;
	}

	public String getSvystr() {
		return svystr;
	}

	public void setSvystr(String svystr) {
		this.svystr = svystr;
	}

	public String getSvyend() {
		return svyend;
	}

	public void setSvyend(String svyend) {
		this.svyend = svyend;
	}

	/**
	 * With Constants.TEST set, seeds the list with sample questions of type codes 1 to 4, the last
	 * two with '|'-separated option strings; otherwise the list starts empty.
	 */
	public QuestionHandler() {
		if (Constants.TEST) {
			QuestionBean questionBean = new QuestionBean();
			questionBean.setQuesno("123");
			questionBean.setQuesrst("");
			questionBean.setQuestxt("你多久在京东购物一次？");
			questionBean.setQuestyp("1");
			questionList.add(questionBean);

			questionBean = new QuestionBean();
			questionBean.setQuesno("234");
			questionBean.setQuesrst("");
			questionBean.setQuestxt("你在京东购买的商品是否满意，你是否属于冲动型消费用户？");
			questionBean.setQuestyp("2");
			questionList.add(questionBean);

			questionBean = new QuestionBean();
			questionBean.setQuesno("345");
			questionBean.setQuesrst("1000-2000|2000-3000|3000以上");
			questionBean.setQuestxt("你的月收入是多少？");
			questionBean.setQuestyp("3");
			questionList.add(questionBean);

			questionBean = new QuestionBean();
			questionBean.setQuesno("345");
			questionBean.setQuesrst("家电：电视机，洗衣机...|数码：手机，照相机...|服饰：鞋子，衣服...");
			questionBean.setQuestxt("你在京东购买过那些商品？");
			questionBean.setQuestyp("4");
			questionList.add(questionBean);
		}
	}

	public Vector<QuestionBean> getQuestionList() {
		return questionList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// tag is cleared in endElement, so character data between elements is routed to no
		// field.
		tag = localName;
		if ("REC".equals(tag)) {
			questionBean = new QuestionBean();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Each branch sets its field to the element's text read so far. Question
		// tags need questionBean, which is only non-null between a REC start and its end; outside
		// that they throw NullPointerException.
		if ("QUESNO".equals(tag)) {
			questionBean.setQuesno(getText());
		} else if ("SVYNAME".equalsIgnoreCase(tag)) {
			surveyBean.setSvyname(getText());
		} else if ("QUESTXT".equals(tag)) {
			questionBean.setQuestxt(getText());
		} else if ("QUESTYP".equals(tag)) {
			questionBean.setQuestyp(getText());
		} else if ("QUESRST".equals(tag)) {
			questionBean.setQuesrst(getText());
		} else if ("SVYSTR".equalsIgnoreCase(tag)) {
			svystr = getText();
			surveyBean.setSvystr(getText());
		} else if ("SVYEND".equalsIgnoreCase(tag)) {
			svyend = getText();
			surveyBean.setSvyend(getText());
		} else if ("MERC_LOGO".equals(tag)) {
			mercLogo = getText();
			surveyBean.setMerclogo(getText());
		} else if ("RWD_DSC".equals(tag)) {
			rwdDsc = getText();
			surveyBean.setRwdDsc(getText());
		} else if ("MERC_ID".equalsIgnoreCase(tag)) {
			surveyBean.setMercid(getText());
		} else if ("RWD_ID".equalsIgnoreCase(tag)) {
			surveyBean.setRwdId(getText());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tag = null;
		if ("REC".equals(localName)) {
			// Appends the bean opened at the matching REC start, then drops the reference so later
			// question tags cannot write into a record already in the list.
			questionList.add(questionBean);
			questionBean = null;
		}
	}
}
