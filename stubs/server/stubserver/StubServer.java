// Stand-in for the app's content server: a small HTTP server on 127.0.0.1 whose data (contents, comments, users, bindings, push messages) lives in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

	public static final int OK = 1000, BAD_PARAM = 1001, NOT_FOUND = 1002;
	public static final String RESOURCE_VERSION = "1";

	/** A request as received: query and form parameters decoded once, header names lower-cased. */
	public static class Request {
		public final String method, path;
		public final Map<String, String> params, headers;

		Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	private static class Content {
		final String id, title, text, redLabel, blueLabel;
		int red, blue;
		final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();

		Content(String id, String title, String text, String redLabel, String blueLabel, int red, int blue) {
			this.id = id;
			this.title = title;
			this.text = text;
			this.redLabel = redLabel;
			this.blueLabel = blueLabel;
			this.red = red;
			this.blue = blue;
		}
	}

	private static class User {
		final String id, openId;
		final int type;
		String figureurl = "", nickName = "";
		final Map<String, Map<String, String>> bindings = new LinkedHashMap<String, Map<String, String>>();

		User(String id, int type, String openId) {
			this.id = id;
			this.type = type;
			this.openId = openId;
		}
	}

	private final HttpServer server;
	private final int port;
	private String base;
	private String version = "1.1";
	private int nextComment = 1, nextUser = 10001, nextVisitor = 900001;
	private final Map<String, Content> contents = new LinkedHashMap<String, Content>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Request> requests = new ArrayList<Request>();
	private final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	private final List<String[]> pushes = new ArrayList<String[]>();
	private final Map<String, Integer> pushesHad = new HashMap<String, Integer>();
	private final byte[] png, apk = new byte[64 * 1024];

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", this);
		BufferedImage img = new BufferedImage(96, 144, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 144; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, (200 - y) << 16 | (x + 60) << 8 | 160);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		content(new Content("101", "Should the city library stay open all night?",
				"The council plans to keep the central library open around the clock from next month.",
				"Yes, open it", "No, too costly", 12, 7));
		content(new Content("102", "A four-day school week",
				"Three schools will try a four-day week with longer school days for one year.",
				"For", "Against", 8, 9));
		content(new Content("103", "No cars in the old town",
				"From spring only buses, bikes and deliveries may enter the old town.",
				"Good", "Bad", 15, 4));
		addComment("101", "Great for students before exams.", 1, "", "Reader");
		addComment("101", "Nobody reads at 3 am.", 0, "", "Mia");
		queuePush(5, "Library all night?", "Have your say on the library plan", "/content/101");
		queuePush(0, "Welcome", "Thanks for reading with us", "");
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port). */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub content server at " + s.baseUrl());
		Thread.currentThread().join();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return port;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Each comment: id, contentId, content, type (1 red, 0 blue), userid, nickName. */
	public synchronized List<Map<String, String>> comments() {
		return new ArrayList<Map<String, String>>(comments);
	}

	/** Each feedback: userid, content. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** Each share: contentId, platform, userid. */
	public synchronized List<Map<String, String>> shares() {
		return new ArrayList<Map<String, String>>(shares);
	}

	/** The user's bindings: userid, oauthFrom, openId, token, tokenTime, nickName. */
	public synchronized List<Map<String, String>> bindings(String userid) {
		User u = users.get(userid);
		return u == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(u.bindings.values());
	}

	/** Finds or creates the user of this sign-in and returns its userid. */
	public synchronized String addUser(int userType, String openId, String nickName) {
		User u = user(userType, openId);
		u.nickName = nickName;
		return u.id;
	}

	/** Queues a message for every custId; a url starting with "/" is made absolute on delivery. */
	public synchronized void queuePush(int type, String title, String content, String url) {
		pushes.add(new String[] {String.valueOf(type), clean(title), clean(content), clean(url)});
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
			}
			Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, headers);
			requests.add(req);
			String host = req.header("host");
			base = "http://" + (blank(host) ? "127.0.0.1:" + port : host);
			route(ex, req);
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, Request req) throws IOException {
		String p = req.path;
		Map<String, String> in = req.params;
		String userid = blank(req.header("userid")) ? req.header("visitorId") : req.header("userid");
		switch (p) {
		case "/ajax/user/getIndexInfo.ajax": {
			String home = home(), md5 = md5(home);
			String visitor = !blank(req.header("visitorId")) ? req.header("visitorId")
					: !blank(req.header("userid")) ? req.header("userid") : String.valueOf(nextVisitor++);
			Map<String, Object> data = obj("schemeId", "1", "loginImage", base + "/image/login.png",
					"channels", Arrays.asList(obj("url", base + "/", "channelname", "Today", "id", "1")),
					"userid", visitor, "md5", md5,
					"resource", obj("resourceVersion", RESOURCE_VERSION, "files", Arrays.asList("template/style.css", "html/index.html")),
					"resourceVersion", RESOURCE_VERSION, "pushSwitch", 1, "pushModel", 1, "pushInterval", 1,
					"pushTimeBegin", 0, "pushTimeEnd", 23);
			putUpdate(data, req);
			List<Object> top = new ArrayList<Object>();
			if (!md5.equals(req.header("md5"))) {
				top.addAll(Arrays.asList("homepageData", home));
			}
			if (!RESOURCE_VERSION.equals(req.header("resourceVersion"))) {
				top.addAll(Arrays.asList("resourceData", new String(zip(home), StandardCharsets.ISO_8859_1)));
			}
			reply(ex, OK, "ok", data, top.toArray());
			break;
		}
		case "/ajax/user/reloadIndex.ajax": {
			String home = home(), md5 = md5(home);
			reply(ex, OK, "ok", obj("md5", md5), md5.equals(req.header("md5")) ? new Object[0] : new Object[] {"homepageData", home});
			break;
		}
		case "/ajax/user/update.ajax": {
			Map<String, Object> data = obj();
			putUpdate(data, req);
			reply(ex, OK, "ok", data);
			break;
		}
		case "/ajax/user/oauthLogin.ajax": {
			if (blank(in.get("openId"))) {
				reply(ex, BAD_PARAM, "openId is required", obj());
				break;
			}
			User u = user((int) num(req.header("userType"), 0), in.get("openId"));
			if (!blank(in.get("nickName"))) {
				u.nickName = decode(in.get("nickName"));
			}
			if (!blank(in.get("figureurl"))) {
				u.figureurl = in.get("figureurl");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> b : u.bindings.values()) {
				list.add(obj("oauthFrom", num(b.get("oauthFrom"), 0), "openId", b.get("openId"), "token", b.get("token"),
						"tokenTime", num(b.get("tokenTime"), 0)));
			}
			reply(ex, OK, "ok", obj("userid", u.id, "figureurl", u.figureurl, "nickName", u.nickName, "oauthBindingList", list));
			break;
		}
		case "/ajax/user/oauthShareBindingAction.ajax": {
			User u = users.get(in.get("userid"));
			if (u == null) {
				reply(ex, NOT_FOUND, "unknown user", obj());
			} else if (num(in.get("oauthFrom"), -1) < 0 || blank(in.get("openId"))) {
				reply(ex, BAD_PARAM, "oauthFrom and openId are required", obj());
			} else {
				Map<String, String> b = new LinkedHashMap<String, String>();
				for (String k : new String[] {"userid", "oauthFrom", "openId", "token", "tokenTime", "nickName"}) {
					b.put(k, in.containsKey(k) ? in.get(k) : "");
				}
				u.bindings.put(b.get("oauthFrom"), b);
				reply(ex, OK, "ok", obj());
			}
			break;
		}
		case "/ajax/user/oauthShareUnbundlingAction.ajax": {
			User u = users.get(in.get("userid"));
			if (u == null || u.bindings.remove(in.get("oauthFrom")) == null) {
				reply(ex, NOT_FOUND, u == null ? "unknown user" : "no such binding", obj());
			} else {
				reply(ex, OK, "ok", obj());
			}
			break;
		}
		case "/ajax/user/comment_add.ajax": {
			String type = in.get("type");
			if (!contents.containsKey(in.get("contentId"))) {
				reply(ex, NOT_FOUND, "unknown content", obj());
			} else if (blank(in.get("content")) || !("0".equals(type) || "1".equals(type))) {
				reply(ex, BAD_PARAM, "content and type (1 red, 0 blue) are required", obj());
			} else {
				User u = users.get(userid);
				String id = addComment(in.get("contentId"), in.get("content"), Integer.parseInt(type), userid, u == null ? "" : u.nickName);
				reply(ex, OK, "ok", obj("commentId", id));
			}
			break;
		}
		case "/ajax/user/feedback.ajax":
			if (blank(in.get("content"))) {
				reply(ex, BAD_PARAM, "content is required", obj());
			} else {
				feedback.add(record("userid", userid, "content", in.get("content")));
				reply(ex, OK, "ok", obj());
			}
			break;
		case "/share.do":
			shares.add(record("contentId", in.get("contentId"), "platform", in.get("platform"), "userid", userid));
			reply(ex, OK, "ok", obj());
			break;
		case "/ajax/push/getPushInfo.ajax": {
			String cust = in.get("custId");
			if (blank(cust)) {
				reply(ex, BAD_PARAM, "custId is required", obj());
				break;
			}
			Integer had = pushesHad.get(cust);
			StringBuilder sb = new StringBuilder();
			for (String[] m : pushes.subList(had == null ? 0 : had, pushes.size())) {
				sb.append(sb.length() > 0 ? "@" : "").append(m[0]).append(';').append(m[1]).append(';').append(m[2]).append(';')
						.append(m[3].startsWith("/") ? base : "").append(m[3]);
			}
			pushesHad.put(cust, pushes.size());
			reply(ex, OK, "ok", obj("pushAllInfo", sb.toString()));
			break;
		}
		case "/template/about/publish.vhtml": {
			boolean night = "1".equals(in.get("v"));
			html(ex, 200, head("Contribute", "body{background:" + (night ? "#1b1b1b;color:#999" : "#fff;color:#333")
					+ "}a{color:" + (night ? "#6a8caf" : "#1a5fb4") + "}", "")
					+ "<h1>Contribute</h1><p>Have a story or a question worth a vote? Send it with a short text and a picture to "
					+ "<a href=\"mailto:contribute@example.com\">contribute@example.com</a>.</p></body></html>");
			break;
		}
		case "/":
			html(ex, 200, home());
			break;
		default:
			Content c = contents.get(p.substring(p.lastIndexOf('/') + 1));
			if (p.startsWith("/content/") && c != null) {
				html(ex, 200, contentPage(c));
			} else if (p.startsWith("/comments/") && c != null) {
				html(ex, 200, head("Comments", "", commentScript(c)) + "<h1>" + esc(c.title) + "</h1>" + commentList(c) + "</body></html>");
			} else if (p.startsWith("/image/") && p.endsWith(".png")) {
				send(ex, 200, "image/png", png);
			} else if (p.startsWith("/apk/") && p.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				html(ex, 404, "<html><body>Not found</body></html>");
			}
		}
	}

	private void putUpdate(Map<String, Object> data, Request req) {
		if (!version.equals(req.header("versionNo"))) {
			data.put("update", obj("versionNo", version, "url", base + "/apk/baba-android.apk",
					"updateInformation", "<p>Version " + version + "</p><p>Faster pages and a better night mode.</p>", "isForce", 0));
		}
	}

	private void content(Content c) {
		contents.put(c.id, c);
	}

	private String addComment(String contentId, String text, int type, String userid, String nickName) {
		Content c = contents.get(contentId);
		String id = String.valueOf(nextComment++);
		Map<String, String> m = record("id", id, "contentId", contentId, "content", text, "type", String.valueOf(type),
				"userid", userid, "nickName", nickName);
		c.comments.add(m);
		comments.add(m);
		if (type == 1) {
			c.red++;
		} else {
			c.blue++;
		}
		return id;
	}

	private User user(int type, String openId) {
		for (User u : users.values()) {
			if (u.type == type && u.openId.equals(openId)) {
				return u;
			}
		}
		User u = new User(String.valueOf(nextUser++), type, openId);
		users.put(u.id, u);
		return u;
	}

	private String home() {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Today</title>"
				+ "<link rel=\"stylesheet\" href=\"../template/style.css\"><script>"
				+ "function changeModel(x){document.body.className=x==1?'night':'';}"
				+ "function _block_loadMore_getState(json){}</script></head><body><ul class=\"list\">");
		for (Content c : contents.values()) {
			sb.append("<li><a href=\"javascript:void(0)\" onclick=\"")
					.append(call(1, "openNewPage", obj("url", base + "/content/" + c.id, "title", c.title, "type", 0, "contentId", c.id)))
					.append("\">").append(esc(c.title)).append("</a><p>").append(esc(c.text)).append("</p><span class=\"red\">")
					.append(esc(c.redLabel)).append(' ').append(c.red).append("</span> <span class=\"blue\">").append(esc(c.blueLabel))
					.append(' ').append(c.blue).append("</span> <span>").append(c.comments.size()).append(" comments</span></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private String contentPage(Content c) throws IOException {
		String url = base + "/content/" + c.id;
		return head(c.title, "", commentScript(c)) + "<h1>" + esc(c.title) + "</h1><p>" + esc(c.text) + "</p><p>"
				+ esc(c.redLabel) + " " + c.red + " / " + esc(c.blueLabel) + " " + c.blue + "</p><button onclick=\""
				+ call(4, "showShare", obj("title", c.title, "content", c.text, "url", url, "image", base + "/image/content" + c.id + ".png"))
				+ "\">Share</button> <button onclick=\""
				+ call(8, "writeComment", obj("positive", c.redLabel, "negative", c.blueLabel, "contentId", c.id,
						"wapUrl", URLEncoder.encode(url, "UTF-8"), "title", c.title))
				+ "\">Comment</button> <a href=\"javascript:void(0)\" onclick=\""
				+ call(1, "openNewPage", obj("url", base + "/comments/" + c.id, "title", "Comments", "type", 2))
				+ "\">All comments</a>" + commentList(c) + "</body></html>";
	}

	private static String head(String title, String css, String script) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><style>" + css
				+ "</style><script>" + script + "</script></head><body>";
	}

	private static String commentScript(Content c) {
		return "var labels=" + json(Arrays.asList(c.blueLabel, c.redLabel)) + ";function addComment(s){"
				+ "var c=typeof s=='string'?JSON.parse(s):s,li=document.createElement('li'),b=document.createElement('b'),"
				+ "ul=document.getElementById('comments');b.textContent=(c.nickName||'Visitor')+' ['+labels[c.optionType=='1'?1:0]+'] ';"
				+ "li.appendChild(b);li.appendChild(document.createTextNode(c.content));ul.insertBefore(li,ul.firstChild);}";
	}

	private static String commentList(Content c) {
		StringBuilder sb = new StringBuilder("<ul id=\"comments\">");
		for (int i = c.comments.size() - 1; i >= 0; i--) {
			Map<String, String> m = c.comments.get(i);
			sb.append("<li><b>").append(esc(blank(m.get("nickName")) ? "Visitor" : m.get("nickName"))).append(" [")
					.append(esc("1".equals(m.get("type")) ? c.redLabel : c.blueLabel)).append("] </b>").append(esc(m.get("content"))).append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	/** An onclick value calling the app's bridge, escaped for a double-quoted HTML attribute. */
	private static String call(int type, String name, Map<String, Object> param) {
		return esc("Android.LLReadJSFunction('" + type + "','" + name + "','" + json(param).replace("\\", "\\\\").replace("'", "\\'") + "')");
	}

	private byte[] zip(String home) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		String[][] entries = {{"template/", null}, {"template/style.css", "body{font-family:sans-serif;margin:8px;color:#333}"
				+ ".night{background:#1b1b1b;color:#999}.list li{margin-bottom:12px}.red{color:#c33}.blue{color:#36c}"},
				{"html/", null}, {"html/index.html", home}};
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			if (e[1] != null) {
				zip.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private void reply(HttpExchange ex, int status, String message, Map<String, Object> data, Object... top) throws IOException {
		Map<String, Object> m = obj("status", status, "message", message, "data", data);
		m.putAll(obj(top));
		send(ex, 200, "application/json; charset=utf-8", json(m).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int code, String html) throws IOException {
		send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> record(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, lists, numbers, booleans and strings; every char outside printable ASCII, and '<', as \\uXXXX. */
	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (Object o : (List<?>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e || c == '<') {
					sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[;@]", " ");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (blank(s)) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			into.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
