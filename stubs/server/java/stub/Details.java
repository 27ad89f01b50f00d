package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's transactions of the detail pages, sharing and notices: 202160 a
 * shop's client app, 202280 get a coupon, 202230 join (收藏) an activity, 202430 book goods,
 * 202620 report a share, 202630 the user's shares, 202330 the notices not yet told. The records:
 * "shopapp" (a shop's app and site), "got", "join", "booking", "share", "notice".
 */
public class Details {
	/** Per notice TYPE: the item's kind, key, name, begin and end fields, and the user's record of taking part. */
	private static final String[][] ITEMS = {
			{ "01", "coupon", "PRMNO", "PRMNAME", "USEDSTRDT", "USEDENDT", "got" },
			{ "02", "activity", "ITEMNO", "SUBJECT", "STRTM", "ENDTM", "join" },
			{ "03", "goods", "GDSNO", "GDSNAME", "SENDDT", "ENDDT", "booking" } };

	public static void register(StubServer s) {
		s.register("202160", r -> shopApp(s, r));
		s.register("202280", r -> getCoupon(s, r));
		s.register("202230", r -> joinActivity(s, r));
		s.register("202430", r -> bookGoods(s, r));
		s.register("202620", r -> share(s, r));
		s.register("202630", r -> shares(s, r));
		s.register("202330", r -> notices(s, r));
	}

	/** ShopClientInfoHandler: MERCPAKE and LAUNCH of the shop's app, MERCURL its site (each only if it has one). */
	static Reply shopApp(StubServer s, Request r) {
		String mercno = r.body("MERCNO");
		if (s.data().first("shop", "MERCNO", mercno) == null) {
			return Reply.refuse("商户不存在");
		}
		Map<String, String> app = s.data().first("shopapp", "MERCNO", mercno);
		Reply reply = Reply.ok();
		if (app != null) {
			reply.put("MERCPAKE", app.get("MERCPAKE")).put("LAUNCH", app.get("LAUNCH")).put("MERCURL", s.abs(app.get("MERCURL")));
		}
		return reply;
	}

	/** Gets coupon NO for the user: once each, while any are left; members-only ones for the shop's members. */
	static Reply getCoupon(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		Map<String, String> coupon = s.data().first("coupon", "PRMNO", r.body("NO"));
		if (coupon == null) {
			return Reply.refuse("该优惠券不存在");
		}
		if (s.data().first("got", "MBLNO", r.mblno(), "PRMNO", coupon.get("PRMNO")) != null) {
			return Reply.refuse("您已领取过该优惠券");
		}
		if ("1".equals(coupon.get("VIPFLG")) && s.data().first("member", "MBLNO", r.mblno(), "MERCNO", coupon.get("MERCNO")) == null) {
			return Reply.refuse("该优惠券为会员专享，请先成为商户会员");
		}
		int left = num(coupon.get("STCNUM"));
		if (left <= 0) {
			return Reply.refuse("该优惠券已领完");
		}
		coupon.put("STCNUM", String.valueOf(left - 1));
		s.data().add("got", "MBLNO", r.mblno(), "PRMNO", coupon.get("PRMNO"));
		return Reply.ok();
	}

	/** Joins (收藏) activity ACTJNO for the user, once each, while it has places (MAXNUM). */
	static Reply joinActivity(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		Map<String, String> activity = s.data().first("activity", "ITEMNO", r.body("ACTJNO"));
		if (activity == null) {
			return Reply.refuse("该活动不存在");
		}
		String itemno = activity.get("ITEMNO");
		if (s.data().first("join", "MBLNO", r.mblno(), "ITEMNO", itemno) != null) {
			return Reply.refuse("您已收藏过该活动");
		}
		if (s.data().count("join", "ITEMNO", itemno) >= num(activity.get("MAXNUM"))) {
			return Reply.refuse("该活动名额已满");
		}
		s.data().add("join", "MBLNO", r.mblno(), "ITEMNO", itemno);
		return Reply.ok().put("SUCCMSG", "收藏成功，请到百宝箱活动进行查看！");
	}

	/** Books goods NO for the user: BOOKCNT a number above 0, DES the note; once each. */
	static Reply bookGoods(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		Map<String, String> goods = s.data().first("goods", "GDSNO", r.body("NO"));
		if (goods == null) {
			return Reply.refuse("该商品不存在");
		}
		if (num(r.body("BOOKCNT")) <= 0) {
			return Reply.refuse("订购数量须为大于0的整数");
		}
		if (r.body("DES").isEmpty()) {
			return Reply.refuse("请填写商品要求");
		}
		if (s.data().first("booking", "MBLNO", r.mblno(), "GDSNO", goods.get("GDSNO")) != null) {
			return Reply.refuse("您已预订过该商品");
		}
		s.data().add("booking", "MBLNO", r.mblno(), "GDSNO", goods.get("GDSNO"), "NUM", r.body("BOOKCNT"), "NOTE", r.body("DES"));
		return Reply.ok();
	}

	/** Stores one "share" per REC (INFO_ID, INFO_TYP, INFO_NM, RECV_MBL_NO, RECV_NM); TOTNUM must count them. */
	static Reply share(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		if (r.recs.isEmpty() || num(r.body("TOTNUM")) != r.recs.size()) {
			return Reply.refuse("分享对象数量不符");
		}
		Date now = new Date();
		String dt = new SimpleDateFormat("yyyyMMdd").format(now), tm = new SimpleDateFormat("HHmmss").format(now);
		for (Map<String, String> rec : r.recs) {
			s.data().add("share", "MBLNO", r.mblno(), "INFO_ID", rec.get("INFO_ID"), "INFO_TYP", rec.get("INFO_TYP"),
					"INFO_NM", rec.get("INFO_NM"), "RECV_MBL_NO", rec.get("RECV_MBL_NO"), "RECV_NM", rec.get("RECV_NM"),
					"SHARE_DT", dt, "SHARE_TM", tm);
		}
		return Reply.ok();
	}

	/**
	 * SharedHandler: the user's shares, latest first, paged by PAGNO (without one, as WebViewShow
	 * asks, all of them: it picks the item's shares itself); IS_PARTICIPATED is 1 when the friend
	 * took part (got the coupon, joined the activity, booked the goods; for the app: registered).
	 */
	static Reply shares(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(s.data().where("share", "MBLNO", r.mblno()));
		Collections.reverse(list);
		Map<String, String> sender = s.data().first("user", "MBLNO", r.mblno());
		Reply reply = Reply.ok();
		int size = r.body("PAGNO").isEmpty() ? Math.max(1, list.size()) : Reply.PAGE_SIZE;
		for (Map<String, String> sh : reply.page(r, list, size)) {
			reply.rec("INFO_ID", sh.get("INFO_ID"), "RECV_MBL_NO", sh.get("RECV_MBL_NO"), "RECV_NM", sh.get("RECV_NM"),
					"SEND_MBL_NO", r.mblno(), "SEND_NM", sender == null ? null : sender.get("NAME"),
					"SHARE_DT", sh.get("SHARE_DT"), "SHARE_TM", sh.get("SHARE_TM"),
					"IS_PARTICIPATED", participated(s, sh) ? "1" : "0");
		}
		return reply;
	}

	private static boolean participated(StubServer s, Map<String, String> sh) {
		String who = sh.get("RECV_MBL_NO"), no = sh.get("INFO_ID");
		switch (String.valueOf(sh.get("INFO_TYP"))) {
		case "10000":
			return s.data().first("got", "MBLNO", who, "PRMNO", no) != null;
		case "20000":
			return s.data().first("join", "MBLNO", who, "ITEMNO", no) != null;
		case "30000":
			return s.data().first("booking", "MBLNO", who, "GDSNO", no) != null;
		default:
			return s.data().first("user", "MBLNO", who) != null;
		}
	}

	/**
	 * NotificationHandler: the user's notices not yet told (each is told once), paged by PAGNO. A
	 * notice names a coupon (01), activity (02) or goods (03) by NO, whose record gives the
	 * fields; a survey (99) or bill (98) notice carries its own NAME and DSC.
	 */
	static Reply notices(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : s.data().where("notice", "MBLNO", r.mblno())) {
			if (!"1".equals(n.get("TOLD"))) {
				list.add(n);
			}
		}
		Reply reply = Reply.ok();
		for (Map<String, String> n : reply.page(r, list)) {
			n.put("TOLD", "1");
			String no = n.get("NO");
			String[] kind = null;
			for (String[] k : ITEMS) {
				if (k[0].equals(n.get("TYPE"))) {
					kind = k;
				}
			}
			Map<String, String> item = kind == null ? null : s.data().first(kind[1], kind[2], no);
			if (item == null) {
				reply.rec("NO", no, "TYPE", n.get("TYPE"), "NAME", n.get("NAME"), "DSC", n.get("DSC"),
						"GRPFLG", n.get("GRPFLG"), "URL", s.abs(n.get("URL")), "MERCNO", n.get("MERCNO"));
				continue;
			}
			Map<String, String> shop = s.data().first("shop", "MERCNO", item.get("MERCNO"));
			reply.rec("NO", no, "TYPE", kind[0], "NAME", shop == null ? item.get(kind[3]) : shop.get("MERCNM"),
					"DSC", item.get(kind[3]), "PIC", s.abs(item.get("PIC")), "URL", s.abs(item.get("URL")),
					"CLSNO", item.get("CLSNO"), "CLSNM", item.get("CLSNM"), "VIPFLG", item.get("VIPFLG"),
					"CPLFLG", Shops.flag(s, r, kind[6], kind[2], no), "GRPFLG", n.get("GRPFLG"),
					"BEGIN", item.get(kind[4]), "END", item.get(kind[5]), "MERCNO", item.get("MERCNO"));
		}
		return reply;
	}

	private static int num(String v) {
		try {
			return Integer.parseInt(v == null ? "" : v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
