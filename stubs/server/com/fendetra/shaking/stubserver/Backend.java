/*
 * Part of the replacement for the app's backend (for tests and the start command): the in-memory
 * state and one handler per request type of POST /openapi, plus the two picture uploads of /img.
 * Every reply is computed from this state and the request; seed.json gives the starting state.
 */
package com.fendetra.shaking.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Keeps the whole server state in memory (users, whispers with their likes, shares and comments,
 * notices, follow-feed events, chats and SMS codes), loaded from seed.json when the instance is
 * built, along with generated PNG pictures held in images. handle turns one /openapi request into
 * a Request (whose token lookup fills in the caller), dispatches on the suffix after "F00.00.01.",
 * and wraps the result with header result "1", or with a Fail's negative code and message over an
 * empty body. upload takes the /img uploads: type 1 sets the caller's avatar and type 3 publishes
 * a whisper. handle, upload and the test helpers are synchronized on the instance, so they never
 * interleave. Comments, notices, events and uploaded avatar names all take their numbers from the
 * one seq counter. Chat (.14 and relayChat) fails with -3 until setRelay has supplied a relay.
 */
public class Backend {

	static final String OK = "1";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A failed request: the negative code the app's ResultCodeUtil translates. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		String id, mobile, pwd, token, sex = "1", nickname = "", birthday = "", sign = "", photo = "", photoBig = "";
		String city1 = "", city2 = "", imei = "", refuse = "1", message = "1", shake = "1", btime = "23", etime = "7";
		long created;
		int times;
		String timesDay = "";
		boolean banned;
		final Set<String> follows = new LinkedHashSet<>();
		final Map<String, Long> blacks = new LinkedHashMap<>();
		final Set<String> reports = new HashSet<>();
		final Set<String> chatFriends = new LinkedHashSet<>();
		final List<Object[]> visits = new ArrayList<>(); // {visitor id, time}
	}

	static class Post {
		String id, uid, content, img, subject = "", status = "1";
		int imgHash;
		long created;
		boolean deleted;
		final Set<String> tags = new HashSet<>();
		final Set<String> likes = new LinkedHashSet<>();
		final List<String> shares = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		String id, uid, content, did = "", duid = "";
		long created;
	}

	static class Notice {
		String id, owner, type, actor, wid, content = "", nums = "", status = "1";
		long created;
	}

	/** Something a user did that their followers see in the follow feed (.91). */
	static class Event {
		String id, actor, wid;
		int type; // 2 posted, 3 joined a theme, 6 praised, 7 commented
		long created;
	}

	final String base;
	final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Random rnd = new Random();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Post> postsById = new LinkedHashMap<>();
	private final List<Notice> notices = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final List<String[]> chats = new ArrayList<>(); // {from, to, content, time}
	private final Map<String, String> pendingCodes = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final Map<String, String> lastCode = new HashMap<>();
	private final Map<String, Integer> smsPerDay = new HashMap<>();
	private List<JsonObject> banners, tags, themes, pictures, cities;
	private Set<String> banned;
	private int shakesPerDay;
	private String appVersion, appUrl = "", appNote = "";
	private int seq = 100;
	private ChatRelay relay;

	Backend(String base) {
		this.base = base;
		images.put("avatar.png", Png.make(0x9e9e9e, 96, 96));
		loadSeed(readSeed());
	}

	// ---------------------------------------------------------------- public API for tests

	/** The last SMS code sent to this phone (registration code or reset password), or null. */
	public synchronized String codeFor(String phone) {
		return lastCode.get(phone);
	}

	/** The whole text of the last SMS sent to this phone, or null. */
	public synchronized String smsFor(String phone) {
		return lastSms.get(phone);
	}

	/** The user id registered with this phone, or null. */
	public synchronized String userIdFor(String phone) {
		User u = byMobile(phone);
		return u == null ? null : u.id;
	}

	/** The profile the server holds for a user (the .08 shape as an anonymous viewer sees it, plus mobile, birthday, times). */
	public synchronized JsonObject userInfo(String userId) {
		User u = users.get(userId);
		if (u == null)
			return null;
		refreshTimes(u);
		JsonObject j = otherUser(null, u);
		j.addProperty("mobile", u.mobile);
		j.addProperty("birthday", u.birthday);
		j.addProperty("times", String.valueOf(u.times));
		j.addProperty("follows", String.join(",", u.follows));
		return j;
	}

	/** A user's posts, newest first, in the list item shape. */
	public synchronized List<JsonObject> postsOf(String userId) {
		return live(p -> p.uid.equals(userId)).stream().map(p -> post(null, p)).collect(Collectors.toList());
	}

	/** Sends a chat message from one user to another over XMPP, as request .14 does. */
	public synchronized JsonObject relayChat(String fromId, String toId, String content) {
		User from = users.get(fromId);
		if (from == null)
			throw new Fail("-6", "no such user " + fromId);
		return chat(from, toId, content);
	}

	/**
	 * Makes .26 announce a newer app; a null version means the app asking is current. A null url
	 * offers the server's own update file for that version (served at /img).
	 */
	public synchronized void setLatestApp(String version, String url, String note) {
		appVersion = version;
		appUrl = url != null ? url : version == null ? "" : img(updateFile(version), "");
		appNote = note == null ? "" : note;
	}

	/** Stores an update package of 50000 bytes for the version; returns its name. */
	private String updateFile(String version) {
		byte[] apk = new byte[50000];
		new Random(version.hashCode()).nextBytes(apk);
		apk[0] = 'P';
		apk[1] = 'K';
		String name = "yoyo_" + version + ".apk";
		images.put(name, apk);
		return name;
	}

	/** Answers one /openapi request: {"header":{request_type,token,..},"body":{..}[,"pager":{..}]}. */
	public synchronized JsonObject handle(JsonObject req) {
		Request q = new Request(req);
		JsonObject reply = new JsonObject();
		JsonObject header = new JsonObject();
		reply.add("header", header);
		try {
			JsonObject body = dispatch(q);
			header.addProperty("result", OK);
			reply.add("body", body);
			if (body.has("pager"))
				reply.add("pager", body.get("pager"));
		} catch (Fail f) {
			header.addProperty("result", f.code);
			header.addProperty("message", f.getMessage());
			reply.add("body", new JsonObject());
		}
		return reply;
	}

	/** Answers a picture upload to /img: query parameters (and form fields), the file's bytes and name. */
	public synchronized JsonObject upload(Map<String, String> params, byte[] file, String fileName) {
		JsonObject reply = new JsonObject();
		JsonObject header = new JsonObject();
		reply.add("header", header);
		try {
			User me = userFromToken(params.get("token"));
			if (me == null)
				throw new Fail(empty(params.get("token")) ? "-41" : "-59", "token");
			if (file == null || file.length == 0)
				throw new Fail("-23", "no upfile");
			String ext = ext(fileName, file);
			if ("1".equals(params.get("type"))) {
				String name = "u" + me.id + "_" + (++seq) + ext;
				images.put(name, file);
				String ncn = params.get("ncn"), btd = params.get("btd");
				if (!empty(btd))
					me.birthday = date(btd);
				if (!empty(ncn))
					me.nickname = ncn.trim();
				me.photoBig = img(name, "");
				me.photo = img(name, "_300x300");
				reply.addProperty("url", me.photoBig);
				reply.addProperty("url_1", img(name, "_100x100"));
			} else if ("3".equals(params.get("type"))) {
				Post p = publish(me, params.get("content"), params.get("subjectid"), file, ext);
				reply.addProperty("id", p.id);
				reply.addProperty("url", img(p.img, "_300_300"));
				reply.addProperty("url_1", img(p.img, "_640_1136"));
			} else {
				throw new Fail("-5", "type must be 1 or 3");
			}
			header.addProperty("result", OK);
		} catch (Fail f) {
			header.addProperty("result", f.code);
			header.addProperty("message", f.getMessage());
		}
		return reply;
	}

	void setRelay(ChatRelay relay) {
		this.relay = relay;
	}

	// ---------------------------------------------------------------- request plumbing

	/** One request: header values, body values (strings) and paging. */
	private class Request {
		final String type, token, version;
		final Map<String, String> bodyValues = new HashMap<>();
		int page = 1, size = 12;
		User me;

		Request(JsonObject req) {
			JsonObject h = obj(req, "header");
			type = str(h, "request_type");
			token = str(h, "token");
			version = str(h, "version");
			JsonObject body = obj(req, "body");
			for (Map.Entry<String, JsonElement> e : body.entrySet())
				if (e.getValue().isJsonPrimitive())
					bodyValues.put(e.getKey(), e.getValue().getAsString());
			JsonObject pg = req.has("pager") ? obj(req, "pager") : body.has("pager") ? obj(body, "pager") : body;
			page = Math.max(1, num(str(pg, "currentPage"), 1));
			size = Math.max(1, num(str(pg, "pagesize"), 12));
			me = userFromToken(token);
		}

		String s(String k) {
			String v = bodyValues.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k, String code) {
			if (s(k).isEmpty())
				throw new Fail(code, k + " missing");
			return s(k);
		}

		User me() {
			if (me == null)
				throw new Fail(empty(token) ? "-199" : "-59", "not logged in");
			return me;
		}
	}

	private static final Set<String> NO_TOKEN = new HashSet<>(Arrays.asList("02", "03", "04", "19", "26", "27"));

	private JsonObject dispatch(Request q) {
		if (!q.type.startsWith("F00.00.01."))
			throw new Fail("-2", "unknown request_type " + q.type);
		String t = q.type.substring(10);
		if (!NO_TOKEN.contains(t) && !empty(q.token) && q.me == null)
			throw new Fail("-59", "token invalid");
		if (q.me != null && q.me.banned)
			throw new Fail("-29", "banned");
		switch (t) {
			case "02": return smsCode(q);
			case "03": return register(q);
			case "04": return login(q);
			case "05": return updateProfile(q);
			case "06": return shake(q);
			case "08": return otherUser(q);
			case "11": return list(q, q.me().chatFriends.stream().map(users::get).collect(Collectors.toList()), null, "friend", u -> friend(q.me, u));
			case "13": return deleteFriend(q);
			case "14": return chat(q.me(), q.need("fuid", "-7"), q.s("content"));
			case "17": return changePassword(q);
			case "19": return resetPassword(q);
			case "26": return o("version", appVersion == null ? q.version : appVersion, "url", appUrl, "content", appNote,
					"update", appVersion == null ? "0" : "1");
			case "27": return feedback(q);
			case "29": return visitors(q);
			case "32": return report(q);
			case "33": return black(q);
			case "34": return blackList(q);
			case "35": return saveNotify(q);
			case "36": return o("message", q.me().message, "shake", q.me.shake, "btime", q.me.btime, "etime", q.me.etime);
			case "59": return follow(q);
			case "62": return friendStatus(q);
			case "67": return posts(q, live(p -> "1".equals(p.status) && visible(q.me, p)), "whisper");
			case "69": return action(q);
			case "70": String fuid = user(q.need("fuid", "-7")).id;
				return posts(q, live(p -> p.uid.equals(fuid) && "1".equals(p.status)), "whisper");
			case "71": return posts(q, live(p -> p.uid.equals(q.me().id)), "whisper");
			case "72": return comments(q);
			case "73": return deletePost(q);
			case "78": return reply(q);
			case "79": return list(q, themes, j -> str(j, "id"), "subject", this::theme);
			case "80": return themeDetail(q);
			case "83": return list(q, mine(q.me()), null, "notice", this::notice);
			case "84": return handleNotice(q);
			case "88": return lbs(q);
			case "91": return trends(q);
			case "92": return list(q, q.me().follows.stream().map(users::get).collect(Collectors.toList()), null, "user", u -> person(q.me, u));
			case "94": return matchPictures(q);
			case "95": return recommendPeople(q);
			case "96": return search(q);
			case "97": return banners(q);
			case "98": return list(q, tags, j -> str(j, "id"), "tag", this::tag);
			case "99": return tagFeed(q);
			case "101": return refuseChat(q);
			case "102": return pushUserDetail(q);
			default: throw new Fail("-2", "request_type not served: " + q.type);
		}
	}

	// ---------------------------------------------------------------- account

	private JsonObject smsCode(Request q) {
		String m = mobile(q);
		if (byMobile(m) != null)
			throw new Fail("-56", "mobile registered");
		String code = String.format("%06d", rnd.nextInt(1000000));
		sms(m, code, "【悠悠】您的注册验证码是" + code + "，请在10分钟内填写。");
		pendingCodes.put(m, code);
		return new JsonObject();
	}

	private JsonObject register(Request q) {
		String m = mobile(q);
		if (byMobile(m) != null)
			throw new Fail("-56", "mobile registered");
		String code = q.need("code", "-51");
		if (!code.equals(pendingCodes.get(m)))
			throw new Fail("-51", "wrong code");
		User u = new User();
		u.id = String.valueOf(nextUserId());
		u.mobile = m;
		u.pwd = code;
		u.sex = sex(q.s("sex"));
		u.imei = q.s("imei");
		u.created = now();
		u.token = token();
		users.put(u.id, u);
		pendingCodes.remove(m);
		return o("token", u.token);
	}

	private JsonObject login(Request q) {
		User u = byMobile(q.need("mobile", "-38"));
		if (u == null)
			throw new Fail("-6", "no such user");
		if (u.banned)
			throw new Fail("-29", "banned");
		if (!q.s("passwd").equals(u.pwd))
			throw new Fail("-37", "wrong password");
		if (u.token == null)
			u.token = token(); // kept across logins; a new password gives a new one
		if (!q.s("imei").isEmpty())
			u.imei = q.s("imei");
		refreshTimes(u);
		JsonObject j = o("token", u.token, "userid", u.id, "photo", u.photo, "times", String.valueOf(u.times),
				"nickname", u.nickname, "sex", u.sex, "birthday", u.birthday, "city_1", u.city1, "city_2", u.city2,
				"createtime", time(u.created), "host", "localhost", "port", "7099", "refuse", u.refuse, "sign", u.sign);
		j.addProperty("newnum", mine(u).stream().filter(n -> "1".equals(n.status)).count());
		return j;
	}

	private JsonObject updateProfile(Request q) {
		User me = q.me();
		if (!q.s("sex").isEmpty())
			me.sex = sex(q.s("sex"));
		if (!q.s("birthday").isEmpty())
			me.birthday = date(q.s("birthday"));
		if (!q.s("nickname").isEmpty())
			me.nickname = q.s("nickname");
		if (q.bodyValues.containsKey("remarks"))
			me.sign = q.s("remarks");
		refreshTimes(me);
		return o("times", String.valueOf(me.times));
	}

	private JsonObject changePassword(Request q) {
		User me = q.me();
		if (!q.s("oldpsw").equals(me.pwd))
			throw new Fail("-15", "wrong old password");
		if (q.s("newpsw").length() < 6)
			throw new Fail("-16", "new password too short");
		me.pwd = q.s("newpsw");
		me.token = token();
		return o("token", me.token);
	}

	private JsonObject resetPassword(Request q) {
		User u = byMobile(mobile(q));
		if (u == null)
			throw new Fail("-6", "no such user");
		u.pwd = String.format("%06d", rnd.nextInt(1000000));
		sms(u.mobile, u.pwd, "【悠悠】您的新密码是" + u.pwd + "，登录后请及时修改。");
		return new JsonObject();
	}

	private JsonObject feedback(Request q) {
		String c = q.need("content", "-64");
		feedback.add(new String[] { q.me == null ? "" : q.me.id, c, time(now()) });
		return new JsonObject();
	}

	private JsonObject saveNotify(Request q) {
		User me = q.me();
		int b = num(q.s("btime"), -1), e = num(q.s("etime"), -1);
		if (b < 0 || b > 24 || e < 0 || e > 24)
			throw new Fail("-5", "btime/etime are hours");
		me.message = "0".equals(q.s("message")) ? "0" : "1";
		me.shake = "1".equals(q.s("shake")) ? "1" : "0";
		me.btime = String.valueOf(b);
		me.etime = String.valueOf(e);
		return new JsonObject();
	}

	private JsonObject refuseChat(Request q) {
		String r = q.s("refuse");
		if (!r.equals("0") && !r.equals("1"))
			throw new Fail("-5", "refuse is 0 or 1");
		q.me().refuse = r;
		return new JsonObject();
	}

	private JsonObject lbs(Request q) {
		User me = q.me();
		String[] ll = q.need("lbs", "-5").split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			throw new Fail("-5", "lbs is lat,lng");
		}
		JsonObject best = cities.stream().min(Comparator.comparingDouble(c -> Math.pow(c.get("lat").getAsDouble() - lat, 2)
				+ Math.pow(c.get("lng").getAsDouble() - lng, 2))).get();
		me.city1 = str(best, "p");
		me.city2 = str(best, "c");
		return o("city_1", me.city1, "city_2", me.city2);
	}

	// ---------------------------------------------------------------- people

	private JsonObject shake(Request q) {
		User me = q.me();
		refreshTimes(me);
		if (me.times <= 0)
			throw new Fail("-8", "no shakes left today");
		me.times--;
		List<User> pool = users.values().stream().filter(u -> u != me && !u.banned && !me.blacks.containsKey(u.id)
				&& !u.blacks.containsKey(me.id)).collect(Collectors.toList());
		JsonObject j = o("times", String.valueOf(me.times), "nickname", "");
		if (pool.isEmpty())
			return j;
		User u = pool.get(rnd.nextInt(pool.size()));
		List<Post> ps = live(p -> p.uid.equals(u.id) && "1".equals(p.status));
		if (!ps.isEmpty())
			j = post(me, ps.get(0));
		j.addProperty("times", String.valueOf(me.times));
		for (String[] kv : new String[][] { { "userid", u.id }, { "nickname", u.nickname }, { "photo", photoOf(u) },
				{ "city_1", u.city1 }, { "city_2", u.city2 } })
			j.addProperty(kv[0], kv[1]);
		return j;
	}

	private JsonObject otherUser(Request q) {
		User u = user(q.need("fuid", "-7"));
		if (q.me != null && q.me != u)
			u.visits.add(new Object[] { q.me.id, now() });
		return otherUser(q.me, u);
	}

	private JsonObject otherUser(User me, User u) {
		return o("userid", u.id, "nickname", u.nickname, "sex", u.sex, "age", age(u), "city_1", u.city1, "city_2", u.city2,
				"photo", photoOf(u), "remark", u.sign, "contact", contact(me, u), "refuse", u.refuse,
				"black", me != null && me.blacks.containsKey(u.id) ? "1" : "0",
				"report", me != null && me.reports.stream().anyMatch(r -> r.startsWith(u.id + "|")) ? "1" : "0");
	}

	private JsonObject friendStatus(Request q) {
		User me = q.me(), u = user(q.need("fuid", "-7"));
		return o("report", me.reports.stream().anyMatch(r -> r.startsWith(u.id + "|")) ? "1" : "0", "follow", me.follows.contains(u.id) ? "1" : "0",
				"black", me.blacks.containsKey(u.id) ? "1" : "0", "refuse", u.refuse);
	}

	private JsonObject follow(Request q) {
		User me = q.me(), u = user(q.need("fuid", "-7"));
		if (u == me)
			throw new Fail("-7", "cannot follow yourself");
		if ("1".equals(q.s("type"))) {
			if (u.blacks.containsKey(me.id))
				throw new Fail("-72", "blocked by that user");
			me.follows.add(u.id);
		} else if ("0".equals(q.s("type"))) {
			me.follows.remove(u.id);
		} else {
			throw new Fail("-5", "type is 1 or 0");
		}
		return o("contact", contact(me, u));
	}

	private JsonObject visitors(Request q) {
		User me = q.me();
		Map<String, Long> latest = new LinkedHashMap<>();
		for (int i = me.visits.size() - 1; i >= 0; i--)
			latest.putIfAbsent((String) me.visits.get(i)[0], (Long) me.visits.get(i)[1]);
		String today = LocalDate.now().toString();
		JsonObject j = list(q, new ArrayList<>(latest.entrySet()), null, "user", e -> {
			User u = users.get(e.getKey());
			return o("userid", u.id, "photo", photoOf(u), "nickname", u.nickname, "time", time(e.getValue()), "sex", u.sex,
					"age", age(u), "city_1", u.city1, "city_2", u.city2);
		});
		j.addProperty("visit_total_count", String.valueOf(me.visits.size()));
		j.addProperty("visit_total_count_today", String.valueOf(me.visits.stream().filter(v -> time((Long) v[1]).startsWith(today)).count()));
		return j;
	}

	private JsonObject report(Request q) {
		User me = q.me(), u = user(q.need("fuid", "-7"));
		String pid = q.s("pid"), type = q.s("type");
		if (!pid.isEmpty() ? !type.equals("6") && !type.matches("[1-5]") : !type.matches("[1-5]"))
			throw new Fail("-31", "report type");
		if (!pid.isEmpty() && !postsById.containsKey(pid))
			throw new Fail("-36", "no such photo");
		if (!me.reports.add(u.id + "|" + pid))
			throw new Fail("-27", "already reported");
		return new JsonObject();
	}

	private JsonObject black(Request q) {
		User me = q.me(), u = user(q.need("fuid", "-7"));
		if (u == me)
			throw new Fail("-7", "cannot block yourself");
		if ("1".equals(q.s("type"))) {
			me.blacks.put(u.id, now());
			me.follows.remove(u.id);
		} else if ("2".equals(q.s("type"))) {
			me.blacks.remove(u.id);
		} else {
			throw new Fail("-32", "type is 1 or 2");
		}
		return new JsonObject();
	}

	private JsonObject blackList(Request q) {
		List<Map.Entry<String, Long>> l = new ArrayList<>(q.me().blacks.entrySet());
		java.util.Collections.reverse(l);
		return list(q, l, null, "user", e -> {
			User u = users.get(e.getKey());
			return o("userid", u.id, "photo", photoOf(u), "nickname", u.nickname, "sex", u.sex, "age", age(u),
					"city_1", u.city1, "city_2", u.city2, "time", time(e.getValue()));
		});
	}

	private JsonObject recommendPeople(Request q) {
		User me = q.me;
		List<User> l = users.values().stream().filter(u -> u != me && !u.banned && (me == null
				|| !me.follows.contains(u.id) && !me.blacks.containsKey(u.id))).collect(Collectors.toList());
		if ("2".equals(q.s("type")))
			l.sort(Comparator.comparingLong((User u) -> -u.created).thenComparingInt(u -> -num(u.id, 0)));
		else
			l.sort(Comparator.comparingLong((User u) -> -users.values().stream().filter(f -> f.follows.contains(u.id)).count()));
		return list(q, l, null, "user", u -> person(me, u));
	}

	private JsonObject person(User me, User u) {
		List<Post> ps = live(p -> p.uid.equals(u.id) && "1".equals(p.status));
		return o("userid", u.id, "nickname", u.nickname, "content", u.sign, "whisper", ps.isEmpty() ? u.sign : ps.get(0).content,
				"photo", photoOf(u), "contact", contact(me, u), "sex", u.sex, "age", age(u), "city_1", u.city1, "city_2", u.city2);
	}

	// ---------------------------------------------------------------- chat

	private JsonObject friend(User me, User u) {
		return o("userid", u.id, "nickname", u.nickname, "city_1", u.city1, "city_2", u.city2, "photo", photoOf(u), "avatarUrl", photoOf(u), "age", age(u),
				"sex", u.sex, "black", me.blacks.containsKey(u.id) ? "1" : "0",
				"report", me.reports.stream().anyMatch(r -> r.startsWith(u.id + "|")) ? "1" : "0", "level", contact(me, u));
	}

	private JsonObject deleteFriend(Request q) {
		if (!q.me().chatFriends.remove(q.need("fuid", "-7")))
			throw new Fail("-7", "not a chat friend");
		return new JsonObject();
	}

	private JsonObject chat(User from, String toId, String content) {
		User to = user(toId);
		if (content == null || content.trim().isEmpty())
			throw new Fail("-64", "empty message");
		if ("0".equals(to.refuse) || to.blacks.containsKey(from.id))
			throw new Fail("-72", "that user takes no messages from you");
		boolean first = chats.stream().noneMatch(c -> c[0].equals(from.id) && c[1].equals(to.id) || c[0].equals(to.id) && c[1].equals(from.id));
		long t = now();
		JsonObject msg = pushDetail(to, from, first);
		msg.addProperty("content", content);
		msg.addProperty("createtime", time(t));
		if (relay == null)
			throw new Fail("-3", "no chat relay");
		try {
			relay.send(to.id, msg.toString());
		} catch (Exception e) {
			throw new Fail("-3", "relay failed: " + e);
		}
		chats.add(new String[] { from.id, to.id, content, time(t) });
		from.chatFriends.add(to.id);
		to.chatFriends.add(from.id);
		return o("createtime", time(t), "isfirst", first ? "1" : "0");
	}

	private JsonObject pushUserDetail(Request q) {
		User me = q.me(), u = user(q.need("fuid", "-7"));
		boolean first = chats.stream().noneMatch(c -> c[0].equals(u.id) && c[1].equals(me.id) || c[0].equals(me.id) && c[1].equals(u.id));
		return pushDetail(me, u, first);
	}

	/** The sender's details as the receiver's chat list stores them (XmppMessageVo). */
	private JsonObject pushDetail(User receiver, User sender, boolean first) {
		return o("type", "1", "isfirst", first ? "1" : "0", "userid", sender.id, "nickname", sender.nickname, "city_1", sender.city1,
				"city_2", sender.city2, "photo", photoOf(sender), "age", age(sender), "sex", sender.sex,
				"follow", contact(receiver, sender), "content", "", "createtime", time(now()));
	}

	// ---------------------------------------------------------------- whispers

	private Post publish(User me, String content, String subject, byte[] file, String ext) {
		content = content == null ? "" : content.trim();
		if (content.isEmpty())
			throw new Fail("-73", "empty text");
		for (String w : banned)
			if (content.contains(w))
				throw new Fail("-66", "text breaks the rules");
		int hash = Arrays.hashCode(file);
		List<Post> mineNow = live(p -> p.uid.equals(me.id));
		if (!mineNow.isEmpty() && mineNow.get(0).content.equals(content) && mineNow.get(0).imgHash == hash)
			throw new Fail("-74", "same post twice");
		if (!empty(subject) && themes.stream().noneMatch(t -> str(t, "id").equals(subject)))
			throw new Fail("-69", "no such theme");
		Post p = new Post();
		p.id = String.valueOf(nextPostId());
		p.uid = me.id;
		p.content = content;
		p.img = "w" + p.id + ext;
		p.imgHash = hash;
		p.subject = empty(subject) ? "" : subject;
		p.created = now();
		images.put(p.img, file);
		for (JsonObject t : tags)
			if (content.contains(str(t, "title")))
				p.tags.add(str(t, "id"));
		postsById.put(p.id, p);
		event(me.id, p.subject.isEmpty() ? 2 : 3, p.id);
		return p;
	}

	private JsonObject action(Request q) {
		User me = q.me();
		Post p = post(q);
		String type = q.s("type");
		if ("1".equals(type)) {
			if (!p.likes.add(me.id))
				throw new Fail("-63", "already praised");
			event(me.id, 6, p.id);
			notice(p.uid, "7", me.id, p.id, "", "");
		} else if ("2".equals(type)) {
			p.shares.add(me.id);
			notice(p.uid, "10", me.id, p.id, "", String.valueOf(p.shares.size()));
		} else if ("3".equals(type)) {
			Comment c = comment(me, p, q.need("content", "-64"));
			event(me.id, 7, p.id);
			notice(p.uid, "6", me.id, p.id, c.content, "");
			return o("id", c.id, "userid", me.id, "content", c.content);
		} else {
			throw new Fail("-5", "type is 1, 2 or 3");
		}
		return o("id", p.id, "userid", me.id, "content", "", "opt1", String.valueOf(p.likes.size()), "opt2", String.valueOf(p.shares.size()));
	}

	private JsonObject reply(Request q) {
		User me = q.me();
		Post p = post(q);
		String did = q.need("did", "-67"), duid = q.need("duid", "-68");
		if (p.comments.stream().noneMatch(c -> c.id.equals(did) && c.uid.equals(duid)))
			throw new Fail("-67", "no such comment");
		Comment c = comment(me, p, q.need("content", "-64"));
		c.did = did;
		c.duid = duid;
		notice(duid, "9", me.id, p.id, c.content, "");
		if (!p.uid.equals(duid))
			notice(p.uid, "9", me.id, p.id, c.content, "");
		return o("did", c.id, "duid", me.id);
	}

	private JsonObject comments(Request q) {
		Post p = post(q);
		List<Comment> l = new ArrayList<>(p.comments);
		java.util.Collections.reverse(l);
		return list(q, l, null, "comment", c -> {
			User u = users.get(c.uid);
			return o("id", c.id, "userid", u.id, "nickname", u.nickname, "photo", photoOf(u), "content", c.content, "createtime", time(c.created));
		});
	}

	private JsonObject deletePost(Request q) {
		Post p = postsById.get(q.need("wid", "-62"));
		if (p == null || p.deleted)
			throw new Fail(p == null ? "-62" : "-65", "no such post");
		if (!p.uid.equals(q.me().id))
			throw new Fail("-60", "not your post");
		p.deleted = true;
		return new JsonObject();
	}

	private JsonObject search(Request q) {
		String key = q.need("content", "-5");
		return posts(q, live(p -> "1".equals(p.status) && visible(q.me, p) && (p.content.contains(key)
				|| users.get(p.uid).nickname.contains(key))), "whisper");
	}

	private JsonObject tagFeed(Request q) {
		JsonObject tag = tags.stream().filter(t -> str(t, "id").equals(q.s("tid"))).findFirst().orElseThrow(() -> new Fail("-5", "no such tag"));
		return posts(q, live(p -> "1".equals(p.status) && visible(q.me, p) && (p.tags.contains(str(tag, "id"))
				|| p.content.contains(str(tag, "title")))), "whisper");
	}

	private JsonObject themeDetail(Request q) {
		String sid = q.need("sid", "-69");
		JsonObject th = themes.stream().filter(t -> str(t, "id").equals(sid)).findFirst().orElseThrow(() -> new Fail("-69", "no such theme"));
		JsonObject j = posts(q, live(p -> sid.equals(p.subject) && "1".equals(p.status) && visible(q.me, p)), "detail");
		j.addProperty("title", str(th, "title"));
		j.addProperty("content", str(th, "content"));
		j.addProperty("url", str(th, "url"));
		return j;
	}

	private JsonObject trends(Request q) {
		User me = q.me();
		List<Event> l = new ArrayList<>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Event e = events.get(i);
			Post p = postsById.get(e.wid);
			if (me.follows.contains(e.actor) && p != null && !p.deleted && "1".equals(p.status) && visible(me, p))
				l.add(e);
		}
		return list(q, l, e -> e.id, "trends", e -> {
			Post p = postsById.get(e.wid);
			User f = users.get(e.actor), w = users.get(p.uid);
			JsonObject j = o("id", e.id, "fuid", f.id, "fphoto", photoOf(f), "fnickname", f.nickname, "createtime", time(e.created),
					"title", themeTitle(p.subject), "url", img(p.img, "_300_300"), "wid", p.id, "wuid", w.id, "wphoto", photoOf(w),
					"wnickname", w.nickname, "wcreatetime", time(p.created), "wcontent", p.content);
			JsonObject pj = post(me, p);
			for (String k : new String[] { "opt1", "opt2", "opt3", "myopt1", "myopt2", "myopt3" })
				j.add(k, pj.get(k));
			j.addProperty("type", e.type);
			return j;
		});
	}

	private JsonObject handleNotice(Request q) {
		User me = q.me();
		String type = q.s("type");
		if ("3".equals(type)) {
			mine(me).forEach(n -> n.status = "2");
			return new JsonObject();
		}
		Notice n = mine(me).stream().filter(x -> x.id.equals(q.s("id"))).findFirst().orElseThrow(() -> new Fail("-70", "no such notice"));
		if ("1".equals(type))
			n.status = "2";
		else if ("2".equals(type))
			notices.remove(n);
		else
			throw new Fail("-5", "type is 1, 2 or 3");
		return new JsonObject();
	}

	private JsonObject notice(Notice n) {
		User a = users.get(n.actor);
		Post p = postsById.get(n.wid);
		User w = users.get(p.uid);
		JsonObject j = o("id", n.id, "type", n.type, "status", n.status, "nickname", a.nickname, "head", photoOf(a), "userid", a.id,
				"createtime", time(n.created), "content", n.content, "nums", n.nums, "purl", img(p.img, "_300_300"), "pid", p.id,
				"puid", w.id, "snickname", w.nickname, "wconten", p.content, "photo", photoOf(w));
		JsonObject pj = post(users.get(n.owner), p);
		for (String k : new String[] { "opt1", "opt2", "opt3", "myopt1", "myopt2", "myopt3" })
			j.add(k, pj.get(k));
		return j;
	}

	private JsonObject matchPictures(Request q) {
		String text = q.s("content");
		List<JsonObject> l = new ArrayList<>(pictures);
		l.sort(Comparator.comparingInt(p -> {
			for (JsonElement w : p.getAsJsonArray("words"))
				if (text.contains(w.getAsString()))
					return 0;
			return 1;
		}));
		return list(q, l, null, "picture", p -> o("id", str(p, "id"), "url", str(p, "url")));
	}

	private JsonObject banners(Request q) {
		JsonArray a = new JsonArray();
		for (JsonObject b : banners) {
			JsonObject j = o("type", str(b, "type"), "purl", str(b, "purl"), "pid", str(b, "pid"), "title", str(b, "title"), "durl", str(b, "durl"));
			Post p = postsById.get(str(b, "pid"));
			if ("2".equals(str(b, "type"))) {
				if (p == null || p.deleted)
					continue;
				post(q.me, p).entrySet().forEach(e -> { if (!j.has(e.getKey())) j.add(e.getKey(), e.getValue()); });
			}
			a.add(j);
		}
		JsonObject body = new JsonObject();
		body.add("banner", a);
		return body;
	}

	private JsonObject theme(JsonObject t) {
		String id = str(t, "id");
		long n = live(p -> id.equals(p.subject)).stream().map(p -> p.uid).distinct().count();
		return o("id", id, "title", str(t, "title"), "url", str(t, "url"), "content", str(t, "content"), "jnums", String.valueOf(n));
	}

	private JsonObject tag(JsonObject t) {
		JsonObject j = o("id", str(t, "id"), "title", str(t, "title"), "url", str(t, "url"));
		j.addProperty("hot", t.get("hot").getAsInt());
		return j;
	}

	/** A whisper list: cursor paging on lastid where the app sends one (the item's id), else page numbers. */
	private JsonObject posts(Request q, List<Post> l, String key) {
		return list(q, l, p -> p.id, key, p -> post(q.me, p));
	}

	private JsonObject post(User me, Post p) {
		User owner = users.get(p.uid);
		boolean commented = me != null && p.comments.stream().anyMatch(c -> c.uid.equals(me.id));
		return o("id", p.id, "newid", p.id, "wid", p.id, "userid", p.uid, "wuid", p.uid, "url", img(p.img, "_300_300"),
				"bigUrl", img(p.img, "_640_1136"), "content", p.content, "createtime", time(p.created),
				"opt1", String.valueOf(p.likes.size()), "opt2", String.valueOf(p.shares.size()), "opt3", String.valueOf(p.comments.size()),
				"myopt1", me != null && p.likes.contains(me.id) ? "1" : "0", "myopt2", me != null && p.shares.contains(me.id) ? "1" : "0",
				"myopt3", commented ? "1" : "0", "nickname", owner.nickname, "photo", photoOf(owner), "city_1", owner.city1, "city_2", owner.city2,
				"status", p.status, "title", themeTitle(p.subject), "contact", contact(me, owner), "version", "");
	}

	// ---------------------------------------------------------------- helpers

	private <T> JsonObject list(Request q, List<T> all, Function<T, String> idOf, String key, Function<T, JsonObject> json) {
		int start = (q.page - 1) * q.size;
		String last = q.s("lastid");
		if (idOf != null && !last.isEmpty()) {
			for (int i = 0; i < all.size(); i++)
				if (last.equals(idOf.apply(all.get(i))))
					start = i + 1;
		}
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, start); i < Math.min(all.size(), start + q.size); i++)
			a.add(json.apply(all.get(i)));
		JsonObject body = new JsonObject();
		body.add(key, a);
		body.add("pager", o("currentPage", String.valueOf(q.page), "pagesize", String.valueOf(q.size), "totalRows", String.valueOf(all.size())));
		return body;
	}

	/** Posts not deleted, newest first. */
	private List<Post> live(java.util.function.Predicate<Post> f) {
		List<Post> l = postsById.values().stream().filter(p -> !p.deleted && f.test(p)).collect(Collectors.toList());
		java.util.Collections.reverse(l);
		return l;
	}

	private boolean visible(User me, Post p) {
		return me == null || !me.blacks.containsKey(p.uid);
	}

	private List<Notice> mine(User me) {
		List<Notice> l = notices.stream().filter(n -> n.owner.equals(me.id)).collect(Collectors.toList());
		java.util.Collections.reverse(l);
		return l;
	}

	private Post post(Request q) {
		Post p = postsById.get(q.need("wid", "-62"));
		if (p == null)
			throw new Fail("-62", "no such post");
		if (p.deleted)
			throw new Fail("-65", "post deleted");
		if (!q.s("wuid").isEmpty() && !q.s("wuid").equals(p.uid))
			throw new Fail("-61", "wuid is not the owner");
		return p;
	}

	private Comment comment(User me, Post p, String content) {
		Comment c = new Comment();
		c.id = String.valueOf(++seq);
		c.uid = me.id;
		c.content = content;
		c.created = now();
		p.comments.add(c);
		return c;
	}

	private void notice(String owner, String type, String actor, String wid, String content, String nums) {
		if (owner.equals(actor))
			return;
		Notice n = new Notice();
		n.id = String.valueOf(++seq);
		n.owner = owner;
		n.type = type;
		n.actor = actor;
		n.wid = wid;
		n.content = content;
		n.nums = nums;
		n.created = now();
		notices.add(n);
	}

	private void event(String actor, int type, String wid) {
		Event e = new Event();
		e.id = String.valueOf(++seq);
		e.actor = actor;
		e.type = type;
		e.wid = wid;
		e.created = now();
		events.add(e);
	}

	private void sms(String mobile, String code, String text) {
		String key = mobile + "|" + LocalDate.now();
		int n = smsPerDay.getOrDefault(key, 0);
		if (n >= 10)
			throw new Fail("-57", "too many SMS today");
		smsPerDay.put(key, n + 1);
		lastSms.put(mobile, text);
		lastCode.put(mobile, code);
		System.out.println("[stub-server] SMS to " + mobile + ": " + text);
	}

	private void refreshTimes(User u) {
		String today = LocalDate.now().toString();
		if (!today.equals(u.timesDay)) {
			u.timesDay = today;
			u.times = shakesPerDay;
		}
	}

	private User userFromToken(String token) {
		if (empty(token))
			return null;
		for (User u : users.values())
			if (token.equals(u.token))
				return u;
		return null;
	}

	private User byMobile(String m) {
		return users.values().stream().filter(u -> u.mobile.equals(m)).findFirst().orElse(null);
	}

	private User user(String id) {
		User u = users.get(id);
		if (u == null)
			throw new Fail("-6", "no such user");
		return u;
	}

	private String mobile(Request q) {
		String m = q.need("mobile", "-38");
		if (!m.matches("1\\d{10}"))
			throw new Fail("-38", "mobile is 11 digits");
		return m;
	}

	private static String sex(String s) {
		if (!s.equals("1") && !s.equals("2"))
			throw new Fail("-30", "sex is 1 or 2");
		return s;
	}

	private static String date(String s) {
		try {
			return LocalDate.parse(s.trim()).toString();
		} catch (RuntimeException e) {
			throw new Fail("-5", "date is yyyy-MM-dd");
		}
	}

	private static String contact(User me, User u) {
		if (me == null || me == u || !me.follows.contains(u.id))
			return "0";
		return u.follows.contains(me.id) ? "2" : "1";
	}

	private static String age(User u) {
		return u.birthday.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears());
	}

	private String photoOf(User u) {
		return u.photo.isEmpty() ? img("avatar.png", "_300x300") : u.photo;
	}

	private String themeTitle(String sid) {
		return themes.stream().filter(t -> str(t, "id").equals(sid)).map(t -> str(t, "title")).findFirst().orElse("");
	}

	/** The URL of a stored picture, with a size token before the extension (GET ignores the token). */
	String img(String name, String size) {
		int dot = name.lastIndexOf('.');
		return base + "/img/" + name.substring(0, dot) + size + name.substring(dot);
	}

	private static String ext(String fileName, byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
			return ".png";
		if (fileName != null && fileName.matches(".*\\.(png|gif|webp)$"))
			return fileName.substring(fileName.lastIndexOf('.'));
		return ".jpg";
	}

	private int nextUserId() {
		return users.keySet().stream().mapToInt(s -> num(s, 0)).max().orElse(10000) + 1;
	}

	private int nextPostId() {
		return postsById.keySet().stream().mapToInt(s -> num(s, 0)).max().orElse(0) + 1;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String time(long t) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(TIME);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static JsonObject o(String... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			j.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return j;
	}

	static String str(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static JsonObject obj(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	// ---------------------------------------------------------------- seed

	private static JsonObject readSeed() {
		try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
			if (in != null)
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			return JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not found on the class path or in stubs/server", e);
		}
	}

	private List<JsonObject> objs(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** Named pictures in the seed are drawn here, as small PNGs of the colour given. */
	private String picture(JsonObject j, String name) {
		images.put(name, Png.make(Integer.parseInt(str(j, "color"), 16), 120, 120));
		return name;
	}

	private void loadSeed(JsonObject seed) {
		shakesPerDay = seed.get("shakesPerDay").getAsInt();
		banned = new HashSet<>();
		seed.getAsJsonArray("banned").forEach(e -> banned.add(e.getAsString()));
		cities = objs(seed, "cities");
		long t0 = now();
		for (JsonObject j : objs(seed, "users")) {
			User u = new User();
			u.id = str(j, "id");
			u.mobile = str(j, "mobile");
			u.pwd = str(j, "pwd");
			u.sex = str(j, "sex");
			u.nickname = str(j, "nickname");
			u.birthday = str(j, "birthday");
			u.sign = str(j, "sign");
			u.city1 = str(j, "city_1");
			u.city2 = str(j, "city_2");
			u.created = t0 - 86400000L * j.get("daysAgo").getAsInt();
			String name = picture(j, "u" + u.id + "_0.png");
			u.photo = img(name, "_300x300");
			u.photoBig = img(name, "");
			j.getAsJsonArray("follows").forEach(e -> u.follows.add(e.getAsString()));
			users.put(u.id, u);
		}
		themes = objs(seed, "themes");
		themes.forEach(t -> t.addProperty("url", img(picture(t, "t" + str(t, "id") + ".png"), "")));
		tags = objs(seed, "tags");
		tags.forEach(t -> t.addProperty("url", img(picture(t, "g" + str(t, "id") + ".png"), "")));
		pictures = objs(seed, "pictures");
		pictures.forEach(t -> t.addProperty("url", img(picture(t, "m" + str(t, "id") + ".png"), "_640_1136")));
		for (JsonObject j : objs(seed, "posts")) {
			Post p = new Post();
			p.id = str(j, "id");
			p.uid = str(j, "user");
			p.content = str(j, "content");
			p.subject = str(j, "subject");
			p.img = picture(j, "w" + p.id + ".png");
			p.created = t0 - 3600000L * j.get("hoursAgo").getAsInt();
			for (JsonObject t : tags)
				if (p.content.contains(str(t, "title")))
					p.tags.add(str(t, "id"));
			postsById.put(p.id, p);
			Event e = new Event();
			e.id = String.valueOf(++seq);
			e.actor = p.uid;
			e.type = p.subject.isEmpty() ? 2 : 3;
			e.wid = p.id;
			e.created = p.created;
			events.add(e);
			for (JsonElement l : j.getAsJsonArray("likes")) {
				p.likes.add(l.getAsString());
				notice(p.uid, "7", l.getAsString(), p.id, "", "");
			}
			for (JsonElement ce : j.getAsJsonArray("comments")) {
				Comment c = comment(users.get(str(ce.getAsJsonObject(), "user")), p, str(ce.getAsJsonObject(), "content"));
				c.created = p.created + 600000L;
				notice(p.uid, "6", c.uid, p.id, c.content, "");
			}
		}
		banners = objs(seed, "banners");
		int i = 0;
		for (JsonObject b : banners)
			b.addProperty("purl", img(picture(b, "b" + (++i) + ".png"), ""));
	}
}
