// Stands in for the PlayTrip2 backend (the HTTP API under ApiUrls.BASE_URL and, through ChatServer,
// the chat socket at ApiUrls.HOST:PORT): a small working server on 127.0.0.1 over the in-memory
// State. Start: mvn -q exec:java (ports 8080 and 8866, or as arguments); tests call start(...).
// It also keeps the pushes that the real server asks the push service for (visitors logging in and
// off, chat messages to users whose chat is offline) until the push stand-in fetches them.
package com.alrofen.playtrip2.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int OK = 0, BAD_PARAM = -2, NO_LOGIN = -3, NOT_FOUND = -4, BAD_PASSCODE = -53;
	static final int PAGE_SIZE = 20;
	static final String[] SCORES = { "planScore", "guideServiceScore", "foodQualityScore", "hotelScore",
			"entertainmentScore", "transportationScore", "shoppingScore" };
	static final Pattern TASK = Pattern.compile("/api/trip/q/task/(\\d+)/(read|participants)");
	static final Pattern LOG = Pattern.compile("/api/chat/(log|grouplog)/(-?\\d+)");
	static final Pattern UPLOAD = Pattern.compile("/api/upload/(image|audio|video)");
	static final Pattern FILE = Pattern.compile("/(avatar|image|audio|video)/([^/]+)");

	final State state;
	private HttpServer http;
	private ExecutorService pool;
	private ChatServer chat;

	BackendServer(State state) {
		this.state = state;
	}

	/** Starts both servers on 127.0.0.1 with a fresh state from the seed file. */
	public static BackendServer start(int httpPort, int chatPort) throws IOException {
		BackendServer s = new BackendServer(State.load(System.getProperty("playtrip.seed", "stubs/backend-seed.json")));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/", s);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		try {
			s.chat = new ChatServer(s.state, chatPort);
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (chat != null)
			chat.stop();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : 8866;
		start(httpPort, chatPort);
		System.out.println("PlayTrip2 backend: http://127.0.0.1:" + httpPort + ", chat 127.0.0.1:" + chatPort);
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, State.Blob> files = new HashMap<String, State.Blob>();
			Map<String, String> fileNames = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type, p, files, fileNames);
			else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				form(new String(body, StandardCharsets.UTF_8), p);
			// Headers looks names up without regard to case (accessToken / AccessToken).
			String token = ex.getRequestHeaders().getFirst("accessToken");
			Matcher m = FILE.matcher(path);
			if (m.matches()) {
				State.Blob b;
				synchronized (state) {
					b = state.files.get(m.group(1) + "/" + m.group(2));
				}
				if (b == null)
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, b.type, b.data);
				return;
			}
			if (path.equals("/m/plan")) {
				String html;
				synchronized (state) {
					html = planPage(state.byToken(token));
				}
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (state) {
				reply = route(path, token, p, files, fileNames);
			}
			send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
					GSON.toJson(reply == null ? obj("status", NOT_FOUND) : reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"status\":-500}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The JSON reply of an API route, or null for an unknown path. Called holding the state lock. */
	Object route(String path, String token, Map<String, String> p, Map<String, State.Blob> files,
			Map<String, String> fileNames) {
		if (path.equals("/push/pull")) { // the push service stand-in fetches what was pushed to its client id
			List<String> payloads = state.pushes.remove(p.get("cid"));
			return obj("status", OK, "payloads", payloads == null ? new ArrayList<String>() : payloads);
		}
		if (!path.startsWith("/api/"))
			return null;
		if (path.equals("/api/account/q/login")) {
			Long id = p.get("passcode") == null ? null : state.passcodes.get(p.get("passcode").trim());
			if (id == null)
				return obj("status", BAD_PASSCODE);
			State.Member me = state.member(id);
			if (State.VISITOR.equals(me.roleInTrip))
				state.push(state.pushKeys.keySet(), "MEMBER_ACTIVE", me, me.name);
			return obj("status", OK, "accessToken", state.login(me), "profile", me);
		}
		State.Member me = state.byToken(token);
		if (me == null)
			return obj("status", NO_LOGIN);
		if (path.equals("/api/account/q/logoff")) {
			state.tokens.remove(token);
			state.pushKeys.remove(me.userId);
			if (State.VISITOR.equals(me.roleInTrip))
				state.push(state.pushKeys.keySet(), "MEMBER_DEACTIVE", me, me.name);
			return obj("status", OK);
		}
		if (path.equals("/api/trip/q"))
			return obj("status", OK, "item", state.tripItem());
		if (path.equals("/api/trip/q/member"))
			return obj("status", OK, "members", state.members, "groups", state.groups);
		if (path.equals("/api/trip/q/task")) {
			List<State.Task> items = new ArrayList<State.Task>();
			for (State.Task t : state.tasks)
				items.add(state.taskFor(t, me.userId));
			items.sort((a, b) -> Long.compare(b.createTime, a.createTime));
			return obj("status", OK, "items", items);
		}
		Matcher m = TASK.matcher(path);
		if (m.matches())
			return task(state.task(Long.parseLong(m.group(1))), m.group(2).equals("read"), me, p.get("extra"));
		if (path.equals("/api/trip/q/rate"))
			return rate(me, p);
		if (path.equals("/api/profile/location")) {
			double lat, lng;
			try {
				lat = Double.parseDouble(p.get("lat"));
				lng = Double.parseDouble(p.get("lng"));
			} catch (RuntimeException e) {
				return obj("status", BAD_PARAM);
			}
			state.locations.put(me.userId, new double[] { lat, lng, System.currentTimeMillis() });
			return obj("status", OK);
		}
		if (path.equals("/api/push/register")) {
			if (!State.notEmpty(p.get("pushKey")))
				return obj("status", BAD_PARAM);
			state.pushKeys.put(me.userId, p.get("pushKey"));
			return obj("status", OK);
		}
		if (path.equals("/api/trip/arrange/visitor/update"))
			return addVisitor(p);
		State.Blob file = files.get("file");
		m = UPLOAD.matcher(path);
		if (m.matches() || path.equals("/api/profile/avatar")) {
			if (file == null)
				return obj("status", BAD_PARAM);
			String kind = m.matches() ? m.group(1) : "avatar";
			String name = state.storeFile(kind, fileNames.get("file"), file.data, file.type);
			if (kind.equals("avatar"))
				me.avatar = name;
			return obj("status", OK, "fileName", name);
		}
		m = LOG.matcher(path);
		if (m.matches())
			return chatLog(me, m.group(1).equals("grouplog"), Long.parseLong(m.group(2)), p);
		return null;
	}

	Object task(State.Task t, boolean read, State.Member me, String extra) {
		if (t == null)
			return obj("status", NOT_FOUND);
		if (read) {
			if ("Vote".equals(t.taskType)) {
				boolean known = false;
				for (State.Option o : t.options)
					known |= o.option.equals(extra);
				if (!known)
					return obj("status", BAD_PARAM);
			}
			state.answer(t.taskId, me.userId, extra);
			return obj("status", OK);
		}
		Map<Long, String> fb = state.feedback.get(t.taskId);
		List<Object> items = new ArrayList<Object>();
		for (State.Member v : state.members)
			if (State.VISITOR.equals(v.roleInTrip)) {
				boolean readed = fb != null && fb.containsKey(v.userId);
				items.add(obj("userId", v.userId, "name", v.name, "avatar", v.avatar, "mobile", v.mobile, "email",
						v.email, "group", v.group, "option", readed ? fb.get(v.userId) : null, "readed", readed));
			}
		return obj("status", OK, "items", items);
	}

	Object rate(State.Member me, Map<String, String> p) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String k : SCORES) {
			int score;
			try {
				score = Integer.parseInt(p.get(k));
			} catch (RuntimeException e) {
				return obj("status", BAD_PARAM);
			}
			if (score < 1 || score > 4)
				return obj("status", BAD_PARAM);
			r.put(k, String.valueOf(score));
		}
		r.put("advice", p.get("advice") == null ? "" : p.get("advice").trim());
		state.ratings.put(me.userId, r);
		for (State.Task t : state.tasks)
			if ("Rate".equals(t.taskType))
				state.answer(t.taskId, me.userId, null);
		return obj("status", OK);
	}

	/** Adds a visitor to a group of the trip; the codes are those MemberAddActivity handles. */
	Object addVisitor(Map<String, String> p) {
		String name = p.get("visitorName"), mobile = p.get("mobile"), card = p.get("idCard"), type = p.get("cardType");
		State.Group g;
		try {
			g = state.group(Long.parseLong(p.get("groupId")));
			if (Long.parseLong(p.get("tripId")) != state.tripId)
				g = null;
		} catch (RuntimeException e) {
			g = null;
		}
		if (g == null || !State.notEmpty(name) || card == null)
			return obj("status", BAD_PARAM);
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return obj("status", -3);
		if (!Arrays.asList("1", "2", "3").contains(type))
			return obj("status", -206);
		if (type.equals("1") && !card.matches("\\d{15}|\\d{17}[\\dXx]"))
			return obj("status", -202);
		for (State.Member x : state.members)
			if (card.equalsIgnoreCase(x.cardNumber))
				return obj("status", -203);
		State.Member v = new State.Member();
		for (State.Member x : state.members)
			v.userId = Math.max(v.userId, x.userId + 1);
		v.name = name.trim();
		v.mobile = mobile;
		v.roleInTrip = State.VISITOR;
		v.group = g.groupId;
		v.cardType = type;
		v.cardNumber = card;
		v.gender = -1;
		v.birthDate = -1;
		v.source = g.groupName;
		state.members.add(v);
		String passcode = state.newPasscode();
		state.passcodes.put(passcode, v.userId);
		return obj("status", OK, "userId", v.userId, "passcode", passcode);
	}

	/** One page (newest first) of the two users' messages, or of a chatroom the caller is in. */
	Object chatLog(State.Member me, boolean group, long other, Map<String, String> p) {
		int page;
		long lastId;
		try {
			page = p.get("page") == null ? 0 : Integer.parseInt(p.get("page"));
			lastId = p.get("lastId") == null ? 0 : Long.parseLong(p.get("lastId"));
		} catch (RuntimeException e) {
			return obj("status", BAD_PARAM);
		}
		List<Long> room = group ? state.room(other) : null;
		if (group && (room == null || !room.contains(me.userId)))
			return obj("status", NOT_FOUND);
		List<Object> items = new ArrayList<Object>();
		int skip = Math.max(page, 0) * PAGE_SIZE;
		for (int i = state.messages.size() - 1; i >= 0 && items.size() < PAGE_SIZE; i--) {
			State.Msg m = state.messages.get(i);
			boolean mine = group ? m.group && m.to == other
					: !m.group && (m.from == me.userId && m.to == other || m.from == other && m.to == me.userId);
			if (!mine || lastId > 0 && m.id >= lastId || skip-- > 0)
				continue;
			String extra = m.type.equals("AUDIO") ? String.valueOf(m.length) : null;
			State.Member sender = state.member(m.from);
			items.add(group
					? obj("chatroomMessageId", m.id, "userId", m.from, "chatroomId", m.to, "messageType", m.type,
							"content", m.content, "createTime", m.time, "sender", sender, "extra", extra)
					: obj("userMessageId", m.id, "messageType", m.type, "receiver", m.to, "content", m.content,
							"extra", extra, "createTime", m.time, "sender", sender));
		}
		return obj("status", OK, "items", items);
	}

	/** The itinerary page of the caller's trip. */
	String planPage(State.Member me) {
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>行程</title></head><body>");
		if (me == null)
			return h.append("<p>请先登录</p></body></html>").toString();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		h.append("<h2>").append(esc(state.trip.get("name").getAsString())).append("</h2><p>")
				.append(f.format(new Date(state.trip.get("startTime").getAsLong()))).append(" ~ ")
				.append(f.format(new Date(state.trip.get("endTime").getAsLong()))).append("</p>");
		for (State.Day d : state.plan) {
			h.append("<h3>第").append(d.day).append("天 ").append(esc(d.title)).append("</h3><ul>");
			for (String item : d.items)
				h.append("<li>").append(esc(item)).append("</li>");
			h.append("</ul>");
		}
		return h.append("</body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream o = ex.getResponseBody();
		o.write(data);
		o.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			o.write(b, 0, n);
		return o.toByteArray();
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body: text parts (UTF-8) into p, file parts into files. */
	static void multipart(byte[] body, String type, Map<String, String> p, Map<String, State.Blob> files,
			Map<String, String> fileNames) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find())
			return;
		byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
			if (name.find()) {
				if (file.find()) {
					files.put(name.group(1), new State.Blob(data, ct.find() && !ct.group(1).contains("octet-stream")
							? ct.group(1).trim() : State.contentType(file.group(1))));
					fileNames.put(name.group(1), file.group(1));
				} else
					p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
