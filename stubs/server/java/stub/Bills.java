package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's transactions of the e-bills: 202300 the bill kinds of the user's
 * bills, 202310 the user's bills, 202360 one bill's details (or, asked by NO as a push does, the
 * URL of its page). Bills are the "bill" records (MBLNO owns BILLID), the kinds' names the
 * "billtype" records.
 */
public class Bills {
	/** The detail tags of each bill type, as its handler reads them. */
	private static final Map<String, String[]> DETAIL = new HashMap<String, String[]>();

	static {
		// CreditCardHandler
		DETAIL.put("00", new String[] { "BILLDATE", "BILLEXPDT", "LASTBILLAMT", "LASTPAYAMT", "BILLAMT", "ADJAMT",
				"CYCINTEREST", "PAYAMT", "MINPAYAMT" });
		// GasHandler
		DETAIL.put("10", new String[] { "CHKDATE", "BILLEXPDT", "LASTCHKVAL", "CHKVAL", "USEVAL", "PAYAMT", "MINPAYAMT" });
		// ElectricityHandler
		DETAIL.put("11", new String[] { "CHKDATE", "BILLEXPDT", "LASTCHKVAL", "CHKVAL", "PAYAMT" });
		// WordsFeeHandler
		DETAIL.put("40", new String[] { "BILLMON", "BILLEXPDT", "MONTHFEE", "VALADDFEE", "COLECTFEE", "AIRFEE",
				"MESSAGEFEE", "FAVOURFEE", "TOTALAMT" });
	}

	public static void register(StubServer s) {
		s.register("202300", r -> kinds(s, r));
		s.register("202310", r -> bills(s, r));
		s.register("202360", r -> detail(s, r));
	}

	/** BillHistoryCategoryHandler: per kind the user has bills of, BILLTYP, BILLTYPNM, BILLNUM; paged. */
	static Reply kinds(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		List<Map<String, String>> kinds = new ArrayList<Map<String, String>>();
		for (Map<String, String> kind : s.data().all("billtype")) {
			if (s.data().count("bill", "MBLNO", r.mblno(), "BILLTYP", kind.get("BILLTYP")) > 0) {
				kinds.add(kind);
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> kind : reply.page(r, kinds)) {
			reply.rec("BILLTYP", kind.get("BILLTYP"), "BILLTYPNM", kind.get("BILLTYPNM"),
					"BILLNUM", s.data().count("bill", "MBLNO", r.mblno(), "BILLTYP", kind.get("BILLTYP")));
		}
		return reply;
	}

	/**
	 * BillHandler: the user's bills (of BILLTYP when given), paged, and TOTAMT, the sum of what is
	 * to pay on all of them. PAYDATE is a bill's BILLEXPDT, PAYAMOUNT its PAYAMT (a phone bill's
	 * TOTALAMT).
	 */
	static Reply bills(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		List<Map<String, String>> bills = r.body("BILLTYP").isEmpty() ? s.data().where("bill", "MBLNO", r.mblno())
				: s.data().where("bill", "MBLNO", r.mblno(), "BILLTYP", r.body("BILLTYP"));
		BigDecimal total = new BigDecimal("0.00");
		for (Map<String, String> bill : bills) {
			total = total.add(new BigDecimal(amount(bill)));
		}
		Reply reply = Reply.ok().put("TOTAMT", total.setScale(2).toPlainString());
		for (Map<String, String> bill : reply.page(r, bills)) {
			reply.rec("BILLID", bill.get("BILLID"), "BILLTYP", bill.get("BILLTYP"), "BILLNM", bill.get("BILLNM"),
					"BILLPROVIDER", bill.get("BILLPROVIDER"), "BILLMON", bill.get("BILLMON"),
					"PAYDATE", bill.get("BILLEXPDT"), "PAYAMOUNT", amount(bill));
		}
		return reply;
	}

	private static String amount(Map<String, String> bill) {
		return bill.get("PAYAMT") != null ? bill.get("PAYAMT") : bill.get("TOTALAMT");
	}

	/**
	 * By BILLID (the bill screens): the user's bill, with the tags of the handler of its type. By NO
	 * (Feidan's push redirect, no session): EBLURL, the bill's page on this server.
	 */
	static Reply detail(StubServer s, Request r) {
		if (r.body("BILLID").isEmpty() && !r.body("NO").isEmpty()) {
			Map<String, String> bill = s.data().first("bill", "BILLID", r.body("NO"));
			if (bill == null) {
				return Reply.refuse("账单不存在");
			}
			return Reply.ok().put("EBLURL", s.abs("page/bill/" + bill.get("BILLID")));
		}
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		Map<String, String> bill = s.data().first("bill", "MBLNO", r.mblno(), "BILLID", r.body("BILLID"));
		if (bill == null) {
			return Reply.refuse("账单不存在");
		}
		Reply reply = Reply.ok();
		String[] tags = DETAIL.get(bill.get("BILLTYP"));
		for (int i = 0; tags != null && i < tags.length; i++) {
			reply.put(tags[i], bill.get(tags[i]));
		}
		return reply;
	}
}
