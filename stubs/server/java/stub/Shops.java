package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's shop transactions: 202200 the user's followed shops, 202610 posters.
 * Shops are the "shop" records, the follow relation the "follow" records (MBLNO, MERCNO), posters
 * the "poster" records.
 */
public class Shops {
	public static void register(StubServer s) {
		s.register("202200", r -> followed(s, r));
		s.register("202610", r -> posters(s, r));
	}

	/**
	 * CouponHandler: one REC per followed shop of the requesting number, paged by PAGNO. The counts
	 * are the shop's "activity", "coupon" and "goods" records.
	 */
	static Reply followed(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.refuse("登录已失效，请重新登录");
		}
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (Map<String, String> follow : s.data().where("follow", "MBLNO", r.mblno())) {
			Map<String, String> shop = s.data().first("shop", "MERCNO", follow.get("MERCNO"));
			if (shop != null) {
				shops.add(shop);
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> shop : reply.page(r, shops)) {
			String mercno = shop.get("MERCNO");
			reply.rec("MERCNO", mercno, "MERCNM", shop.get("MERCNM"), "MCLSNO", shop.get("MCLSNO"),
					"LOGOURL", s.abs(shop.get("LOGO")), "VIPFLG", shop.get("VIPFLG"),
					"NPRMNUM", s.data().count("activity", "MERCNO", mercno),
					"NACTNUM", s.data().count("coupon", "MERCNO", mercno),
					"NGDSNUM", s.data().count("goods", "MERCNO", mercno));
		}
		return reply;
	}

	/**
	 * ShopPosterHandler: the posters of the request's city (CITYCD; posters without a city show
	 * everywhere; no city or 000000, 全国, gets all) and, if the request names one, of its AREA
	 * (1 home, 2 bar-ball; the app sends none and splits them itself).
	 */
	static Reply posters(StubServer s, Request r) {
		String city = "000000".equals(r.body("CITYCD")) ? "" : r.body("CITYCD");
		String area = r.body("AREA");
		Reply reply = Reply.ok();
		for (Map<String, String> p : s.data().all("poster")) {
			String pc = p.get("CITYCD");
			if (!city.isEmpty() && pc != null && !pc.isEmpty() && !pc.equals(city)) {
				continue;
			}
			if (!area.isEmpty() && !area.equals(p.get("AREA"))) {
				continue;
			}
			reply.rec("NO", p.get("NO"), "AREA", p.get("AREA"), "TYPE", p.get("TYPE"), "PIC", s.abs(p.get("PIC")),
					"URL", s.abs(p.get("URL")), "DSC", p.get("DSC"), "MERCNO", p.get("MERCNO"),
					"CLSNO", p.get("CLSNO"), "CLSNM", p.get("CLSNM"), "VIPFLG", p.get("VIPFLG"),
					"CPLFLG", p.get("CPLFLG"));
		}
		return reply;
	}
}
