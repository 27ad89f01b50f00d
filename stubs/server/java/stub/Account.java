package stub;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's account transactions: 100000 login, 202100 register, 202105 and
 * 202108 password reset, 202110 account changes, 202710 version check, 202720 system info. Users
 * are the "user" records; the "app" record holds the current client version, the intervals and
 * the default city; a pending reset is a "captcha" record.
 */
public class Account {
	/** The app's own rule for a mobile number (FeidanUtils.isMobile). */
	private static final Pattern MOBILE = Pattern.compile("^1[3,4,5,8]{1}\\d{9}$");
	private static final String PASSWD_RULE = "请输入6-16位的数字或字母或数字与字母组合！";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(StubServer s) {
		s.register("100000", r -> login(s, r));
		s.register("202100", r -> register(s, r));
		s.register("202105", r -> resetCode(s, r));
		s.register("202108", r -> resetPassword(s, r));
		s.register("202110", r -> updateAccount(s, r));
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
		if (badPassword(passwd)) {
			return Reply.refuse(PASSWD_RULE);
		}
		if (s.data().first("user", "MBLNO", mblno) != null) {
			return Reply.refuse("该手机号已注册，请直接登录");
		}
		Map<String, String> user = s.data().add("user", "MBLNO", mblno, "PASSWD", passwd, "IMEI", r.body("IMEI"));
		return welcome(s, user);
	}

	/**
	 * Reset step 1 (ResetPwdHandler reads MBLNO and SESSIONID): makes a verification code for a
	 * registered number and keeps it with a reset session in a "captcha" record (a new request
	 * replaces it). An SMS gateway would text the code; this stand-in prints it on its console.
	 */
	static Reply resetCode(StubServer s, Request r) {
		String mblno = r.mblno();
		if (s.data().first("user", "MBLNO", mblno) == null) {
			return Reply.refuse("该手机号尚未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		String session = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		s.data().remove("captcha", "MBLNO", mblno);
		s.data().add("captcha", "MBLNO", mblno, "CODE", code, "SESSIONID", session);
		System.out.println("[stub] SMS to " + mblno + ": 您的验证码是" + code);
		return Reply.ok().put("MBLNO", mblno).put("SESSIONID", session);
	}

	/** Reset step 2: the code and reset session of step 1, then the new PASSWD replaces the old. */
	static Reply resetPassword(StubServer s, Request r) {
		Map<String, String> pending = s.data().first("captcha", "MBLNO", r.mblno());
		if (pending == null || !pending.get("SESSIONID").equals(r.head("SESSIONID"))) {
			return Reply.refuse("请先获取验证码");
		}
		if (!pending.get("CODE").equals(r.body("CAPTCHA"))) {
			return Reply.refuse("验证码错误，请重新输入");
		}
		String passwd = r.body("PASSWD");
		if (badPassword(passwd)) {
			return Reply.refuse(PASSWD_RULE);
		}
		s.data().first("user", "MBLNO", r.mblno()).put("PASSWD", passwd);
		s.data().remove("captcha", "MBLNO", r.mblno());
		return Reply.ok();
	}

	/**
	 * Setting's three changes, told apart by their fields, each checked against OLDPWD: NEWPWD
	 * changes the password, RECNAME sets the delivery address (RECNAME, RECPHONE, RECADDR), anything
	 * else is the profile (EMAIL, AGE, SEX, RECADDR, POSTCOD).
	 */
	static Reply updateAccount(StubServer s, Request r) {
		if (!s.inSession(r)) {
			return Reply.expired();
		}
		Map<String, String> user = s.data().first("user", "MBLNO", r.mblno());
		if (!r.body("OLDPWD").equals(user.get("PASSWD"))) {
			return Reply.refuse("原密码错误，请重新输入");
		}
		if (r.body.containsKey("NEWPWD")) {
			if (badPassword(r.body("NEWPWD"))) {
				return Reply.refuse(PASSWD_RULE);
			}
			user.put("PASSWD", r.body("NEWPWD"));
		} else {
			String[] fields = r.body.containsKey("RECNAME") ? new String[] { "RECNAME", "RECPHONE", "RECADDR" }
					: new String[] { "EMAIL", "AGE", "SEX", "RECADDR", "POSTCOD" };
			for (String f : fields) {
				user.put(f, r.body(f));
			}
		}
		return Reply.ok();
	}

	private static boolean badPassword(String passwd) {
		return passwd.length() < 6 || passwd.length() > 16;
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
