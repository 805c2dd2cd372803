/**
 * Stand-in for the app's own backend (http://api.newsapp.example:6100), its upload server (port 12000:
 * files.example, files.upload.example, files.upload-site.example) and the weather (api.worldweatheronline.com),
 * geocoding (maps.googleapis.com) and barcode (www.liantu.com) web services on port 80, written from the app's
 * calls alone. It also serves the image files under stubs/server/files/ on ports 80 and 12000.
 * Every answer is computed from an in-memory state loaded from stubs/server/data.json (or the file that the
 * system property stubserver.data names). Host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers HTTP requests from an in-memory JSON state that the handlers read and change in place.
 * Each request on the three ports goes through the handler stored under a system property to
 * serve(), which takes the class lock and picks api() for port 6100 and web() for the others.
 * api() first matches "METHOD firstSegment" against special routes, then falls back to the LISTS,
 * DETAILS, COUNTED and COMMENTS tables. The state helpers (items, find, add, sessionUser) work on
 * the objects stored in state, and a Fail thrown anywhere becomes the answer's status code and
 * quoted message.
 */
public class StubServer {

	private static final String JSON = "application/json; charset=utf-8";
	/**
	 * Replaced as a whole by reset(); handlers change its objects in place while holding the class
	 * lock.
	 */
	private static JSONObject state;
	/**
	 * Uploaded bodies keyed by URL path such as "/uploads/4.png"; web() looks here before the
	 * files on disk, and reset() empties it.
	 */
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Set by the first start() of this loaded class, so later calls on the same class copy keep
	 * the state instead of reloading it.
	 */
	private static boolean started;
	/**
	 * System properties are shared by every class loader in the JVM, so this key carries the
	 * latest handler from one sandbox's copy of the class to listeners bound by another.
	 */
	private static final String ROUTE = "stubserver.route";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * GET lists: path, collection, filters, flags. A filter is a query key matched against the item's field of
	 * the same name (only when the query has it); "@f" matches field f against the session user (401 without
	 * one). Flags: desc (newest first), kids (adds the replies as children), audit (hides posts awaiting
	 * moderation, audit 0).
	 */
	private static final String[][] LISTS = {
		{"inews_types", "inews_types", "", ""},
		{"inewss", "inewss", "t_id", "desc"},
		{"isubjects", "isubjects", "", "desc"},
		{"isubject_items", "isubject_items", "t_id", "desc"},
		{"iimage_sets", "iimage_sets", "", "desc"},
		{"iimages", "iimages", "d_id", ""},
		{"ivideo_types", "ivideo_types", "", ""},
		{"ivideos", "ivideos", "t_id", "desc"},
		{"ivotes", "ivotes", "", "desc"},
		{"ivote_items", "ivote_items", "d_id", ""},
		{"inews_comments", "inews_comments", "d_id p_id", ""},
		{"isubject_item_comments", "isubject_item_comments", "d_id p_id", ""},
		{"ivideo_comments", "ivideo_comments", "d_id p_id", ""},
		{"iimage_comments", "iimage_comments", "d_id p_id", ""},
		{"vod_types", "vod_types", "", ""},
		{"vods", "vods", "t_id", "desc"},
		{"vod_comments", "vod_comments", "d_id p_id", ""},
		{"live_types", "live_types", "", ""},
		{"live_comments", "live_comments", "d_id p_id", ""},
		{"gov_types", "gov_types", "", ""},
		{"govs", "govs", "t_id", "desc audit"},
		{"gov_depart_comments", "gov_depart_comments", "d_id p_id", ""},
		{"gov_comments", "gov_comments", "d_id p_id", "kids"},
		{"gov_child_comments", "gov_comments", "d_id p_id", ""},
		{"gov_inverse_comments", "gov_comments", "d_id p_id", "desc"},
		{"gov_host_comments", "gov_comments", "d_id u_id", ""},
		{"gov_mines", "govs", "@u_id", "desc"},
		{"gov_comment_mines", "gov_comments", "@u_id", "desc"},
		{"gov_msgs", "gov_msgs", "@du_id", "desc"},
		{"gov_sended_msgs", "gov_msgs", "@su_id", "desc"},
		{"showme_types", "showme_types", "", ""},
		{"showmes", "showmes", "t_id", "desc audit"},
		{"showme_comments", "showme_comments", "d_id p_id", "kids"},
		{"showme_child_comments", "showme_comments", "d_id p_id", ""},
		{"showme_mines", "showmes", "@u_id", "desc"},
		{"showme_comment_mines", "showme_comments", "@u_id", "desc"},
		{"uhelp_types", "uhelp_types", "", ""},
		{"uhelps", "uhelps", "t_id", ""},
		{"apps", "apps", "platform1", ""},
		{"ad_images", "ad_images", "t_id", ""},
		{"splash_screens", "splash_screens", "name", "desc"},
	};
	/** GET /{collection}/{id} */
	private static final List<String> DETAILS = Arrays.asList("ads", "apps", "uhelps", "inewss", "isubject_items",
			"ivideos", "ivotes", "vods", "lives", "govs");
	/** PUT /{collection}/{id}/view_count|reply_count */
	private static final List<String> COUNTED = Arrays.asList("inewss", "lives", "govs", "showmes");
	/** POST /{collection} {d_id, p_id, content} */
	private static final List<String> COMMENTS = Arrays.asList("inews_comments", "isubject_item_comments",
			"ivideo_comments", "iimage_comments", "vod_comments", "live_comments", "gov_comments", "showme_comments");
	/**
	 * Fields copied into answers about a user; password and openid are not among them, so
	 * publicUser never sends them.
	 */
	private static final String[] USER_KEYS = {"id", "nickname", "name", "phone", "email", "address", "logo_url",
			"r_time", "u_type", "platform1"};

	/**
	 * Runs the server on its own, outside the tests.
	 */
	public static void main(String[] args) {
		start();
		System.out.println("stub server: backend :6100, uploads :12000, web services :80");
	}

	/**
	 * Starts the three listeners once in this JVM, loading the state. Each Robolectric sandbox loads this class
	 * anew; the listeners, made by the first, hand every request to the class whose start() ran last.
	 */
	public static synchronized void start() {
		if (!started) {
			reset();
			started = true;
		}
		// Read before the put below, which always makes the key present; only the first start() in
		// the JVM binds the ports, since a second bind to a port in use would fail in listen().
		boolean listening = System.getProperties().containsKey(ROUTE);
		// The cast gives the lambda its HttpHandler type for storing in Properties; the captured
		// serve belongs to this class copy, so routing follows whichever start() ran last.
		System.getProperties().put(ROUTE, (HttpHandler) ex -> serve(ex, ex.getLocalAddress().getPort() == 6100));
		if (!listening) {
			listen(6100);
			listen(12000);
			listen(80);
		}
	}

	/** Reloads the state from the data file; drops sessions and uploads. */
	public static synchronized void reset() {
		String path = System.getProperty("stubserver.data", "stubs/server/data.json");
		try {
			state = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			// Any sessions or uploads in the data file are replaced by empty ones.
			state.put("sessions", new JSONObject());
			state.put("uploads", new JSONArray());
		} catch (Exception e) {
			// A missing or malformed data file stops start() instead of leaving state null.
			throw new RuntimeException("stub server: cannot load " + path, e);
		}
		files.clear();
	}

	/** The live in-memory state (collections by name, plus sessions and uploads). */
	public static JSONObject state() {
		return state;
	}

	private static void listen(final int port) {
		try {
			// Bound to the loopback address only; a backlog of 0 leaves the queue length to the
			// system default.
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			// The handler is looked up on every request, not once, so a later start() redirects
			// listeners already running.
			server.createContext("/", ex -> ((HttpHandler) System.getProperties().get(ROUTE)).handle(ex));
			// Worker threads are daemons named after their port.
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver-" + port);
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (IOException e) {
			throw new RuntimeException("stub server: cannot listen on port " + port, e);
		}
	}

	/** An answer other than 200, with a short message. */
	private static class Fail extends RuntimeException {
		/**
		 * Used as the HTTP status, for example 401 when no user is signed in.
		 */
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * The body is read before the lock, and the whole handling runs under the class lock, so state
	 * changes from the three ports never interleave.
	 */
	private static void serve(HttpExchange ex, boolean backend) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			synchronized (StubServer.class) {
				if (backend) {
					api(ex, new String(body, StandardCharsets.UTF_8));
				} else {
					web(ex, body);
				}
			}
		} catch (Fail f) {
			// For example Fail(400, msg) answers status 400 with msg as a JSON string, its
			// non-ASCII characters escaped by send().
			send(ex, f.code, JSONObject.quote(f.getMessage()), JSON);
		} catch (Throwable t) {
			// Any other exception or error becomes a 500 with a fixed message, after its stack
			// trace is printed.
			t.printStackTrace();
			send(ex, 500, JSONObject.quote("服务器错误"), JSON);
		} finally {
			// Runs on every path, including after a failed send.
			ex.close();
		}
	}

	// ---- the backend (port 6100) ----

	private static void api(HttpExchange ex, String body) throws Exception {
		String method = ex.getRequestMethod();
		// The leading slash is dropped: "/govs/5/view_count" gives ["govs", "5", "view_count"],
		// and "/" gives [""].
		String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery(), "&");
		// A body that is not a JSON object gives an empty object, so every optString below reads
		// "".
		JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
		// null when the PHPSESSID cookie is missing or names no session.
		JSONObject me = sessionUser(cookie(ex, "PHPSESSID"));
		// The second segment percent-decoded with "+" left as is; "" when there is none.
		String p1 = p.length > 1 ? decode(p[1], false) : "";
		// A case that breaks instead of returning continues to the generic handling after the
		// switch.
		switch (method + " " + p[0]) {
		case "POST login": {
			JSONObject u = find("users", "phone", in.optString("phone"));
			// The empty check is needed because third-party users are stored with phone "", so
			// find would match one of them when no phone is sent.
			if (u == null || in.optString("phone").isEmpty()) {
				throw new Fail(400, "用户不存在");
			}
			if (!u.optString("password").equals(in.optString("password"))) {
				throw new Fail(400, "密码错误");
			}
			login(ex, u);
			return;
		}
		case "POST third_party_login": {
			String openid = in.optString("openid"), platform = in.optString("platform1");
			// "0" is the platform1 value newUser stores for phone sign-ups, so it is refused here.
			if (openid.isEmpty() || platform.isEmpty() || platform.equals("0")) {
				throw new Fail(400, "第三方登录失败");
			}
			JSONObject u = null;
			// Keeps the last matching user, not the first.
			for (JSONObject x : items("users")) {
				if (x.optString("openid").equals(openid) && x.optString("platform1").equals(platform)) {
					u = x;
				}
			}
			if (u == null) {
				// A first sign-in creates a user with empty phone and password, whose nickname is
				// a fixed prefix followed by its new id.
				u = newUser("", "", "");
				u.put("nickname", "网友" + u.get("id"));
				u.put("platform1", platform);
				u.put("openid", openid);
			}
			login(ex, u);
			return;
		}
		case "POST register": {
			String phone = in.optString("phone"), password = in.optString("password"), nick = in.optString("nickname");
			// Checks run in this order and the first failing one answers 400: all fields given,
			// password of at least six characters, phone unused, nickname unused.
			if (phone.isEmpty() || password.isEmpty() || nick.isEmpty()) {
				throw new Fail(400, "请填写完整信息");
			}
			if (password.length() < 6) {
				throw new Fail(400, "密码至少6位");
			}
			if (find("users", "phone", phone) != null) {
				throw new Fail(400, "该手机号已注册");
			}
			if (find("users", "nickname", nick) != null) {
				throw new Fail(400, "该昵称已被使用");
			}
			login(ex, newUser(phone, password, nick));
			return;
		}
		case "GET existence": {
			// Answers a plain count such as "1" rather than JSON; a missing value never equals any
			// stored field, which optString gives as a string, so it counts 0.
			String field = q.get("field");
			if (!"phone".equals(field) && !"nickname".equals(field)) {
				throw new Fail(400, "参数错误");
			}
			int n = 0;
			for (JSONObject u : items("users")) {
				if (u.optString(field).equals(q.get("value"))) {
					n++;
				}
			}
			send(ex, 200, String.valueOf(n), "text/plain; charset=utf-8");
			return;
		}
		case "GET info":
			sendJson(ex, publicUser(need(me), USER_KEYS));
			return;
		case "PUT nickname": {
			need(me);
			String nick = in.optString("nickname").trim();
			if (nick.isEmpty()) {
				throw new Fail(400, "昵称不能为空");
			}
			JSONObject other = find("users", "nickname", nick);
			// find and sessionUser both return the stored object itself, so the identity test lets
			// a user keep their own nickname.
			if (other != null && other != me) {
				throw new Fail(400, "该昵称已被使用");
			}
			me.put("nickname", nick);
			sendJson(ex, publicUser(me, USER_KEYS));
			return;
		}
		case "PUT password":
			need(me);
			// The old password must equal the stored one; the answer is an empty object.
			if (!me.optString("password").equals(in.optString("old_password"))) {
				throw new Fail(400, "原密码错误");
			}
			if (in.optString("new_password").length() < 6) {
				throw new Fail(400, "密码至少6位");
			}
			me.put("password", in.optString("new_password"));
			sendJson(ex, new JSONObject());
			return;
		case "PUT users":
			need(me);
			// Only the signed-in user's own id may appear in the path; str lets a numeric id 5
			// match the segment "5".
			if (!str(me.get("id")).equals(p1)) {
				throw new Fail(403, "无权修改");
			}
			// Only these four fields can change; any other key in the body is ignored.
			for (String k : new String[] {"logo_url", "name", "email", "address"}) {
				if (in.has(k)) {
					me.put(k, in.optString(k));
				}
			}
			sendJson(ex, publicUser(me, USER_KEYS));
			return;
		case "GET multi": {
			JSONArray out = new JSONArray();
			// Ids come comma-separated in the path, duplicates dropped in order: "3,5,3,9" answers
			// users 3 and 5 when no user 9 exists.
			for (String id : new LinkedHashSet<String>(Arrays.asList(p1.split(",")))) {
				JSONObject u = find("users", "id", id.trim());
				if (u != null) {
					out.put(publicUser(u, new String[] {"id", "nickname", "logo_url"}));
				}
			}
			sendJson(ex, out);
			return;
		}
		case "GET oinfo": {
			// Unlike p1, URLDecoder turns "+" into a space; an unknown nickname answers an empty
			// object.
			JSONObject u = find("users", "nickname", URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
			sendJson(ex, u == null ? new JSONObject() : publicUser(u, new String[] {"id"}));
			return;
		}
		case "POST feedbacks": {
			need(me);
			if (in.optString("content").trim().isEmpty()) {
				throw new Fail(400, "内容不能为空");
			}
			sendJson(ex, add("feedbacks", new JSONObject().put("u_id", me.get("id")).put("content", in.optString("content"))
					.put("phone", in.optString("phone"))));
			return;
		}
		case "POST ivote_comments": {
			need(me);
			// Checks in order: the vote exists, has status 1 and has not ended, has started, the
			// option belongs to it, and this user has not voted in it yet.
			String d = in.optString("d_id").trim(), c = in.optString("c_id").trim();
			JSONObject vote = find("ivotes", "id", d);
			if (vote == null) {
				throw new Fail(404, "投票不存在");
			}
			String now = now();
			// now() and the stored times are compared as strings, which follows time order only
			// while both use the same fixed-width format.
			if (!str(vote.opt("status")).equals("1") || now.compareTo(vote.optString("e_time")) > 0) {
				throw new Fail(400, "投票已结束");
			}
			if (now.compareTo(vote.optString("s_time")) < 0) {
				throw new Fail(400, "投票尚未开始");
			}
			JSONObject option = find("ivote_items", "id", c);
			if (option == null || !str(option.opt("d_id")).equals(d)) {
				throw new Fail(400, "选项不存在");
			}
			for (JSONObject v : items("ivote_comments")) {
				if (str(v.opt("d_id")).equals(d) && str(v.opt("u_id")).equals(str(me.get("id")))) {
					throw new Fail(400, "您已经投过票了");
				}
			}
			add("ivote_comments", new JSONObject().put("d_id", d).put("c_id", c).put("u_id", me.get("id")));
			send(ex, 200, "投票成功", "text/plain; charset=utf-8");
			return;
		}
		case "GET ivote_comments": {
			// Only /ivote_comments/counts is handled here; other paths fall through and, not being
			// in LISTS, answer 404.
			if (!p1.equals("counts")) {
				break;
			}
			int n = 0;
			for (JSONObject v : items("ivote_comments")) {
				if (str(v.opt("d_id")).equals(q.get("d_id")) && str(v.opt("c_id")).equals(q.get("c_id"))) {
					n++;
				}
			}
			send(ex, 200, String.valueOf(n), "text/plain; charset=utf-8");
			return;
		}
		case "GET lives": {
			// /lives/{id} is left to the DETAILS lookup below.
			if (p.length > 1) {
				break;
			}
			// the programme guide: one key per asked channel, programmes of the asked day (lives[].day is relative
			// to today; l_time comes as yyyy-MM-dd or y-M-d)
			LocalDate day = null;
			try {
				// Parts are parsed as integers, so one- and two-digit months and days both work; a
				// missing l_time throws here and leaves day null, which no item matches.
				String[] d = q.get("l_time").split("-");
				day = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
			} catch (Exception e) {
				// no such day: every channel gets an empty list
			}
			JSONObject out = new JSONObject();
			// A missing list gives one empty name, which is skipped, so the answer is {}.
			for (String t : q.getOrDefault("t_id_list", "").split(",")) {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject x : items("lives")) {
					// An item with day -1 belongs to yesterday and day 0 to today.
					if (str(x.opt("t_id")).equals(t.trim()) && LocalDate.now().plusDays(x.optInt("day")).equals(day)) {
						l.add(x);
					}
				}
				l.sort((a, b) -> a.optString("s_time").compareTo(b.optString("s_time")));
				if (!t.trim().isEmpty()) {
					out.put(t.trim(), new JSONArray(l));
				}
			}
			sendJson(ex, out);
			return;
		}
		case "GET hot_lives": {
			// "month" gives 30, "week" 7, anything else 1; the test keeps day 0 down to -(days-1),
			// so "week" takes the last seven days and the default only today.
			int days = "month".equals(q.get("type")) ? 30 : "week".equals(q.get("type")) ? 7 : 1;
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject x : items("lives")) {
				if (x.optInt("day") <= 0 && x.optInt("day") > -days) {
					l.add(x);
				}
			}
			// Most viewed first, at most ten.
			l.sort((a, b) -> b.optInt("view_count") - a.optInt("view_count"));
			sendJson(ex, new JSONArray(l.subList(0, Math.min(10, l.size()))));
			return;
		}
		case "POST govs":
		case "POST showmes": {
			need(me);
			if (in.optString("name").trim().isEmpty() || in.optString("content").trim().isEmpty()) {
				throw new Fail(400, "标题和内容不能为空");
			}
			JSONObject post = new JSONObject().put("t_id", in.optString("t_id")).put("name", in.optString("name"))
					.put("content", in.optString("content")).put("u_id", me.get("id")).put("view_count", 0)
					.put("reply_count", 0).put("audit", 0);
			if (p[0].equals("govs")) {
				post.put("status", 0);
			}
			// The path segment is the collection name, so govs and showmes each land in their own
			// list.
			sendJson(ex, add(p[0], post));
			return;
		}
		case "POST gov_msgs": {
			need(me);
			// The recipient must exist; msg_type defaults to "1".
			JSONObject to = find("users", "id", in.optString("du_id").trim());
			if (to == null) {
				throw new Fail(400, "收信人不存在");
			}
			if (in.optString("name").trim().isEmpty() || in.optString("content").trim().isEmpty()) {
				throw new Fail(400, "标题和内容不能为空");
			}
			sendJson(ex, add("gov_msgs", new JSONObject().put("su_id", me.get("id")).put("du_id", to.get("id"))
					.put("msg_type", in.optString("msg_type", "1")).put("name", in.optString("name"))
					.put("content", in.optString("content"))));
			return;
		}
		case "GET apps": {
			if (!p1.equals("new")) {
				break;
			}
			// update check: {"<app name>": "<installed version>"} → the apps with a higher version
			JSONObject olds = new JSONObject(q.getOrDefault("olds", "{}"));
			JSONArray out = new JSONArray();
			for (JSONObject a : items("apps")) {
				if (olds.has(a.optString("name")) && a.optString("platform1").equals(q.get("platform1"))
						&& version(a.optString("version1")) > version(olds.optString(a.optString("name")))) {
					out.put(new JSONObject().put("id", a.get("id")).put("name", a.get("name")).put("version1", a.get("version1")));
				}
			}
			sendJson(ex, out);
			return;
		}
		}
		// generic lists, details, counters and comments
		if (method.equals("GET") && p.length == 1) {
			// Only a GET of a single segment named in the first column of LISTS.
			for (String[] row : LISTS) {
				if (row[0].equals(p[0])) {
					sendJson(ex, list(row, q, me));
					return;
				}
			}
		}
		if (method.equals("GET") && p.length == 2 && DETAILS.contains(p[0])) {
			// An unknown id falls through to the 404 at the end.
			JSONObject x = find(p[0], "id", p1);
			if (x != null) {
				sendJson(ex, x);
				return;
			}
		}
		if (method.equals("PUT") && p.length == 3 && COUNTED.contains(p[0])
				&& (p[2].equals("view_count") || p[2].equals("reply_count"))) {
			JSONObject x = find(p[0], "id", p1);
			if (x != null) {
				// A missing counter counts as 0, so its first increment stores 1.
				x.put(p[2], x.optInt(p[2]) + 1);
				sendJson(ex, new JSONObject());
				return;
			}
		}
		if (method.equals("POST") && p.length == 1 && COMMENTS.contains(p[0])) {
			need(me);
			if (in.optString("content").trim().isEmpty() || in.optString("d_id").trim().isEmpty()) {
				throw new Fail(400, "评论内容不能为空");
			}
			sendJson(ex, add(p[0], new JSONObject().put("d_id", in.optString("d_id").trim())
					.put("p_id", in.optString("p_id", "0").trim()).put("u_id", me.get("id"))
					.put("content", in.optString("content"))));
			return;
		}
		// Reached by every unmatched request, including the switch cases that break.
		throw new Fail(404, "资源不存在");
	}

	/**
	 * Filters the collection, drops unaudited posts where flagged, sorts by numeric id, cuts one
	 * page and, for "kids", attaches replies.
	 */
	private static JSONArray list(String[] row, Map<String, String> q, JSONObject me) throws Exception {
		if (row[2].contains("@")) {
			// An "@" filter needs a session, so a missing one answers 401 before any scan.
			need(me);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		next: for (JSONObject x : items(row[1])) {
			for (String f : row[2].split(" ")) {
				if (f.startsWith("@")) {
					if (!str(x.opt(f.substring(1))).equals(str(me.get("id")))) {
						continue next;
					}
				} else if (!f.isEmpty() && q.containsKey(f) && !str(x.opt(f)).equals(q.get(f))) {
					continue next;
				}
			}
			// A missing audit counts as 1, so the post is shown.
			if (row[3].contains("audit") && x.optInt("audit", 1) == 0) {
				continue;
			}
			l.add(x);
		}
		final int sign = row[3].contains("desc") ? -1 : 1;
		l.sort((a, b) -> sign * Long.compare(a.optLong("id"), b.optLong("id")));
		// Non-numeric or missing values give page 1 and 1000 per page, with a floor of 1; page 2
		// at 10 per page takes indexes 10 to 19, and a page past the end gives an empty array.
		int page = Math.max(1, number(q.get("page"), 1)), per = Math.max(1, number(q.get("per_page"), 1000));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * per; i < Math.min(l.size(), page * per); i++) {
			JSONObject x = l.get(i);
			if (row[3].contains("kids")) {
				// A copy, so the children are not written into the stored item.
				x = new JSONObject(x.toString());
				List<JSONObject> kids = new ArrayList<JSONObject>();
				// Children come from the whole collection, not the filtered page, matched on p_id
				// equal to the parent's id and the same d_id, oldest first.
				for (JSONObject c : items(row[1])) {
					if (str(c.opt("p_id")).equals(str(x.opt("id"))) && str(c.opt("d_id")).equals(str(x.opt("d_id")))) {
						kids.add(c);
					}
				}
				kids.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
				x.put("children", new JSONArray(kids));
			}
			out.put(x);
		}
		return out;
	}

	// ---- uploads (port 12000), web services and files (port 80) ----

	private static void web(HttpExchange ex, byte[] body) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery(), "&");
		// Ports 12000 and 80 both reach web(), so every path here works on either port.
		if (ex.getRequestMethod().equals("POST") && (path.startsWith("/frontend_image/") || path.startsWith("/frontend_media/"))) {
			upload(ex, body);
		} else if (path.equals("/free/v1/weather.ashx")) {
			weather(ex, q.getOrDefault("q", ""));
		} else if (path.equals("/maps/api/geocode/json")) {
			String address = q.getOrDefault("address", "");
			JSONArray results = new JSONArray();
			for (JSONObject c : items("weather")) {
				// Only the first city whose name appears in the address is answered; an empty
				// address gives ZERO_RESULTS.
				if (!address.isEmpty() && address.contains(c.optString("name")) && results.length() == 0) {
					JSONObject name = new JSONObject().put("long_name", c.get("name")).put("short_name", c.get("name"))
							.put("types", new JSONArray().put("locality").put("political"));
					JSONObject geometry = new JSONObject().put("location", new JSONObject().put("lat", c.get("lat"))
							.put("lng", c.get("lon"))).put("location_type", "APPROXIMATE");
					results.put(new JSONObject().put("address_components", new JSONArray().put(name))
							.put("formatted_address", c.optString("name") + ", 中国").put("geometry", geometry)
							.put("types", new JSONArray().put("locality").put("political")));
				}
			}
			sendJson(ex, new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS"));
		} else if (path.equals("/tiaoma/query.php")) {
			// The code comes from the form body, read as Latin-1 so decode() can rebuild UTF-8
			// text.
			String ean = query(new String(body, StandardCharsets.ISO_8859_1), "&").getOrDefault("ean", "");
			JSONObject product = find("products", "ean", ean);
			// an unknown code: an answer without the product fields, which the app treats as a failed lookup
			sendJson(ex, product != null ? product : new JSONObject().put("status", "fail").put("msg", "未查询到该条码"));
		} else {
			// Uploads are served before files on disk.
			byte[] data = files.get(path);
			File root = new File("stubs/server/files").getCanonicalFile();
			File f = new File(root, decode(path, false)).getCanonicalFile();
			// The canonical path must lie under the files folder, so a path that resolves outside
			// it, for example through "..", answers 404.
			if (data == null && f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
				data = Files.readAllBytes(f.toPath());
			}
			if (data == null) {
				throw new Fail(404, "文件不存在");
			}
			// The type comes from the extension, in any letter case.
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
					: ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
		}
	}

	/**
	 * The app's hand-built multipart form: a PHPSESSID part, a wisehg_service part and one file part (logo, image or
	 * video) without a Content-Type. Answers {"url": ...} for GET.
	 */
	private static void upload(HttpExchange ex, byte[] body) throws Exception {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		// Nine characters skip "boundary="; a header without one leaves "*****".
		String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9).trim() : "*****";
		String s = new String(body, StandardCharsets.ISO_8859_1);
		// The session is read from a form part, not from the cookie.
		JSONObject me = sessionUser(formValue(s, "PHPSESSID"));
		if (me == null) {
			throw new Fail(401, "请先登录");
		}
		int fn = s.indexOf("filename=\"");
		int start = s.indexOf("\r\n\r\n", fn);
		int end = s.lastIndexOf("\r\n--" + boundary);
		// The file bytes run from the blank line after the filename header to the last boundary;
		// without any of the three marks, or with data shorter than the header gap, the upload
		// answers 400.
		if (fn < 0 || start < 0 || end < start + 4) {
			throw new Fail(400, "没有文件");
		}
		String line = s.substring(s.lastIndexOf("\r\n", fn) + 2, s.indexOf("\r\n", fn));
		// The field name is taken from name="..." on the line holding filename.
		String field = line.replaceAll(".*name=\"([^\"]*)\";.*", "$1");
		String filename = s.substring(fn + 10, s.indexOf('"', fn + 10));
		// Only letters, digits and the dot stay: "a.png" gives ".png", and a name without a dot
		// gives no extension.
		String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
		JSONArray uploads = state.getJSONArray("uploads");
		// Numbered by the uploads already stored: after three, the next is "/uploads/4.png".
		String path = "/uploads/" + (uploads.length() + 1) + ext;
		files.put(path, Arrays.copyOfRange(body, start + 4, end));
		// The Host header makes the URL point back at whichever host name the app used.
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
		uploads.put(new JSONObject().put("id", uploads.length() + 1).put("url", url).put("field", field)
				.put("filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
				.put("size", end - start - 4).put("u_id", me.get("id")).put("s_time", now()));
		sendJson(ex, new JSONObject().put("url", url));
	}

	/** The value after the part header naming this field (up to the line end). */
	private static String formValue(String s, String name) {
		// Gives the first line of that part's body, or "" when the field or its line end is
		// missing.
		int i = s.indexOf("name=\"" + name + "\"");
		int start = i < 0 ? -1 : s.indexOf("\r\n\r\n", i);
		int end = start < 0 ? -1 : s.indexOf("\r\n", start + 4);
		return end < 0 ? "" : s.substring(start + 4, end);
	}

	/** WorldWeatherOnline free v1 answer for the stored city nearest to "lat,lon" (or named so). */
	private static void weather(HttpExchange ex, String where) throws Exception {
		JSONObject city = null;
		double best = Double.MAX_VALUE;
		for (JSONObject c : items("weather")) {
			try {
				String[] ll = where.split(",");
				// Squared difference in degrees: query "30,120" against a city at 31,121 gives 1 +
				// 1 = 2, and the smallest wins.
				double d = Math.pow(Double.parseDouble(ll[0]) - c.getDouble("lat"), 2)
						+ Math.pow(Double.parseDouble(ll[1]) - c.getDouble("lon"), 2);
				if (d < best) {
					best = d;
					city = c;
				}
			} catch (Exception e) {
				// A query that is not two numbers throws for each city, and only an exact name
				// match is then taken.
				if (c.optString("name").equals(where)) {
					city = c;
				}
			}
		}
		JSONObject data = new JSONObject();
		if (city == null) {
			data.put("error", new JSONArray().put(new JSONObject().put("msg",
					"Unable to find any matching weather location to the query submitted!")));
		} else {
			data.put("current_condition", new JSONArray().put(city.getJSONObject("current")));
			data.put("request", new JSONArray().put(new JSONObject().put("type", "LatLon")
					.put("query", "Lat " + city.get("lat") + " and Lon " + city.get("lon"))));
			JSONArray days = city.getJSONArray("days"), out = new JSONArray();
			for (int i = 0; i < days.length(); i++) {
				// Each stored day is copied and dated from today: days[0] today, days[1] tomorrow.
				out.put(new JSONObject(days.getJSONObject(i).toString()).put("date", LocalDate.now().plusDays(i).toString()));
			}
			data.put("weather", out);
		}
		sendJson(ex, new JSONObject().put("data", data));
	}

	// ---- state helpers ----

	private static List<JSONObject> items(String collection) throws Exception {
		JSONArray a = state.optJSONArray(collection);
		if (a == null) {
			// A missing collection is created empty in state, so add() can append to it
			// afterwards.
			state.put(collection, a = new JSONArray());
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			// The list holds the stored objects, so changes to them write through to state.
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONObject find(String collection, String key, String value) throws Exception {
		for (JSONObject x : items(collection)) {
			// First match wins; str lets numbers and strings compare, so id 5 matches "5".
			if (str(x.opt(key)).equals(value)) {
				return x;
			}
		}
		return null;
	}

	/** Adds the item with the next id and the current time as s_time. */
	private static JSONObject add(String collection, JSONObject x) throws Exception {
		long id = 0;
		for (JSONObject y : items(collection)) {
			// The next id is the largest present plus one: 1 for an empty collection.
			id = Math.max(id, y.optLong("id"));
		}
		x.put("id", id + 1);
		// An s_time already set on the item is kept.
		if (!x.has("s_time")) {
			x.put("s_time", now());
		}
		state.getJSONArray(collection).put(x);
		return x;
	}

	private static JSONObject newUser(String phone, String password, String nickname) throws Exception {
		// Defaults for every user field: platform1 "0" marks a phone sign-up, u_type "1", and an
		// avatar URL on the upload host.
		return add("users", new JSONObject().put("phone", phone).put("password", password).put("nickname", nickname)
				.put("name", "").put("email", "").put("address", "").put("logo_url", "http://files.example/img/avatar.png")
				.put("r_time", now()).put("u_type", "1").put("platform1", "0").put("openid", ""));
	}

	private static JSONObject publicUser(JSONObject u, String[] keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			// The id keeps its stored type; every other key becomes a string, "" when missing.
			out.put(k, k.equals("id") ? u.get("id") : u.optString(k));
		}
		return out;
	}

	/** Starts a session for the user: sets the PHPSESSID and wisehg_service cookies. */
	private static void login(HttpExchange ex, JSONObject u) throws Exception {
		// 13 random bytes give a 26-character hex session id, 16 give a 32-character service
		// value.
		String sid = token(13), service = token(16);
		// Sessions stay until reset(); signing in again adds another one.
		state.getJSONObject("sessions").put(sid, new JSONObject().put("u_id", u.get("id")).put("wisehg_service", service));
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "wisehg_service=" + service + "; Path=/");
		sendJson(ex, publicUser(u, USER_KEYS));
	}

	private static JSONObject sessionUser(String sid) throws Exception {
		// An empty or unknown session id, or a session whose user is gone, gives null.
		JSONObject s = sid == null || sid.isEmpty() ? null : state.getJSONObject("sessions").optJSONObject(sid);
		return s == null ? null : find("users", "id", str(s.opt("u_id")));
	}

	private static JSONObject need(JSONObject me) {
		if (me == null) {
			throw new Fail(401, "请先登录");
		}
		return me;
	}

	// ---- request and answer helpers ----

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		// A missing header gives no cookie; the first pair with this name wins.
		for (String c : header == null ? new String[0] : header.split(";")) {
			if (c.trim().startsWith(name + "=")) {
				return c.trim().substring(name.length() + 1);
			}
		}
		return null;
	}

	/** Query or form fields; keys and values are trimmed (the app sends "?+page=" and "d_id=+5"). */
	private static Map<String, String> query(String raw, String sep) {
		Map<String, String> m = new HashMap<String, String>();
		// A pair without '=' gets an empty value, and a later duplicate key overwrites an earlier
		// one.
		for (String kv : raw == null ? new String[0] : raw.split(sep)) {
			int i = kv.indexOf('=');
			// "+page=2" decodes to " page" and trims to "page".
			String k = decode(i < 0 ? kv : kv.substring(0, i), true).trim();
			if (!k.isEmpty()) {
				m.put(k, i < 0 ? "" : decode(kv.substring(i + 1), true).trim());
			}
		}
		return m;
	}

	/** Percent-decodes UTF-8; also takes raw bytes read as Latin-1 and characters already decoded. */
	private static String decode(String s, boolean plus) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Both characters after '%' must be hex digits; otherwise the '%' is kept as is.
			if (c == '%' && i + 2 < s.length() && isHex(s, i + 1) && isHex(s, i + 2)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plus) {
				b.write(' ');
			} else if (c < 0x100) {
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read() gives -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void sendJson(HttpExchange ex, Object json) {
		send(ex, 200, json.toString(), JSON);
	}

	/** Non-ASCII characters go out as \\uXXXX escapes, as PHP's json_encode writes them. */
	private static void send(HttpExchange ex, int code, String text, String type) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		byte[] bytes = sb.toString().getBytes(StandardCharsets.US_ASCII);
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String str(Object o) {
		// A whole-valued number loses its fraction, so 5 and 5.0 both give "5"; strings are
		// trimmed, and null or JSON null give "".
		if (o instanceof Number && ((Number) o).doubleValue() == ((Number) o).longValue()) {
			return String.valueOf(((Number) o).longValue());
		}
		return o == null || o == JSONObject.NULL ? "" : o.toString().trim();
	}

	/**
	 * Missing or non-numeric input gives the default.
	 */
	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static long version(String v) {
		try {
			// Dots are removed before comparing: "1.2.3" gives 123, and anything unparsable gives
			// 0.
			return Long.parseLong(v.replace(".", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	private static String now() {
		// Local time in a fixed-width format, so strings in this format sort in time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String token(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			// Each random byte becomes two hex digits.
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}
}
