package stub;

import java.util.Map;

/**
 * Stand-in for the backend's transactions of the surveys, push targets and detail lookups:
 * 202350 a survey and its questions, 202340 a survey's answers, and the lookups a push message
 * (or a survey's reward) leads to: 202295 a coupon, 202220 an activity, 202420 a goods item.
 *
 * Surveys are the "survey" records (SVYNO, MERCNO, SVYNAME, SVYSTR, SVYEND, RWD_ID: the reward
 * coupon's PRMNO, RWD_DSC, RWD_CONT: the text shown after answering), their questions the
 * "question" records (SVYNO, QUESNO, QUESTXT, QUESTYP, QUESRST: the options, "|"-separated).
 * Submitted answers become "answer" records (MBLNO, SVYNO, QUESNO, ANSWER), and the reward coupon
 * a "got" record of the user.
 */
public class Surveys {
	public static void register(StubServer s) {
		s.register("202350", r -> survey(s, r));
		s.register("202340", r -> answer(s, r));
		s.register("202295", r -> coupon(s, r));
		s.register("202220", r -> activity(s, r));
		s.register("202420", r -> goods(s, r));
	}

	/** QuestionHandler: the survey SVYNO, its shop's number and logo, then one REC per question. */
	static Reply survey(StubServer s, Request r) {
		String svyno = r.body("SVYNO");
		Map<String, String> survey = s.data().first("survey", "SVYNO", svyno);
		if (survey == null) {
			return Reply.refuse("问卷不存在或已结束");
		}
		Map<String, String> shop = s.data().first("shop", "MERCNO", survey.get("MERCNO"));
		Reply reply = Reply.ok().put("SVYNAME", survey.get("SVYNAME")).put("SVYSTR", survey.get("SVYSTR"))
				.put("SVYEND", survey.get("SVYEND")).put("MERC_ID", survey.get("MERCNO"))
				.put("MERC_LOGO", shop == null ? null : s.abs(shop.get("LOGO")))
				.put("RWD_ID", survey.get("RWD_ID")).put("RWD_DSC", survey.get("RWD_DSC"));
		for (Map<String, String> q : s.data().where("question", "SVYNO", svyno)) {
			reply.rec("QUESNO", q.get("QUESNO"), "QUESTXT", q.get("QUESTXT"), "QUESTYP", q.get("QUESTYP"),
					"QUESRST", q.get("QUESRST"));
		}
		return reply;
	}

	/**
	 * Question's submit (login required): stores one "answer" per REC (QUESNO, ANSWER) of a survey
	 * the user has not answered yet, gives the reward coupon and returns RWD_CONT.
	 */
	static Reply answer(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		String svyno = r.body("SVYNO");
		Map<String, String> survey = s.data().first("survey", "SVYNO", svyno);
		if (survey == null) {
			return Reply.refuse("问卷不存在或已结束");
		}
		if (s.data().first("answer", "MBLNO", r.mblno(), "SVYNO", svyno) != null) {
			return Reply.refuse("您已提交过此问卷，感谢您的参与");
		}
		for (Map<String, String> rec : r.recs) {
			s.data().add("answer", "MBLNO", r.mblno(), "SVYNO", svyno, "QUESNO", rec.get("QUESNO"), "ANSWER",
					rec.get("ANSWER"));
		}
		String prmno = survey.get("RWD_ID");
		if (prmno != null && s.data().first("coupon", "PRMNO", prmno) != null
				&& s.data().first("got", "MBLNO", r.mblno(), "PRMNO", prmno) == null) {
			s.data().add("got", "MBLNO", r.mblno(), "PRMNO", prmno);
		}
		return Reply.ok().put("RWD_CONT", survey.get("RWD_CONT"));
	}

	/** CouponDetailHandler: the coupon NO; CPLFLG 1 when the requesting user got it. */
	static Reply coupon(StubServer s, Request r) {
		Map<String, String> c = s.data().first("coupon", "PRMNO", r.body("NO"));
		if (c == null) {
			return Reply.refuse("优惠券不存在或已过期");
		}
		return Reply.ok().put("PRMNO", c.get("PRMNO")).put("PRMNAME", c.get("PRMNAME")).put("DES", c.get("DSC"))
				.put("URL", s.abs(c.get("URL"))).put("DRAWDT", c.get("SENDDT")).put("STADT", c.get("USEDSTRDT"))
				.put("ENDDT", c.get("USEDENDT")).put("CPLFLG", Shops.flag(s, r, "got", "PRMNO", c.get("PRMNO")));
	}

	/** Feidan's activity lookup: the page (ACTURL) of the activity ACTNO. */
	static Reply activity(StubServer s, Request r) {
		Map<String, String> a = s.data().first("activity", "ITEMNO", r.body("ACTNO"));
		if (a == null) {
			return Reply.refuse("活动不存在或已结束");
		}
		return Reply.ok().put("ACTURL", s.abs(a.get("URL")));
	}

	/** GoodsDetailHandler: the goods NO; BOOKNUM its bookings, CPLFLG 1 when the user booked it. */
	static Reply goods(StubServer s, Request r) {
		Map<String, String> g = s.data().first("goods", "GDSNO", r.body("NO"));
		if (g == null) {
			return Reply.refuse("商品不存在或已下架");
		}
		return Reply.ok().put("GDSNM", g.get("GDSNAME")).put("GDSPIC", s.abs(g.get("PIC")))
				.put("GDSPRICE", g.get("GDSPRICE")).put("DES", g.get("DSC")).put("HOTFLG", g.get("HOTFLG"))
				.put("ENDDT", g.get("ENDDT")).put("BOOKNUM", s.data().count("booking", "GDSNO", g.get("GDSNO")))
				.put("CPLFLG", Shops.flag(s, r, "booking", "GDSNO", g.get("GDSNO"))).put("URL", s.abs(g.get("URL")))
				.put("MERCNO", g.get("MERCNO"));
	}
}
