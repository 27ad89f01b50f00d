package stub;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's account transactions: 100000 login, 202100 register, 202710 version
 * check, 202720 system info. Users are the "user" records; the "app" record holds the current
 * client version, the intervals and the default city.
 */
public class Account {
	/** The app's own rule for a mobile number (FeidanUtils.isMobile). */
	private static final Pattern MOBILE = Pattern.compile("^1[3,4,5,8]{1}\\d{9}$");

	public static void register(StubServer s) {
		s.register("100000", r -> login(s, r));
		s.register("202100", r -> register(s, r));
		s.register("202710", r -> checkVersion(s, r));
		s.register("202720", r -> systemInfo(s, r));
	}

	/** LoginHandler: SESSIONID, ASKITV, PICITV, CITYNM, CITYCD, EXISTNEW, NEWVERID, NEWVERURL. */
	static Reply login(StubServer s, Request r) {
		Map<String, String> user = s.data().first("user", "MBLNO", r.mblno());
		if (user == null) {
			return Reply.refuse("该手机号尚未注册");
		}
		if (!r.body("PASSWD").equals(user.get("PASSWD"))) {
			return Reply.refuse("密码错误，请重新输入");
		}
		Reply reply = welcome(s, user);
		Map<String, String> app = s.data().first("app");
		if (newer(app.get("VERSION"), r.head("VERSION"))) {
			reply.put("EXISTNEW", "1").put("NEWVERID", app.get("VERSION")).put("NEWVERURL", s.abs("page/app/" + app.get("VERSION")));
		} else {
			reply.put("EXISTNEW", "0");
		}
		return reply;
	}

	/** Stores a new user; RegisterHandler reads what login gives (session, intervals, city). */
	static Reply register(StubServer s, Request r) {
		String mblno = r.mblno();
		String passwd = r.body("PASSWD");
		if (!MOBILE.matcher(mblno).matches()) {
			return Reply.refuse("手机号不正确！");
		}
		if (passwd.length() < 6 || passwd.length() > 16) {
			return Reply.refuse("请输入6-16位的数字或字母或数字与字母组合！");
		}
		if (s.data().first("user", "MBLNO", mblno) != null) {
			return Reply.refuse("该手机号已注册，请直接登录");
		}
		Map<String, String> user = s.data().add("user", "MBLNO", mblno, "PASSWD", passwd, "IMEI", r.body("IMEI"));
		return welcome(s, user);
	}

	/** A new session for the user, the intervals and the user's city (the app's default city if none). */
	private static Reply welcome(StubServer s, Map<String, String> user) {
		Map<String, String> app = s.data().first("app");
		boolean own = user.get("CITYCD") != null;
		return Reply.ok().put("SESSIONID", s.newSession(user.get("MBLNO")))
				.put("ASKITV", app.get("ASKITV")).put("PICITV", app.get("PICITV"))
				.put("CITYNM", own ? user.get("CITYNM") : app.get("CITYNM"))
				.put("CITYCD", own ? user.get("CITYCD") : app.get("CITYCD"));
	}

	/** CheckNewVersionHandler: NEWVERID and NEWVERURL only when the data's version is newer than VERID. */
	static Reply checkVersion(StubServer s, Request r) {
		Map<String, String> app = s.data().first("app");
		Reply reply = Reply.ok();
		if (newer(app.get("VERSION"), r.body("VERID"))) {
			reply.put("NEWVERID", app.get("VERSION")).put("NEWVERURL", s.abs("page/app/" + app.get("VERSION")));
		}
		return reply;
	}

	/** SystemInfoHandler: the user's "sysinfo" record if any; without a URL the app goes home. */
	static Reply systemInfo(StubServer s, Request r) {
		Map<String, String> info = s.data().first("sysinfo", "MBLNO", r.mblno());
		Reply reply = Reply.ok();
		if (info != null) {
			reply.put("TYPE", info.get("TYPE")).put("ID", info.get("ID")).put("NAME", info.get("NAME"))
					.put("URL", s.abs(info.get("URL"))).put("INFORMINF", info.get("INFORMINF"))
					.put("CPLFLG", info.get("CPLFLG")).put("MERCNO", info.get("MERCNO"));
		}
		return reply;
	}

	/** Whether dotted version a is newer than b ("1.10" is newer than "1.9"; blank b is oldest). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int num(String part) {
		try {
			return Integer.parseInt(part.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
