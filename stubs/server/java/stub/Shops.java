package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's shop transactions: 202200 the user's followed shops, 202610 posters,
 * 202130 the categories of a city, 202135 a category's shops, 202150 shops by name, 202140 follow
 * or unfollow, 202170 cities, 202510 / 202410 / 202210 a shop's coupons, goods and activities,
 * 202910 member registration.
 *
 * Shops are the "shop" records, categories the "category" records (MCLSNO, MCLSNM), cities the
 * "city" records (CITYCD, CITYNM; 000000 全国 first), the follow relation the "follow" records
 * (MBLNO, MERCNO), membership the "member" records, posters the "poster" records. A request's
 * CITYCD of "" or 000000 means every city. In shop lists TINTYP is 0 when the requesting user
 * follows the shop (else 1) and VIPFLG is 0 when the user is a member of it (else 1), as the app
 * reads them (ShopMain opens members-only items directly only for VIPFLG 0, MemberRegister hands
 * back VIPFLG 0). Items (coupon, goods, activity) carry VIPFLG 1 when members only, and a CITYCD
 * only when they are for one city.
 */
public class Shops {
	public static void register(StubServer s) {
		s.register("202200", r -> followed(s, r));
		s.register("202610", r -> posters(s, r));
		s.register("202130", r -> categories(s, r));
		s.register("202135", r -> categoryShops(s, r));
		s.register("202150", r -> searchShops(s, r));
		s.register("202140", r -> follow(s, r));
		s.register("202170", r -> cities(s, r));
		s.register("202510", r -> coupons(s, r));
		s.register("202410", r -> goods(s, r));
		s.register("202210", r -> activities(s, r));
		s.register("202910", r -> registerMember(s, r));
	}

	/**
	 * CouponHandler: one REC per followed shop of the requesting number, paged by PAGNO. The counts
	 * are the shop's "coupon" (NPRMNUM, as PRMNO names a coupon), "activity" (NACTNUM) and "goods"
	 * (NGDSNUM) records.
	 */
	static Reply followed(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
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
					"LOGOURL", s.abs(shop.get("LOGO")), "VIPFLG", member(s, r, mercno),
					"NPRMNUM", s.data().count("coupon", "MERCNO", mercno),
					"NACTNUM", s.data().count("activity", "MERCNO", mercno),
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

	/** ShopSearchHandler: the categories that have shops in the city, ITEMNUM their shop count. */
	static Reply categories(StubServer s, Request r) {
		List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.data().all("category")) {
			if (!cityShops(s, r, c.get("MCLSNO")).isEmpty()) {
				shown.add(c);
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> c : reply.page(r, shown)) {
			reply.rec("MCLSNO", c.get("MCLSNO"), "MCLSNM", c.get("MCLSNM"), "ITEMNUM", cityShops(s, r, c.get("MCLSNO")).size());
		}
		return reply;
	}

	/** ShopListHandler: the shops of the category (MCLSNO) in the city. */
	static Reply categoryShops(StubServer s, Request r) {
		return shopList(s, r, cityShops(s, r, r.body("MCLSNO")));
	}

	private static List<Map<String, String>> cityShops(StubServer s, Request r, String mclsno) {
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (Map<String, String> shop : s.data().where("shop", "MCLSNO", mclsno)) {
			if (inCity(r, shop)) {
				shops.add(shop);
			}
		}
		return shops;
	}

	/**
	 * ShopListHandler: the shops whose name holds MERCCNM (the tag the app sends), in the city and,
	 * when given, the category (MCLSNO, sent by ShopList).
	 */
	static Reply searchShops(StubServer s, Request r) {
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (Map<String, String> shop : s.data().all("shop")) {
			String mclsno = r.body("MCLSNO");
			if (shop.get("MERCNM").contains(r.body("MERCCNM")) && inCity(r, shop)
					&& (mclsno.isEmpty() || mclsno.equals(shop.get("MCLSNO")))) {
				shops.add(shop);
			}
		}
		return shopList(s, r, shops);
	}

	/** A page of shops as ShopListHandler reads them; ITEMNUM is the shop's follower count, HOT its STAR. */
	private static Reply shopList(StubServer s, Request r, List<Map<String, String>> shops) {
		Reply reply = Reply.ok();
		for (Map<String, String> shop : reply.page(r, shops)) {
			String mercno = shop.get("MERCNO");
			reply.rec("MERCNO", mercno, "MERCNM", shop.get("MERCNM"), "ITEMNUM", s.data().count("follow", "MERCNO", mercno),
					"LOGOURL", s.abs(shop.get("LOGO")), "HOT", shop.get("STAR"),
					"TINTYP", s.data().first("follow", "MBLNO", r.mblno(), "MERCNO", mercno) == null ? "1" : "0",
					"VIPFLG", member(s, r, mercno));
		}
		return reply;
	}

	/** Follows (OPRTYP 0) or unfollows (1) the shop MERCNO; a followed shop goes to the end of the home list. */
	static Reply follow(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		String mercno = r.body("MERCNO");
		if (s.data().first("shop", "MERCNO", mercno) == null) {
			return Reply.refuse("该商户不存在");
		}
		boolean follows = s.data().first("follow", "MBLNO", r.mblno(), "MERCNO", mercno) != null;
		if ("0".equals(r.body("OPRTYP"))) {
			if (follows) {
				return Reply.refuse("您已关注该商户");
			}
			s.data().add("follow", "MBLNO", r.mblno(), "MERCNO", mercno);
		} else if ("1".equals(r.body("OPRTYP"))) {
			if (!follows) {
				return Reply.refuse("您尚未关注该商户");
			}
			s.data().remove("follow", "MBLNO", r.mblno(), "MERCNO", mercno);
		} else {
			return Reply.refuse("操作类型错误");
		}
		return Reply.ok();
	}

	/**
	 * CityHandler: QYETYP 1 every city (CitySelect); QYETYP 2 the cities of shop MERCNO, that is its
	 * own and those its items are for (ShopMain's filter). 全国 (000000) comes first in both.
	 */
	static Reply cities(StubServer s, Request r) {
		List<String> codes = new ArrayList<String>();
		if ("2".equals(r.body("QYETYP"))) {
			String mercno = r.body("MERCNO");
			List<Map<String, String>> recs = new ArrayList<Map<String, String>>(s.data().where("shop", "MERCNO", mercno));
			for (String kind : new String[] { "coupon", "goods", "activity" }) {
				recs.addAll(s.data().where(kind, "MERCNO", mercno));
			}
			codes.add("000000");
			for (Map<String, String> rec : recs) {
				codes.add(rec.get("CITYCD"));
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> city : s.data().all("city")) {
			if (codes.isEmpty() || codes.contains(city.get("CITYCD"))) {
				reply.rec("CITYCD", city.get("CITYCD"), "CITYNM", city.get("CITYNM"));
			}
		}
		return reply;
	}

	/** ShopCouponHandler: the coupons of shop MERCNO; DRAWNUM and CPLFLG from "got". */
	static Reply coupons(StubServer s, Request r) {
		Reply reply = Reply.ok();
		for (Map<String, String> c : reply.page(r, items(s, r, "coupon"))) {
			couponRec(s, r, reply, c);
		}
		return reply;
	}

	/** NewGoodsHandler: the goods of shop MERCNO; BOOKNUM and CPLFLG from "booking". */
	static Reply goods(StubServer s, Request r) {
		Reply reply = Reply.ok();
		for (Map<String, String> g : reply.page(r, items(s, r, "goods"))) {
			goodsRec(s, r, reply, g);
		}
		return reply;
	}

	/** ShopActivityHandler: the activities of shop MERCNO, of kind ACTTYP (CLSNO) when given; FANSNUM and CPLFLG from "join". */
	static Reply activities(StubServer s, Request r) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : items(s, r, "activity")) {
			if (r.body("ACTTYP").isEmpty() || r.body("ACTTYP").equals(a.get("CLSNO"))) {
				list.add(a);
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> a : reply.page(r, list)) {
			activityRec(s, r, reply, a);
		}
		return reply;
	}

	/** Adds the coupon's REC as ShopCouponHandler reads it; DRAWNUM and CPLFLG (the requester's) from "got". */
	static void couponRec(StubServer s, Request r, Reply reply, Map<String, String> c) {
		String prmno = c.get("PRMNO");
		reply.rec("PRMNO", prmno, "MERCNO", c.get("MERCNO"), "PRMNAME", c.get("PRMNAME"), "DSC", c.get("DSC"),
				"CLSNO", c.get("CLSNO"), "CLSNM", c.get("CLSNM"), "PIC", s.abs(c.get("PIC")), "URL", s.abs(c.get("URL")),
				"SENDDT", c.get("SENDDT"), "USEDSTRDT", c.get("USEDSTRDT"), "USEDENDT", c.get("USEDENDT"),
				"STCNUM", c.get("STCNUM"), "TICKETDES", c.get("TICKETDES"), "VIPFLG", c.get("VIPFLG"),
				"DRAWNUM", s.data().count("got", "PRMNO", prmno), "CPLFLG", flag(s, r, "got", "PRMNO", prmno));
	}

	/** Adds the goods' REC as NewGoodsHandler reads it; BOOKNUM and CPLFLG (the requester's) from "booking". */
	static void goodsRec(StubServer s, Request r, Reply reply, Map<String, String> g) {
		String gdsno = g.get("GDSNO");
		reply.rec("GDSNO", gdsno, "MERCNO", g.get("MERCNO"), "GDSNAME", g.get("GDSNAME"), "DSC", g.get("DSC"),
				"GDSPRICE", g.get("GDSPRICE"), "GDSEXPPRICE", g.get("GDSEXPPRICE"), "PIC", s.abs(g.get("PIC")),
				"URL", s.abs(g.get("URL")), "ENDDT", g.get("ENDDT"), "HOTFLG", g.get("HOTFLG"), "VIPFLG", g.get("VIPFLG"),
				"BOOKNUM", s.data().count("booking", "GDSNO", gdsno), "CPLFLG", flag(s, r, "booking", "GDSNO", gdsno));
	}

	/** Adds the activity's REC as ShopActivityHandler reads it; FANSNUM and CPLFLG (the requester's) from "join". */
	static void activityRec(StubServer s, Request r, Reply reply, Map<String, String> a) {
		String itemno = a.get("ITEMNO");
		reply.rec("ITEMNO", itemno, "MERCNO", a.get("MERCNO"), "SUBJECT", a.get("SUBJECT"), "DSC", a.get("DSC"),
				"CLSNO", a.get("CLSNO"), "CLSNM", a.get("CLSNM"), "PIC", s.abs(a.get("PIC")), "URL", s.abs(a.get("URL")),
				"SENDDT", a.get("SENDDT"), "STRTM", a.get("STRTM"), "ENDTM", a.get("ENDTM"), "DUEDATE", a.get("DUEDATE"),
				"MINNUM", a.get("MINNUM"), "MAXNUM", a.get("MAXNUM"), "HOTFLG", a.get("HOTFLG"), "VIPFLG", a.get("VIPFLG"),
				"FANSNUM", s.data().count("join", "ITEMNO", itemno), "CPLFLG", flag(s, r, "join", "ITEMNO", itemno));
	}

	/** MemberRegister: makes the user a member of shop MERCNO (NAME, BIRTHDAY, SEX, MAIL). */
	static Reply registerMember(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		String mercno = r.body("MERCNO");
		if (s.data().first("shop", "MERCNO", mercno) == null) {
			return Reply.refuse("该商户不存在");
		}
		if (r.body("NAME").isEmpty() || r.body("BIRTHDAY").isEmpty() || r.body("MAIL").isEmpty()) {
			return Reply.refuse("请填写完整的会员信息");
		}
		if (s.data().first("member", "MBLNO", r.mblno(), "MERCNO", mercno) != null) {
			return Reply.refuse("您已是该商户会员");
		}
		s.data().add("member", "MBLNO", r.mblno(), "MERCNO", mercno, "NAME", r.body("NAME"),
				"BIRTHDAY", r.body("BIRTHDAY"), "SEX", r.body("SEX"), "EMAIL", r.body("MAIL"));
		return Reply.ok();
	}

	/** The records of the kind of shop MERCNO with the request's VIPFLG (if any), for its city. */
	private static List<Map<String, String>> items(StubServer s, Request r, String kind) {
		String vipflg = r.body("VIPFLG");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : s.data().where(kind, "MERCNO", r.body("MERCNO"))) {
			String city = rec.get("CITYCD");
			if ((vipflg.isEmpty() || vipflg.equals(rec.get("VIPFLG"))) && (city == null || city.isEmpty() || inCity(r, rec))) {
				list.add(rec);
			}
		}
		return list;
	}

	/** Whether the record's CITYCD is the request's city (none or 000000: every city). */
	private static boolean inCity(Request r, Map<String, String> rec) {
		String city = r.body("CITYCD");
		return city.isEmpty() || "000000".equals(city) || city.equals(rec.get("CITYCD"));
	}

	/** "0" when the requesting user is a member of the shop, else "1". */
	private static String member(StubServer s, Request r, String mercno) {
		return s.data().first("member", "MBLNO", r.mblno(), "MERCNO", mercno) == null ? "1" : "0";
	}

	/** "1" when the requesting user has a record of the kind (got, booking, join) for the item, else "0". */
	static String flag(StubServer s, Request r, String kind, String field, String value) {
		return s.data().first(kind, "MBLNO", r.mblno(), field, value) == null ? "0" : "1";
	}
}
