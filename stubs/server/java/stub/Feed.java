package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's transactions of the bar-ball feed and the recommendations:
 * 202290 coupons, 202440 new goods, 202250 activities, 202820 recommended coupons.
 *
 * The bar-ball lists (202290, 202440, 202250; Barball, and Favorite for activities) are the
 * user's treasure box: the coupons the requesting user got ("got" records), the goods he booked
 * ("booking"), the activities he joined / collected ("join"), from any shop, newest first
 * (SENDDT), paged by PAGNO (BODY, or HEAD as Favorite sends it). A request's VIPFLG keeps only the
 * records with that flag: Barball's own sections send 0, its members-only section sends 1;
 * without one (Favorite) all are listed. Each record carries the counts and the user's own flag
 * from the action records: DRAWNUM and CPLFLG from "got", FANSNUM and CPLFLG from "join", BOOKNUM
 * and CPLFLG from "booking".
 *
 * Recommendations (202820, Recommend; no login needed) are the coupons of the request's city
 * (CITYCD; none or 000000: every city): a coupon's own CITYCD if it has one, else its shop's.
 * QRYTYP 01 lists the newest first, 02 the most got first; LOGO is the shop's logo.
 */
public class Feed {
	/** Latest SENDDT (yyyyMMdd) first; records without one last. */
	private static final Comparator<Map<String, String>> NEWEST = Comparator.comparing(
			(Map<String, String> rec) -> rec.get("SENDDT"), Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed();

	public static void register(StubServer s) {
		s.register("202290", r -> mine(s, r, "coupon", "got", "PRMNO", Shops::couponRec));
		s.register("202440", r -> mine(s, r, "goods", "booking", "GDSNO", Shops::goodsRec));
		s.register("202250", r -> mine(s, r, "activity", "join", "ITEMNO", Shops::activityRec));
		s.register("202820", r -> recommend(s, r));
	}

	/** Adds one item's REC as its handler reads it (Shops.couponRec, goodsRec, activityRec). */
	interface Rec {
		void add(StubServer s, Request r, Reply reply, Map<String, String> item);
	}

	/** RecommendHandler: the coupons of the city's shops, newest (01) or most got (02) first. */
	static Reply recommend(StubServer s, Request r) {
		String city = "000000".equals(r.body("CITYCD")) ? "" : r.body("CITYCD");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.data().all("coupon")) {
			Map<String, String> shop = s.data().first("shop", "MERCNO", c.get("MERCNO"));
			String at = c.get("CITYCD") != null ? c.get("CITYCD") : shop == null ? null : shop.get("CITYCD");
			if (shop != null && (city.isEmpty() || city.equals(at))) {
				list.add(c);
			}
		}
		if ("02".equals(r.body("QRYTYP"))) {
			list.sort(Comparator.comparingInt((Map<String, String> c) -> -s.data().count("got", "PRMNO", c.get("PRMNO")))
					.thenComparing(NEWEST));
		} else {
			list.sort(NEWEST);
		}
		Reply reply = Reply.ok();
		for (Map<String, String> c : reply.page(r, list)) {
			String prmno = c.get("PRMNO");
			Map<String, String> shop = s.data().first("shop", "MERCNO", c.get("MERCNO"));
			reply.rec("PRMNO", prmno, "MERCNO", c.get("MERCNO"), "PRMNAME", c.get("PRMNAME"), "DSC", c.get("DSC"),
					"LOGO", s.abs(shop.get("LOGO")), "CLSNO", c.get("CLSNO"), "CLSNM", c.get("CLSNM"), "URL", s.abs(c.get("URL")),
					"SENDDT", c.get("SENDDT"), "USEDSTRDT", c.get("USEDSTRDT"), "USEDENDT", c.get("USEDENDT"),
					"STCNUM", c.get("STCNUM"), "VIPFLG", c.get("VIPFLG"),
					"DRAWNUM", s.data().count("got", "PRMNO", prmno),
					"CPLFLG", Shops.flag(s, r, "got", "PRMNO", prmno));
		}
		return reply;
	}

	/**
	 * ShopCouponHandler, NewGoodsHandler, ShopActivityHandler: the items of the kind that the user
	 * has an action record of (got, booking, join), with the request's VIPFLG if any, newest first.
	 */
	static Reply mine(StubServer s, Request r, String kind, String action, String key, Rec rec) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		if (r.body("PAGNO").isEmpty() && !r.head("PAGNO").isEmpty()) {
			r.body.put("PAGNO", r.head("PAGNO"));
		}
		String vipflg = r.body("VIPFLG");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> done : s.data().where(action, "MBLNO", r.mblno())) {
			Map<String, String> item = s.data().first(kind, key, done.get(key));
			if (item != null && (vipflg.isEmpty() || vipflg.equals(item.get("VIPFLG")))) {
				list.add(item);
			}
		}
		list.sort(NEWEST);
		Reply reply = Reply.ok();
		for (Map<String, String> item : reply.page(r, list)) {
			rec.add(s, r, reply, item);
		}
		return reply;
	}
}
