package stub;

import java.util.List;

/**
 * Builds a reply of the stub server in the backend's format:
 * <ROOT><HEAD><RSPCD>000000</RSPCD>..</HEAD><BODY>..<REC>..</REC>..</BODY></ROOT>, compact (no
 * whitespace between tags), upper-case tag names, values without XML entities: the app's SAX
 * handlers keep the last start tag and take each text chunk as the whole value.
 */
public class Reply {
	public static final String OK = "000000";
	public static final String REFUSED = "999999";
	/** Page size of lists (the app sends only the page number). */
	public static final int PAGE_SIZE = 10;

	private final String rspcd;
	private final String errorInfo;
	private final StringBuilder body = new StringBuilder();

	private Reply(String rspcd, String errorInfo) {
		this.rspcd = rspcd;
		this.errorInfo = errorInfo;
	}

	public static Reply ok() {
		return new Reply(OK, null);
	}

	/** A refusal: RSPCD not 000000, ERRORINFO the message the app shows. */
	public static Reply refuse(String errorInfo) {
		return new Reply(REFUSED, errorInfo);
	}

	/** The refusal of a request whose session id is not the one issued to its number. */
	public static Reply expired() {
		return refuse("登录已失效，请重新登录");
	}

	public boolean isOk() {
		return OK.equals(rspcd);
	}

	/** What the console line says about this reply. */
	public String outcome() {
		return isOk() ? rspcd : rspcd + " " + errorInfo;
	}

	/** A single value in BODY; a null value is left out. */
	public Reply put(String tag, Object value) {
		tag(body, tag, value);
		return this;
	}

	/** One REC made of tag/value pairs (null values left out). */
	public Reply rec(Object... tagValue) {
		body.append("<REC>");
		for (int i = 0; i + 1 < tagValue.length; i += 2) {
			tag(body, String.valueOf(tagValue[i]), tagValue[i + 1]);
		}
		body.append("</REC>");
		return this;
	}

	/**
	 * Puts PAGNO, PAGCNT, TOTRECNUM and RECNUM for the requested page (BODY PAGNO, 1-based; a
	 * missing or bad one is page 1) and returns the records on that page.
	 */
	public <T> List<T> page(Request r, List<T> all) {
		return page(r, all, PAGE_SIZE);
	}

	public <T> List<T> page(Request r, List<T> all, int size) {
		int pagcnt = (all.size() + size - 1) / size;
		int pagno = Math.max(1, r.num("PAGNO", 1));
		int from = Math.min(all.size(), (pagno - 1) * size);
		List<T> shown = all.subList(from, Math.min(all.size(), from + size));
		put("PAGNO", pagno).put("PAGCNT", pagcnt).put("TOTRECNUM", all.size()).put("RECNUM", shown.size());
		return shown;
	}

	private static void tag(StringBuilder sb, String tag, Object value) {
		if (value == null) {
			return;
		}
		String t = tag.toUpperCase();
		sb.append('<').append(t).append('>').append(clean(String.valueOf(value))).append("</").append(t).append('>');
	}

	/** Keeps a value free of markup and entities: <, > and & become their full-width forms. */
	private static String clean(String v) {
		return v.replace('&', '＆').replace('<', '＜').replace('>', '＞');
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<ROOT><HEAD>");
		tag(sb, "RSPCD", rspcd);
		tag(sb, "ERRORINFO", errorInfo);
		return sb.append("</HEAD><BODY>").append(body).append("</BODY></ROOT>").toString();
	}
}
