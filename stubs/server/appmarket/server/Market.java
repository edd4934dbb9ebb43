// 市场服务器替身（stand-in）的业务部分：目录、账号与记录都在这里。
package appmarket.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * 替身服务器的业务：商店目录的各列表、详情、评论、升级与日志，账号、留言、投诉、APK 上传，以及积分网页。
 * 回复的键是应用响应类的字段名；成功 code 0，失败 code -1 带 message。调用方持有本对象的锁。
 */
class Market {
	static final String STORE = "http://appstore.appmarket.example", USER = "http://user.appmarket.example";
	static final long DAY = 86400000L;
	static final int[] GRADES = {0, 100, 300, 600, 1000}; // V1..V5 起点积分
	static final String[] AI_KEYS = {"id", "appname", "packege", "version", "versionCode", "download", "author", "checks", "resume", "intro"};
	static final String[] BEAN_KEYS = {"accountId", "accountNum", "nickName", "realName", "mobile", "address", "headLarge", "headMedium", "headSmall"};

	final JsonObject cat;
	final File dataDir;
	final long t0 = System.currentTimeMillis();
	final Random random = new Random();
	final List<JsonObject> apps = new ArrayList<JsonObject>();
	final Map<Integer, JsonObject> byId = new HashMap<Integer, JsonObject>();
	final Map<Integer, Integer> groupOf = new HashMap<Integer, Integer>(); // 子分类 → 分类组
	final Set<Integer> gameGroups = new HashSet<Integer>();
	final Map<String, Integer> persons = new HashMap<String, Integer>(); // 设备 → personId
	final Map<String, JsonObject> accounts = new LinkedHashMap<String, JsonObject>();
	final Map<Integer, List<JsonObject>> comments = new HashMap<Integer, List<JsonObject>>(); // 新的在前
	final List<JsonObject> messages = new ArrayList<JsonObject>(), complaints = new ArrayList<JsonObject>();
	final Map<String, String> codes = new HashMap<String, String>(); // 账号 → 邮件验证码
	final Map<String, Integer> points = new HashMap<String, Integer>(); // "a"+账号ID 或 "d"+imei → 积分
	final Set<String> rewarded = new HashSet<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<String, TreeMap<Integer, byte[]>>();
	final Map<String, byte[]> apks = new HashMap<String, byte[]>();
	int nextId = 1, nextAccount = 10001;

	Market(File dataDir) throws IOException {
		this.dataDir = dataDir;
		File f = new File("stubs/server/catalogue.json");
		InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : Market.class.getResourceAsStream("/catalogue.json");
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			cat = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonObject g : objs(cat, "molds")) {
			for (JsonElement s : g.getAsJsonArray("subs")) {
				groupOf.put(s.getAsJsonArray().get(0).getAsInt(), i(g, "id"));
			}
			if (i(g, "game") == 1) {
				gameGroups.add(i(g, "id"));
			}
		}
		for (JsonObject a : objs(cat, "apps")) {
			apps.add(a);
			byId.put(i(a, "id"), a);
		}
		for (JsonObject a : objs(cat, "accounts")) {
			JsonObject acc = a.deepCopy();
			accounts.put(s(a, "accountNum"), acc);
			points.put("a" + i(a, "accountId"), i(a, "points"));
			nextAccount = Math.max(nextAccount, i(a, "accountId") + 1);
		}
		for (JsonObject c : objs(cat, "comments")) {
			JsonObject acc = accounts.get(s(c, "accountNum"));
			comment(i(c, "app"), acc, c, t0 - i(c, "daysAgo") * DAY);
		}
		for (JsonObject m : objs(cat, "messages")) {
			JsonObject o = m.deepCopy();
			o.remove("accountNum");
			o.remove("daysAgo");
			o.addProperty("owner", "a" + i(accounts.get(s(m, "accountNum")), "accountId"));
			o.addProperty("addTime", t0 - i(m, "daysAgo") * DAY);
			messages.add(o);
		}
		for (JsonObject c : objs(cat, "complaints")) {
			JsonObject o = c.deepCopy();
			o.remove("accountNum");
			o.addProperty("owner", "a" + i(accounts.get(s(c, "accountNum")), "accountId"));
			complaints.add(o);
		}
	}

	Object answer(StandInServer.Call c) {
		boolean direct = !c.host.endsWith(".example"); // 直连（不经代理）时只看路径
		Object r = null;
		if (direct || c.host.equals("appstore.appmarket.example")) {
			r = store(c);
		}
		if (r == null && (direct || c.host.equals("user.appmarket.example"))) {
			r = user(c);
		}
		return r != null ? r : page(c);
	}

	// ---------------------------------------------------------------- 商店

	JsonObject store(StandInServer.Call c) {
		JsonObject q = c.data, o = ok();
		switch (c.path) {
		case "/app/initio": {
			String dev = s(q, "imei").isEmpty() ? s(q, "clientId") : s(q, "imei");
			Integer pid = persons.get(dev);
			if (pid == null) {
				persons.put(dev, pid = 5001 + persons.size());
			}
			o.addProperty("personId", pid);
			o.addProperty("isLock", 0);
			o.addProperty("enkey", StandInServer.KEY);
			o.addProperty("iScore", 0);
			o.addProperty("picture", STORE + "/files/splash/" + s(cat, "splash") + ".png");
			o.add("exitAds", ad(cat.getAsJsonObject("exitAd")));
			return o;
		}
		case "/best/index": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject b : objs(cat, "best")) {
				JsonObject item = b.has("id") ? ai(byId.get(i(b, "id"))) : new JsonObject();
				item.addProperty("type", i(b, "type"));
				if (b.has("ads")) {
					item.add("ads", ads(b.getAsJsonArray("ads")));
				}
				l.add(item);
			}
			return page(l, q);
		}
		case "/app/hot":
			return page(ais(list("app", "week")), q);
		case "/app/newest":
			return page(ais(list("app", "date")), q);
		case "/app/ranking":
			return page(ais(list("app", "download")), q);
		case "/game/hot":
			return page(ais(list("game", "week")), q);
		case "/game/net":
		case "/game/single": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : list("game", "download")) {
				if ((i(a, "net") == 1) == c.path.equals("/game/net")) {
					l.add(a);
				}
			}
			return page(ais(l), q);
		}
		case "/rank/soar":
			return page(ais(list(null, "soar")), q);
		case "/rank/newest":
			return page(ais(list(null, "date")), q);
		case "/rank/download":
			return page(ais(list(null, "download")), q);
		case "/app/mold":
		case "/game/mold": {
			JsonArray d = new JsonArray();
			for (JsonObject g : objs(cat, "molds")) {
				if ((i(g, "game") == 1) == c.path.startsWith("/game")) {
					JsonObject m = new JsonObject();
					m.addProperty("title", s(g, "title"));
					m.addProperty("ico", STORE + "/files/mold/" + i(g, "id") + ".png");
					JsonArray subs = new JsonArray();
					for (JsonElement e : g.getAsJsonArray("subs")) {
						JsonObject sub = new JsonObject();
						sub.addProperty("id", e.getAsJsonArray().get(0).getAsInt());
						sub.addProperty("parentId", i(g, "id"));
						sub.addProperty("title", e.getAsJsonArray().get(1).getAsString());
						subs.add(sub);
					}
					m.add("molds", subs);
					d.add(m);
				}
			}
			o.add("data", d);
			return o;
		}
		case "/app/mold/list":
		case "/game/mold/list": {
			// sid 为子分类；sid 等于 masterId（或为 0）时取整组
			int master = i(q, "masterId"), sid = i(q, "sid");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : list(c.path.startsWith("/game") ? "game" : "app", "download")) {
				int m = i(a, "mold");
				if (m == sid || ((sid == master || sid == 0) && Integer.valueOf(master).equals(groupOf.get(m)))) {
					l.add(a);
				}
			}
			return page(ais(l), q);
		}
		case "/app/must": {
			JsonArray d = new JsonArray();
			for (JsonObject g : objs(cat, "must")) {
				JsonObject m = new JsonObject();
				m.addProperty("moldId", i(g, "moldId"));
				m.addProperty("name", s(g, "name"));
				List<JsonObject> l = ids(g.getAsJsonArray("apps"));
				m.add("apps", array(ais(l.subList(0, Math.min(4, l.size())))));
				d.add(m);
			}
			o.add("data", d);
			return o;
		}
		case "/app/must/list":
			for (JsonObject g : objs(cat, "must")) {
				if (i(g, "moldId") == i(q, "sid")) {
					return page(ais(ids(g.getAsJsonArray("apps"))), q);
				}
			}
			return page(new ArrayList<JsonObject>(), q);
		case "/app/search": {
			String key = s(q, "key").trim().toLowerCase();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : list(null, "download")) {
				if (!key.isEmpty() && s(a, "appname").toLowerCase().contains(key)) {
					l.add(a);
				}
			}
			return page(ais(l), q);
		}
		case "/app/search/hot": {
			List<JsonObject> hot = list(null, "week");
			o.add("data", array(ais(hot.subList(0, Math.min(8, hot.size())))));
			o.add("keys", cat.get("hotKeys"));
			JsonArray hints = new JsonArray();
			for (JsonObject a : list(null, "soar").subList(0, Math.min(3, hot.size()))) {
				JsonObject h = new JsonObject();
				h.addProperty("id", i(a, "id"));
				h.addProperty("appname", s(a, "appname"));
				hints.add(h);
			}
			o.add("searchs", hints);
			return o;
		}
		case "/subject/list": {
			// 第一页的第一项是带横幅广告的伪专题
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (cat.getAsJsonArray("banner").size() > 0) {
				JsonObject b = new JsonObject();
				b.addProperty("id", 0);
				b.add("ads", ads(cat.getAsJsonArray("banner")));
				l.add(b);
			}
			for (JsonObject t : objs(cat, "subjects")) {
				l.add(subject(t));
			}
			return page(l, q);
		}
		case "/subject/detail":
			for (JsonObject t : objs(cat, "subjects")) {
				if (i(t, "id") == i(q, "sid")) {
					JsonObject d = subject(t);
					for (String k : new String[] {"content", "model", "bgColor", "txtColor"}) {
						d.add(k, t.get(k));
					}
					d.addProperty("images", STORE + "/files/ad/subject-" + i(t, "id") + "-head.png");
					o.add("data", d);
					o.add("apps", array(ais(ids(t.getAsJsonArray("apps")))));
					o.addProperty("iScore", 0);
					return o;
				}
			}
			return fail("专题不存在");
		case "/app/detail": {
			JsonObject a = app(q);
			if (a == null) {
				return fail("应用不存在");
			}
			JsonObject d = ai(a);
			JsonArray shots = new JsonArray();
			for (int n = 1; n <= 3; n++) {
				shots.add(STORE + "/files/shot/" + i(a, "id") + "-" + n + ".png");
			}
			d.add("images", shots);
			// 推荐：同一分类组里下载多的，至多 8 个
			List<JsonObject> rec = new ArrayList<JsonObject>();
			for (JsonObject b : list(null, "download")) {
				if (b != a && rec.size() < 8 && groupOf.get(i(b, "mold")).equals(groupOf.get(i(a, "mold")))) {
					rec.add(b);
				}
			}
			o.add("data", d);
			o.add("apps", array(ais(rec)));
			o.addProperty("iScore", 0);
			return o;
		}
		case "/app/handler": {
			JsonObject a = app(q);
			if (a == null) {
				return fail("应用不存在");
			}
			o.addProperty("data", apkUrl(a));
			return o;
		}
		case "/version/check": {
			JsonObject rel = cat.getAsJsonObject("client");
			o.addProperty("isExist", i(rel, "versionCode") > i(q, "versionCode") ? 1 : 0);
			o.addProperty("version", s(rel, "version"));
			o.addProperty("filesize", mb(rel));
			o.addProperty("introduction", s(rel, "introduction"));
			o.addProperty("appurl", apkUrl(rel));
			return o;
		}
		case "/just/index":
			for (String k : new String[] {"100", "101", "102"}) {
				List<JsonObject> l = just(Integer.parseInt(k));
				JsonObject j = new JsonObject();
				j.add("apps", array(l.subList(0, Math.min(20, l.size()))));
				j.addProperty("total", l.size());
				o.add("data_" + k, j);
			}
			return o;
		case "/just/list":
			return page(just(i(q, "sid")), q);
		case "/app/upgrade": {
			// 客户端版本号低于目录的应用可升级
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject d : objs(q, "arrays")) {
				for (JsonObject a : apps) {
					if (s(a, "packege").equals(s(d, "packege")) && i(a, "versionCode") > i(d, "versionCode")) {
						l.add(ai(a));
					}
				}
			}
			o.add("data", array(l));
			o.addProperty("total", l.size());
			return o;
		}
		case "/app/logs": {
			// 有奖下载区的应用装好（type 1）时给积分，每人每个应用一次
			int got = 0;
			for (JsonObject log : objs(q, "logs")) {
				if (i(log, "type") == 1) {
					JsonObject a = byId.containsKey(i(log, "app_id")) ? byId.get(i(log, "app_id")) : byPackege(s(log, "packege"));
					got += a == null ? 0 : reward(who(q), i(a, "id"));
				}
			}
			o.addProperty("iScore", got);
			return o;
		}
		case "/feedback/add":
			return s(q, "content").trim().isEmpty() ? fail("反馈内容为空") : o;
		case "/app/logs/exts":
			return o;
		case "/app/about":
			o.addProperty("data", s(cat, "about"));
			return o;
		case "/app/comments/list": {
			List<JsonObject> l = comments(i(q, "sid"));
			int good = 0, usual = 0, bad = 0, sum = 0;
			for (JsonObject m : l) {
				int k = i(m, "commQuality");
				sum += k == 2 ? 1 : k == 3 ? 3 : 5;
				if (k == 2) {
					bad++;
				} else if (k == 3) {
					usual++;
				} else {
					good++;
				}
			}
			int n = Math.max(1, l.size());
			o = page(l, q);
			o.addProperty("score", String.format(java.util.Locale.ROOT, "%.1f", l.isEmpty() ? 0.0 : sum * 1.0 / l.size()));
			o.addProperty("rGood", good * 100 / n);
			o.addProperty("rUsual", usual * 100 / n);
			o.addProperty("rBad", bad * 100 / n);
			o.addProperty("comments", l.size());
			return o;
		}
		case "/app/comments/add": {
			JsonObject a = byId.get(i(q, "sid"));
			if (a == null || s(q, "commContext").trim().isEmpty()) {
				return fail("评论失败");
			}
			comment(i(a, "id"), byAccountId(i(q, "accountId")), q, System.currentTimeMillis());
			return o;
		}
		case "/app/comments/laud":
			for (List<JsonObject> l : comments.values()) {
				for (JsonObject m : l) {
					if (i(m, "id") == i(q, "sid")) {
						m.addProperty("commPraise", i(m, "commPraise") + 1);
						return o;
					}
				}
			}
			return fail("评论不存在");
		case "/join/duiba/uri":
		case "/join/duiba/operate": {
			// 积分商城地址；带 redirect 时登录后回到那一页
			String url = "http://points.example/market/score?soure=2&accountId=" + i(q, "accountId");
			o.addProperty("url", s(q, "redirect").isEmpty() ? url : url + "&redirect=" + enc(s(q, "redirect")));
			return o;
		}
		}
		return null;
	}

	List<JsonObject> list(String kind, String by) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : apps) {
			if (kind == null || kind.equals(gameGroups.contains(groupOf.get(i(a, "mold"))) ? "game" : "app")) {
				l.add(a);
			}
		}
		l.sort((a, b) -> Double.compare(score(b, by), score(a, by)));
		return l;
	}

	double score(JsonObject a, String by) {
		if (by.equals("date")) {
			return date(a);
		}
		return by.equals("soar") ? i(a, "week") * 1.0 / Math.max(1, i(a, "download")) : i(a, by);
	}

	/** 先锋区：100 劲爆内测、101 有奖下载（带截止时间）、102 全新上线（按更新日期） */
	List<JsonObject> just(int sid) {
		if (sid == 102) {
			return ais(list(null, "date"));
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonArray ids = cat.getAsJsonObject("just").getAsJsonArray("" + sid);
		for (int n = 0; ids != null && n < ids.size(); n++) {
			JsonElement e = ids.get(n);
			JsonObject a = ai(byId.get(e.isJsonObject() ? i(e.getAsJsonObject(), "id") : e.getAsInt()));
			if (e.isJsonObject()) {
				a.addProperty("finishTime", t0 + i(e.getAsJsonObject(), "days") * DAY);
			}
			l.add(a);
		}
		return l;
	}

	/** 有奖下载区里未截止的应用给积分，每人每个应用一次 */
	int reward(String who, int appId) {
		for (JsonObject e : objs(cat.getAsJsonObject("just"), "101")) {
			if (i(e, "id") == appId && t0 + i(e, "days") * DAY >= System.currentTimeMillis() && rewarded.add(who + "/" + appId)) {
				points.put(who, points(who) + i(e, "points"));
				return i(e, "points");
			}
		}
		return 0;
	}

	int points(String who) {
		return points.containsKey(who) ? points.get(who) : 0;
	}

	JsonObject ai(JsonObject a) {
		JsonObject o = new JsonObject();
		for (String k : AI_KEYS) {
			if (a.has(k)) {
				o.add(k, a.get(k));
			}
		}
		o.addProperty("size", mb(a));
		o.addProperty("updateDate", date(a));
		o.addProperty("ico", STORE + "/files/icon/" + i(a, "id") + ".png");
		o.addProperty("picture", STORE + "/files/pic/" + i(a, "id") + ".png");
		o.addProperty("commentTotal", comments(i(a, "id")).size());
		return o;
	}

	List<JsonObject> ais(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject a : l) {
			r.add(ai(a));
		}
		return r;
	}

	JsonObject ad(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.addProperty("picture", STORE + "/files/ad/" + s(a, "picture") + ".png");
		return o;
	}

	JsonArray ads(JsonArray l) {
		JsonArray r = new JsonArray();
		for (JsonElement e : l) {
			r.add(ad(e.getAsJsonObject()));
		}
		return r;
	}

	JsonObject subject(JsonObject t) {
		JsonObject o = new JsonObject();
		o.addProperty("id", i(t, "id"));
		o.addProperty("title", s(t, "title"));
		o.addProperty("ico", STORE + "/files/ad/subject-" + i(t, "id") + ".png");
		return o;
	}

	List<JsonObject> ids(JsonArray l) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : l) {
			r.add(byId.get(e.getAsInt()));
		}
		return r;
	}

	/** 按 sid 找应用，找不到再按包名 */
	JsonObject app(JsonObject q) {
		JsonObject a = byId.get(i(q, "sid"));
		return a != null ? a : byPackege(s(q, "packege"));
	}

	JsonObject byPackege(String p) {
		for (JsonObject a : apps) {
			if (s(a, "packege").equals(p)) {
				return a;
			}
		}
		return null;
	}

	String apkUrl(JsonObject a) {
		return STORE + "/apk/" + s(a, "packege") + "-" + i(a, "versionCode") + ".apk";
	}

	/** 这个 APK 文件名的大小，不认识时为 -1 */
	long apkSize(String name) {
		JsonObject rel = cat.getAsJsonObject("client");
		if (apkUrl(rel).endsWith("/" + name)) {
			return i(rel, "bytes");
		}
		for (JsonObject a : apps) {
			if (apkUrl(a).endsWith("/" + name)) {
				return i(a, "bytes");
			}
		}
		return -1;
	}

	List<JsonObject> comments(int app) {
		List<JsonObject> l = comments.get(app);
		if (l == null) {
			comments.put(app, l = new ArrayList<JsonObject>());
		}
		return l;
	}

	void comment(int app, JsonObject acc, JsonObject from, long time) {
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId++);
		m.addProperty("accountId", i(acc, "accountId"));
		m.addProperty("accountNum", s(acc, "accountNum"));
		m.addProperty("nickName", acc != null ? s(acc, "nickName") : s(from, "nickName"));
		m.addProperty("headImage", s(acc, "headSmall"));
		m.addProperty("commContext", s(from, "commContext"));
		m.addProperty("commPraise", i(from, "commPraise"));
		m.addProperty("commQuality", i(from, "commQuality"));
		m.addProperty("commTime", time);
		List<JsonObject> l = comments(app);
		int at = 0;
		while (at < l.size() && l.get(at).get("commTime").getAsLong() > time) {
			at++;
		}
		l.add(at, m);
	}

	// ---------------------------------------------------------------- 账号、留言、投诉

	JsonObject user(StandInServer.Call c) {
		JsonObject q = c.data, o = ok();
		String num = s(q, "accountNum");
		JsonObject acc = accounts.get(num);
		switch (c.path) {
		case "/account/reg.do":
			if (acc != null) {
				return status(o, 1);
			}
			if (num.isEmpty() || s(q, "password").isEmpty()) {
				return status(o, 2);
			}
			acc = new JsonObject();
			acc.addProperty("accountId", nextAccount++);
			acc.addProperty("accountNum", num);
			acc.addProperty("password", s(q, "password"));
			acc.addProperty("email", s(q, "email"));
			acc.addProperty("nickName", num);
			accounts.put(num, acc);
			return status(o, 0);
		case "/account/login.do":
			if (acc == null) {
				return status(o, -1);
			}
			if (!s(acc, "password").equals(s(q, "password"))) {
				return status(o, 1);
			}
			o.add("data", bean(acc));
			return status(o, 0);
		case "/account/check/num.do":
			if (acc == null) {
				return status(o, -1);
			}
			o.addProperty("email", s(acc, "email"));
			return status(o, 1);
		case "/account/send/email.do": {
			if (acc == null || !s(acc, "email").equalsIgnoreCase(s(q, "email").trim())) {
				return status(o, -1);
			}
			String code = "" + (100000 + random.nextInt(900000));
			codes.put(num, code);
			String mail = "To: " + s(acc, "email") + "\nSubject: 找回密码\n\n账号 " + num + " 的验证码是 " + code + "\n";
			System.out.println("[mail] " + mail.replace('\n', ' '));
			write("mail/" + num + ".txt", mail.getBytes(StandardCharsets.UTF_8));
			return status(o, 0);
		}
		case "/account/check/code.do":
			return status(o, acc != null && codeOk(q) ? 0 : 1);
		case "/account/update/password.do":
			if (acc == null || s(q, "password").isEmpty()) {
				return status(o, 1);
			}
			if (!codeOk(q)) {
				return status(o, 2);
			}
			acc.addProperty("password", s(q, "password"));
			codes.remove(num);
			return status(o, 0);
		case "/account/update/info.do": {
			JsonObject d = q.has("data") && q.get("data").isJsonObject() ? q.getAsJsonObject("data") : new JsonObject();
			JsonObject a = byAccountId(i(d, "accountId") > 0 ? i(d, "accountId") : i(q, "accountId"));
			if (a == null) {
				return status(o, 1);
			}
			for (String k : new String[] {"nickName", "realName", "mobile", "address"}) {
				if (d.has(k)) {
					a.add(k, d.get(k));
				}
			}
			return status(o, 0);
		}
		case "/account/get/byid.do": {
			JsonObject a = byAccountId(i(q, "accountId"));
			if (a == null) {
				return status(o, -1);
			}
			o.add("data", bean(a));
			return status(o, 0);
		}
		case "/account/check/email.do":
			for (JsonObject a : accounts.values()) {
				if (s(a, "email").equalsIgnoreCase(s(q, "email"))) {
					return status(o, 1);
				}
			}
			return status(o, 0);
		case "/account/quit.do":
			return status(o, 0);
		case "/account/upload/image.do": {
			JsonObject a = byAccountId(i(q, "accountId"));
			if (a == null || c.file == null) {
				return status(o, 1);
			}
			String url = save("head-" + i(a, "accountId") + "-" + nextId++ + "." + ext(q), c.file);
			for (String k : new String[] {"headLarge", "headMedium", "headSmall"}) {
				a.addProperty(k, url);
				o.addProperty(k, url);
			}
			return status(o, 0);
		}
		case "/message/upload/image.do":
			if (c.file == null) {
				return status(o, 1);
			}
			o.addProperty("imageUrl", save("msg-" + nextId++ + "." + ext(q), c.file));
			return status(o, 0);
		case "/message/list.do": {
			JsonArray d = new JsonArray();
			for (int n = messages.size() - 1; n >= 0; n--) {
				if (s(messages.get(n), "owner").equals(who(q))) {
					JsonObject m = messages.get(n).deepCopy();
					m.remove("owner");
					d.add(m);
				}
			}
			o.add("data", d);
			return status(o, 0);
		}
		case "/message/add.do": {
			if (s(q, "content").trim().isEmpty() && s(q, "imageUrl").isEmpty()) {
				return status(o, 1);
			}
			JsonObject m = new JsonObject();
			m.addProperty("owner", who(q));
			for (String k : new String[] {"msgType", "content", "version", "imageUrl"}) {
				if (q.has(k)) {
					m.add(k, q.get(k));
				}
			}
			m.addProperty("addTime", System.currentTimeMillis());
			messages.add(m);
			return status(o, 0);
		}
		case "/getShopName.do": {
			JsonArray d = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("shops")) {
				JsonObject b = new JsonObject();
				b.add("shop_name", e);
				d.add(b);
			}
			o.add("data", d);
			return o;
		}
		case "/complaint.do": {
			// data：0 已举报，1 举报过，2 失败；isUpload 0 时请客户端上传 APK
			String pkg = s(q, "packege");
			if (pkg.isEmpty() || s(q, "appname").isEmpty()) {
				o.addProperty("data", 2);
				return o;
			}
			for (JsonObject r : complaints) {
				if (s(r, "owner").equals(who(q)) && s(r, "packege").equals(pkg) && s(r, "version").equals(s(q, "version"))) {
					o.addProperty("data", 1);
					o.addProperty("isUpload", 1);
					return o;
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("owner", who(q));
			for (String k : new String[] {"appname", "version", "packege", "content", "complainantname", "file_encrypt"}) {
				r.addProperty(k, s(q, k));
			}
			r.addProperty("shop_name", s(q, "source"));
			r.addProperty("explains", "");
			r.addProperty("resolved", 0);
			complaints.add(r);
			o.addProperty("data", 0);
			o.addProperty("isUpload", apks.containsKey(pkg + ".apk") ? 1 : 0);
			return o;
		}
		case "/getUserComplaint.do": {
			JsonArray d = new JsonArray();
			for (int n = complaints.size() - 1; n >= 0; n--) {
				JsonObject r = complaints.get(n);
				if (s(r, "owner").equals(who(q))) {
					JsonObject b = new JsonObject();
					for (String k : new String[] {"appname", "version", "packege", "shop_name", "content", "explains", "resolved"}) {
						b.add(k, r.get(k));
					}
					d.add(b);
				}
			}
			o.add("data", d);
			return o;
		}
		case "/upload/apk.do": {
			// 分片：finishnum 为这一片的序号，收齐 totalnum 片后按序号拼成文件
			String name = new File(s(q, "filename")).getName();
			if (name.isEmpty() || c.file == null) {
				return fail("没有文件");
			}
			TreeMap<Integer, byte[]> p = parts.get(name);
			if (p == null) {
				parts.put(name, p = new TreeMap<Integer, byte[]>());
			}
			p.put(i(q, "finishnum"), c.file);
			int total = Math.max(1, i(q, "totalnum"));
			o.addProperty("finishnum", p.size());
			o.addProperty("totalnum", total);
			if (p.size() >= total) {
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (byte[] b : p.values()) {
					all.write(b, 0, b.length);
				}
				apks.put(name, all.toByteArray());
				parts.remove(name);
				write("apk/" + name, all.toByteArray());
			}
			return o;
		}
		}
		return null;
	}

	JsonObject bean(JsonObject acc) {
		JsonObject o = new JsonObject();
		for (String k : BEAN_KEYS) {
			if (acc.has(k)) {
				o.add(k, acc.get(k));
			}
		}
		o.addProperty("grade", grade(points("a" + i(acc, "accountId"))));
		return o;
	}

	static int grade(int points) {
		int g = 0;
		while (g < GRADES.length && points >= GRADES[g]) {
			g++;
		}
		return g;
	}

	JsonObject byAccountId(int id) {
		for (JsonObject a : accounts.values()) {
			if (id > 0 && i(a, "accountId") == id) {
				return a;
			}
		}
		return null;
	}

	boolean codeOk(JsonObject q) {
		String code = codes.get(s(q, "accountNum"));
		return code != null && code.equals(s(q, "identifyCode"));
	}

	/** 请求方：登录时是账号，否则是设备 */
	static String who(JsonObject q) {
		return i(q, "accountId") > 0 ? "a" + i(q, "accountId") : "d" + s(q, "imei");
	}

	static String ext(JsonObject q) {
		String e = s(q, "imgExt").replaceAll(".*[./]", "").toLowerCase();
		return e.isEmpty() ? "jpg" : e;
	}

	String save(String name, byte[] b) {
		files.put(name, b);
		write("upload/" + name, b);
		return USER + "/files/up/" + name;
	}

	void write(String name, byte[] b) {
		if (dataDir == null) {
			return;
		}
		File f = new File(dataDir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		} catch (IOException e) {
			System.out.println("cannot write " + f + ": " + e);
		}
	}

	// ---------------------------------------------------------------- 网页与上报

	String page(StandInServer.Call c) {
		Map<String, String> q = c.query;
		int accountId = 0;
		try {
			accountId = Integer.parseInt(q.containsKey("accountId") ? q.get("accountId") : "0");
		} catch (NumberFormatException e) {
			// 当作未登录
		}
		JsonObject acc = byAccountId(accountId);
		switch (c.path) {
		case "/safe/happy/status": {
			// 下载状态上报：2 为已安装，有奖任务的应用给积分
			if ("2".equals(q.get("status")) && acc != null) {
				try {
					reward("a" + accountId, Integer.parseInt(q.get("id")));
				} catch (NumberFormatException e) {
					// 没有应用 id
				}
			}
			return "ok";
		}
		case "/safe/happy": {
			StringBuilder b = new StringBuilder(head("有奖下载"));
			b.append(acc == null ? "<p>登录后才能领取积分 <button onclick=\"account.login()\">登录</button></p>" : "<p>" + esc(s(acc, "nickName")) + "，当前积分 " + points("a" + accountId) + "</p>");
			String done = "," + (q.containsKey("p") ? q.get("p") : "") + ",";
			b.append("<ul>");
			for (JsonObject a : just(101)) {
				if (a.get("finishTime").getAsLong() >= System.currentTimeMillis()) {
					int id = i(a, "id");
					b.append("<li>").append(esc(s(a, "appname"))).append(" 下载安装得 ").append(taskPoints(id)).append(" 积分 <button id=\"b").append(id)
							.append("\" onclick=\"download.downApp(").append(id).append(")\">")
							.append(done.contains("," + s(a, "packege") + ",") ? "已完成" : "下载").append("</button></li>");
				}
			}
			b.append("</ul><button onclick=\"account.goBlack()\">返回</button>");
			b.append("<script>function downStart(id,s){var e=document.getElementById('b'+id);if(e)e.innerText=s=='1'?'下载中':'等待下载';}");
			b.append("function getAndroidValue(id,s,p){var e=document.getElementById('b'+id);if(e)e.innerText=s=='1'?'安装':'已完成';}</script>");
			return b.append("</body></html>").toString();
		}
		case "/market/score": {
			StringBuilder b = new StringBuilder(head("我的积分"));
			if (acc == null) {
				b.append("<p>登录后查看积分 <button onclick=\"account.login()\">登录</button></p>");
			} else {
				int p = points("a" + accountId);
				b.append("<p>").append(esc(s(acc, "nickName"))).append("</p><p>积分 ").append(p).append("，等级 V").append(grade(p)).append("</p>");
			}
			return b.append("<button onclick=\"account.goBlack()\">返回</button></body></html>").toString();
		}
		case "/grade/rule": {
			StringBuilder b = new StringBuilder(head("等级规则"));
			if (acc != null) {
				int p = points("a" + accountId);
				b.append("<p>当前等级 V").append(grade(p)).append("（").append(p).append(" 积分）</p>");
			}
			b.append("<table>");
			for (int g = 0; g < GRADES.length; g++) {
				b.append("<tr><td>V").append(g + 1).append("</td><td>").append(GRADES[g]).append(" 积分起</td></tr>");
			}
			return b.append("</table><button onclick=\"level.goLevel()\">知道了</button></body></html>").toString();
		}
		case "/share": {
			JsonObject rel = cat.getAsJsonObject("client");
			return head("绿安市场") + "<p>" + esc(s(cat, "about")) + "</p><a href=\"" + apkUrl(rel) + "\">下载 " + s(rel, "version") + "</a></body></html>";
		}
		}
		return null;
	}

	int taskPoints(int id) {
		for (JsonObject e : objs(cat.getAsJsonObject("just"), "101")) {
			if (i(e, "id") == id) {
				return i(e, "points");
			}
		}
		return 0;
	}

	static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- JSON 小工具

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		return o;
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", -1);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject status(JsonObject o, int status) {
		o.addProperty("status", status);
		return o;
	}

	/** 按条目偏移 start 取 much 条，total 为全部条数 */
	static JsonObject page(List<JsonObject> l, JsonObject q) {
		int start = Math.max(0, i(q, "start")), much = i(q, "much") > 0 ? i(q, "much") : 20;
		JsonObject o = ok();
		o.addProperty("total", l.size());
		o.add("data", array(l.subList(Math.min(start, l.size()), Math.min(start + much, l.size()))));
		return o;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	static List<JsonObject> objs(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonElement e = o == null ? null : o.get(k);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				if (x.isJsonObject()) {
					l.add(x.getAsJsonObject());
				}
			}
		}
		return l;
	}

	static int i(JsonObject o, String k) {
		try {
			return (int) Double.parseDouble(o.get(k).getAsString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static String mb(JsonObject a) {
		return String.format(java.util.Locale.ROOT, "%.1fM", i(a, "bytes") / 1048576.0);
	}

	static long date(JsonObject a) {
		return LocalDate.parse(s(a, "date")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}
}
