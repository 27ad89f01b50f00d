package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server (ServerConfig.SERVER): a small HTTP server on 127.0.0.1
 * that answers the app's transactions (POST /ccaweb/CEBSPUB<c>/<TXNCD>.dor) from users, sessions
 * and the app's data held in memory, seeded from the data file stub-data.xml. It also serves the
 * images (GET /img/<name>.png, a solid-colour placeholder) and pages (GET /page/<kind>/<key>, a
 * plain HTML page naming the record) that the URLs in its replies point at.
 *
 * Transactions are registered by area classes (Account, Shops ...), each with a static
 * register(StubServer) called from the constructor.
 */
public class StubServer {
	public static final String DATA_FILE = "/stub-data.xml";
	/** The data file's first user, who follows some shops; the start and tests log in as this user. */
	public static final String DEMO_USER = "13800138000";
	public static final String DEMO_PASSWORD = "123456";

	private static final Pattern TXN_PATH = Pattern.compile("/ccaweb/CEBSPUB(.)/(\\w+)\\.dor");

	private static StubServer shared;

	private final HttpServer http;
	private final Map<String, Txn> txns = new HashMap<String, Txn>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private Data data;

	private StubServer(int port) throws IOException {
		data = Data.load(DATA_FILE);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/ccaweb/", this::transaction);
		http.createContext("/img/", this::image);
		http.createContext("/page/", this::page);
		Account.register(this);
		Shops.register(this);
		Feed.register(this);
		Details.register(this);
		Surveys.register(this);
		Bills.register(this);
		http.start();
	}

	/**
	 * The server of this JVM, started on a free port on first use; points the app at it through
	 * the system property "feidan.server" (read by ServerConfig.SERVER).
	 */
	public static synchronized StubServer shared() {
		if (shared == null) {
			shared = start(0);
			System.setProperty("feidan.server", shared.url());
		}
		return shared;
	}

	/** Starts a server on the port (0: a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Drops all changes and sessions: the state is the data file's again. */
	public synchronized void reset() {
		data = Data.load(DATA_FILE);
		sessions.clear();
	}

	public void stop() {
		http.stop(0);
		synchronized (StubServer.class) {
			if (shared == this) {
				shared = null;
			}
		}
	}

	public synchronized Data data() {
		return data;
	}

	public void register(String txncd, Txn txn) {
		txns.put(txncd, txn);
	}

	/** Issues a new session id to the number, replacing any earlier one. */
	public synchronized String newSession(String mblno) {
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		sessions.put(mblno, id);
		return id;
	}

	/** Whether the request carries the session id issued to its number. */
	public synchronized boolean inSession(Request r) {
		return !r.mblno().isEmpty() && r.head("SESSIONID").equals(sessions.get(r.mblno()));
	}

	/** A path of the data file (img/.., page/..) as a URL on this server; "" stays "". */
	public String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return path;
		}
		return url() + "/" + path;
	}

	private void transaction(HttpExchange ex) throws IOException {
		Matcher m = TXN_PATH.matcher(ex.getRequestURI().getPath());
		if (!m.matches() || m.group(2).charAt(0) != m.group(1).charAt(0)) {
			send(ex, 404, "text/plain; charset=UTF-8", "no such path".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String txncd = m.group(2);
		Request r;
		try {
			r = new Request(txncd, ex.getRequestBody().readAllBytes());
		} catch (Exception e) {
			r = null;
		}
		Reply reply;
		Txn txn = txns.get(txncd);
		if (r == null) {
			reply = Reply.refuse("请求报文格式错误");
		} else if (txn == null) {
			reply = Reply.refuse("未知的交易码：" + txncd);
		} else {
			try {
				synchronized (this) {
					reply = txn.answer(r);
				}
			} catch (RuntimeException e) {
				System.out.println("[stub] " + txncd + " MBLNO=" + r.mblno() + " -> failed: " + e);
				e.printStackTrace(System.out);
				send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		System.out.println("[stub] " + txncd + " MBLNO=" + (r == null ? "" : r.mblno()) + " -> " + reply.outcome());
		send(ex, 200, "text/xml; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET /img/<name>.png: a placeholder of one colour, taken from the name. */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	/** GET /page/<kind>/<key>: a page naming the record of that kind that has the key as a value. */
	private void page(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/page/".length()).split("/", 2);
		Map<String, String> rec = null;
		if (parts.length == 2) {
			for (Map<String, String> each : data().all(parts[0])) {
				if (each.containsValue(parts[1])) {
					rec = each;
					break;
				}
			}
		}
		if (rec == null) {
			send(ex, 404, "text/html; charset=UTF-8", html("未找到", ex.getRequestURI().getPath()));
			return;
		}
		String what = parts[0] + " " + parts[1];
		String title = pick(rec, what, "NAME", "MERCNM", "SUBJECT", "GDSNAME", "DSC");
		String text = pick(rec, "", "TEXT", "DSC", "ADDR");
		send(ex, 200, "text/html; charset=UTF-8", html(title, text.isEmpty() || text.equals(title) ? what : what + "：" + text));
	}

	private static String pick(Map<String, String> rec, String dflt, String... fields) {
		for (String f : fields) {
			String v = rec.get(f);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return dflt;
	}

	private static byte[] html(String title, String line) {
		String t = esc(title);
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + t + "</title></head>\n<body><h1>" + t
				+ "</h1>" + (line.equals(title) ? "" : "<p>" + esc(line) + "</p>") + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server: " + s.url());
	}
}
