// Stands in for the app's backend (HTTP API / TCP message server), not a real one: the api/<n> endpoints.
package stub.server;

import static stub.server.Json.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import stub.server.State.Account;
import stub.server.State.Room;
import stub.server.State.Upload;

final class Api {

	/** The endpoints that act for the caller, who must send accountID and token. */
	private static final Set<Integer> AUTH = Set.of(3, 4, 7, 10, 11, 15, 17, 20, 23, 24, 29, 32, 35, 37, 39, 42, 43,
			46, 47);

	private Api() {
	}

	/** Reply {code, msg, data} for api/n; p holds the query and form/multipart fields, files the file parts. */
	static Map<String, Object> call(int n, Map<String, String> p, Map<String, Upload> files, String host) {
		synchronized (State.class) {
			Account me = State.auth(p.get("accountID"), p.get("token"));
			switch (n) {
			case 1: return login(p);
			case 2: return upload(me, files, host);
			case 6: return rooms(State.rooms(r -> true), p, me, host);
			case 5: {
				Room r = State.rooms.get(num(p, "roomID", 0));
				return r == null ? err(404, "房间不存在") : ok(room(r, me, host));
			}
			case 9: {
				Account a = State.accounts.get(num(p, "targetAccountID", me == null ? 0 : me.id));
				return a == null ? err(404, "用户不存在") : ok(user(a, me));
			}
			case 12: case 13: {
				Account a = State.accounts.get(num(p, "targetAccountID", me == null ? 0 : me.id));
				if (a == null)
					return err(404, "用户不存在");
				return page(State.followList(a.id, n == 12), u -> u.id, num(p, "prevAccountID", 0), count(p),
						u -> user(u, me));
			}
			case 14: {
				List<Object> l = new ArrayList<>();
				List<Account> all = new ArrayList<>(State.accounts.values());
				Collections.shuffle(all, State.RND);
				for (Account a : all)
					if (l.size() < count(p) && a != me && (me == null || !State.isFollowing(me.id, a.id)))
						l.add(user(a, me));
				return ok(l);
			}
			case 18: return smsCode(p);
			case 19: return register(p);
			case 21: {
				List<Object> l = new ArrayList<>();
				for (String id : String.valueOf(p.get("accountIds")).split(",")) {
					Account a = State.accounts.get(State.num(id));
					if (a != null)
						l.add(user(a, me));
				}
				return ok(l);
			}
			case 27: {
				int host0 = num(p, "targetAccountID", me == null ? 0 : me.id);
				return rooms(State.rooms(r -> r.hostID == host0), p, me, host);
			}
			case 31: {
				List<Object> l = new ArrayList<>();
				String q = String.valueOf(p.getOrDefault("nickName", "")).trim().toLowerCase();
				for (Account a : State.accounts.values())
					if (!q.isEmpty() && l.size() < count(p) && a.nickName.toLowerCase().contains(q))
						l.add(user(a, me));
				return ok(l);
			}
			case 33: {
				List<Object> l = new ArrayList<>();
				for (Map<String, Object> b : State.seed("banners"))
					l.add(obj("img", abs(b.get("img"), host), "link", abs(b.get("link"), host), "url",
							abs(b.get("url"), host), "content", b.get("content")));
				return ok(l);
			}
			case 36: return ok(State.seed("gifts"));
			case 38: return ok(State.seed("goods"));
			default:
			}
			if (!AUTH.contains(n))
				return err(404, "no api/" + n);
			if (me == null)
				return err(401, "请先登录");
			switch (n) {
			case 3: return createRoom(me, p, host);
			case 4: case 7: {
				Room r = State.rooms.get(num(p, "roomID", 0));
				if (r == null || r.hostID != me.id)
					return err(403, "不是你的直播间");
				if (n == 7) {
					r.isDone = "1";
					return done("直播已结束");
				}
				if (p.containsKey("likeCount"))
					r.likeCount = Math.max(0, num(p, "likeCount", 0));
				r.viewCount = Math.max(r.viewCount, num(p, "viewCount", 0));
				Upload c = State.uploads.get(num(p, "coverID", 0));
				if (c != null) {
					r.coverID = c.id;
					r.cover = c.path;
				}
				return done("ok");
			}
			case 10: case 11: {
				Account a = State.accounts.get(num(p, "targetAccountID", 0));
				if (a == null)
					return err(404, "用户不存在");
				if (a == me)
					return err(400, "不能关注自己");
				if (n == 10)
					State.follow(me.id, a.id);
				else
					State.unfollow(me.id, a.id);
				return done(n == 10 ? "关注成功" : "已取消关注");
			}
			case 15: return profile(me, p);
			case 17: return rooms(State.rooms(r -> State.isFollowing(me.id, r.hostID)), p, me, host);
			case 20: {
				Room r = State.rooms.get(num(p, "roomID", 0));
				if (r == null)
					return err(404, "房间不存在");
				State.reports.add(obj("roomID", r.id, "accountID", me.id, "dt", System.currentTimeMillis()));
				return done("举报成功");
			}
			case 23:
				me.enableDt = flag(p, "enableDt", me.enableDt);
				me.openFollow = flag(p, "openFollow", me.openFollow);
				me.openLive = flag(p, "openLive", me.openLive);
				return done("ok");
			case 24: return ok(obj("enableDt", me.enableDt, "openLive", me.openLive, "openFollow", me.openFollow));
			case 29: {
				List<State.Follow> l = new ArrayList<>();
				for (State.Follow f : State.followMessages)
					if (f.to == me.id)
						l.add(0, f);
				List<Object> out = new ArrayList<>();
				for (State.Follow f : l.subList(0, Math.min(l.size(), count(p))))
					out.add(obj("subMsg", user(State.accounts.get(f.from), me), "dt", f.dt));
				return ok(obj("next", l.size() > out.size() ? 1 : 0, "data", out));
			}
			case 32: {
				List<Object> l = new ArrayList<>();
				for (Room r : State.rooms(r -> State.isFollowing(me.id, r.hostID)))
					if (l.size() < count(p))
						l.add(room(r, me, host));
				return ok(l);
			}
			case 35: return sendGift(me, p);
			case 37: return ok(coins(me));
			case 39: {
				Map<String, Object> g = find(State.seed("goods"), num(p, "goodsID", 0));
				if (g == null)
					return err(404, "商品不存在");
				String id = State.hex(12);
				String notify = "http://" + host + "/pay/notify";
				State.orders.add(obj("orderID", id, "accountID", me.id, "goodsID", g.get("id"), "coin", g.get("coin"),
						"price", g.get("price"), "paid", false));
				return ok(obj("orderID", id, "notify_url", notify));
			}
			case 42: {
				Room r = State.rooms.get(num(p, "roomID", 0));
				if (r == null)
					return err(404, "房间不存在");
				return ok(obj("user", coins(me), "room", obj("roomID", r.id, "mili", r.mili)));
			}
			case 43:
				State.roll(me);
				return ok(obj("current", me.earnCurrent, "today", me.earnToday, "total", me.earnTotal, "todayLimit",
						State.TODAY_LIMIT - me.withdrawnToday));
			case 46: return bindMobile(me, p);
			default:
				me.pushToken = p.get("pushToken");
				return done("ok");
			}
		}
	}

	private static Map<String, Object> login(Map<String, String> p) {
		Account a;
		String mobile = p.get("mobile"), openID = p.get("openID");
		if (mobile != null && !mobile.isEmpty()) {
			a = State.account(mobile);
			if (a == null)
				return ok("手机号码未注册", obj("code", "1"));
			if (a.pwd == null || !a.pwd.equals(p.get("pwd")))
				return ok("手机号码和密码不匹配", obj("code", "2"));
		} else if (openID != null && !openID.isEmpty()) {
			a = State.byOpenID(openID);
			if (a == null) {
				a = State.newAccount(null);
				a.openID = openID;
			}
		} else {
			return err(400, "缺少手机号码或openID");
		}
		State.issueToken(a);
		Map<String, Object> d = user(a, a);
		d.put("code", "0");
		d.put("token", a.token);
		d.put("sig", a.sig);
		return ok("登录成功", d);
	}

	private static Map<String, Object> smsCode(Map<String, String> p) {
		String mobile = String.valueOf(p.get("mobile"));
		if (!mobile.matches("1\\d{10}"))
			return err(2, "请输入11位手机号码");
		if (State.account(mobile) != null)
			return err(1, "手机号已注册");
		State.newSms(mobile);
		return done("验证码已发送");
	}

	private static Map<String, Object> register(Map<String, String> p) {
		String mobile = String.valueOf(p.get("mobile")), pwd = p.get("pwd");
		if (!mobile.matches("1\\d{10}"))
			return err(2, "请输入11位手机号码");
		if (State.account(mobile) != null)
			return err(4, "手机号码已注册");
		if (pwd == null || pwd.isEmpty())
			return err(5, "请输入密码");
		int sms = State.useSms(mobile, p.get("verifyCode"));
		if (sms != 0)
			return err(sms, sms == 2 ? "验证码过期" : "验证码不匹配");
		Account a = State.newAccount(p.get("nickName"));
		a.mobile = mobile;
		a.pwd = pwd;
		applyProfile(a, p);
		return done("注册成功");
	}

	private static Map<String, Object> profile(Account me, Map<String, String> p) {
		if (p.containsKey("targetAccountID") && num(p, "targetAccountID", 0) != me.id)
			return err(403, "只能修改自己的资料");
		if (num(p, "avatarID", 0) != 0 && !State.uploads.containsKey(num(p, "avatarID", 0)))
			return err(404, "头像不存在");
		applyProfile(me, p);
		return done("修改成功");
	}

	private static void applyProfile(Account a, Map<String, String> p) {
		String nick = p.get("nickName");
		if (nick != null && !nick.trim().isEmpty())
			a.nickName = nick.trim();
		if (p.containsKey("gender"))
			a.gender = num(p, "gender", a.gender);
		if (p.containsKey("description"))
			a.description = p.get("description");
		if (p.containsKey("birthday"))
			a.birthday = p.get("birthday");
		Upload u = State.uploads.get(num(p, "avatarID", 0));
		if (u != null) {
			a.avatarID = u.id;
			a.avatar = u.path;
		}
	}

	private static Map<String, Object> upload(Account me, Map<String, Upload> files, String host) {
		Upload f = files.get("file");
		if (f == null || f.data.length == 0)
			return err(400, "没有上传文件");
		Upload u = State.upload(f.data, f.name, me == null ? 0 : me.id, host);
		return ok(obj("id", u.id, "path", u.path));
	}

	private static Map<String, Object> createRoom(Account me, Map<String, String> p, String host) {
		String title = p.get("title");
		Room r = State.createRoom(me.id, title == null || title.isEmpty() ? me.nickName + "的直播" : title,
				p.get("streamID"));
		r.lat = dbl(p.get("lat"));
		r.lng = dbl(p.get("lng"));
		return ok(obj("id", r.id, "upSteramList", List.of(obj("sourceAddress", rtmp(r, host), "sourceID",
				"room" + r.id, "sourceName", r.title, "sourceType", "rtmp"))));
	}

	private static Map<String, Object> sendGift(Account me, Map<String, String> p) {
		Room r = State.rooms.get(num(p, "roomID", 0));
		if (r == null)
			return err(404, "房间不存在");
		if (!"0".equals(r.isDone))
			return err(400, "直播已结束");
		Map<String, Object> g = find(State.seed("gifts"), num(p, "giftID", 0));
		if (g == null)
			return err(404, "礼物不存在");
		int price = State.num(g.get("price"));
		if (me.coins < price)
			return err(402, "余额不足，请充值");
		me.coins -= price;
		Account host = State.accounts.get(r.hostID);
		host.mili += price;
		State.earn(host, price);
		r.mili += price;
		long now = System.currentTimeMillis();
		boolean combo = r.lastSender == me.id && r.lastGift == State.num(g.get("id")) && now - r.lastGiftAt < 10000;
		r.combo = combo ? r.combo + 1 : 1;
		r.lastSender = me.id;
		r.lastGift = State.num(g.get("id"));
		r.lastGiftAt = now;
		TcpServer.push(r.id, 3, obj("roomID", r.id, "accountID", me.id, "giftID", r.lastGift, "count", r.combo,
				"mili", r.mili, "nickName", me.nickName));
		return ok(obj("ios_coin", 0, "android_coin", me.coins));
	}

	private static Map<String, Object> bindMobile(Account me, Map<String, String> p) {
		String mobile = String.valueOf(p.get("mobile")), pwd = p.get("pwd");
		int r;
		if (mobile.equals(me.mobile))
			r = 5;
		else if (State.account(mobile) != null)
			r = 4;
		else if (pwd == null || pwd.isEmpty())
			return err(400, "请输入密码");
		else
			r = State.useSms(mobile, p.get("verifyCode"));
		if (r == 0) {
			me.mobile = mobile;
			me.pwd = pwd;
		}
		return ok(r == 0 ? "绑定成功" : "绑定失败", r);
	}

	// ---- reply shapes ----

	static Map<String, Object> user(Account a, Account me) {
		int likes = 0, lives = 0;
		for (Room r : State.rooms.values())
			if (r.hostID == a.id) {
				lives++;
				likes += r.likeCount;
			}
		Map<String, Object> m = obj("accountID", a.id, "nickName", a.nickName, "avatar", a.avatar, "avatarID",
				a.avatarID, "gender", a.gender, "description", a.description, "birthday", a.birthday, "followCount",
				State.followList(a.id, false).size(), "fansCount", State.followList(a.id, true).size(), "liveCount",
				lives, "likeCount", likes, "isFollow", me != null && State.isFollowing(me.id, a.id) ? 1 : 0);
		if (a == me)
			m.put("mobile", a.mobile);
		return m;
	}

	static Map<String, Object> room(Room r, Account me, String host) {
		return obj("id", r.id, "title", r.title, "account", user(State.accounts.get(r.hostID), me), "isDone", r.isDone,
				"likeCount", r.likeCount, "viewCount", r.viewCount, "coverID", r.coverID, "cover", r.cover, "streamID",
				r.streamID, "lat", r.lat, "lng", r.lng, "replayInfo", "0".equals(r.isDone) ? List.of()
						: List.of(obj("url", List.of("http://" + host + "/replay/room" + r.id + ".m3u8"))),
				"downStream", obj("rtmp", rtmp(r, host)), "share_url", "http://" + host + "/share/" + r.id, "dt", r.dt);
	}

	private static Map<String, Object> coins(Account a) {
		return obj("ios_coin", 0, "android_coin", a.coins, "accountID", a.id, "mili", a.mili);
	}

	private static String rtmp(Room r, String host) {
		return "rtmp://" + host.replaceFirst(":\\d+$", "") + "/live/room" + r.id;
	}

	private static Map<String, Object> rooms(List<Room> l, Map<String, String> p, Account me, String host) {
		return page(l, r -> r.id, num(p, "prevRoomID", 0), count(p), r -> room(r, me, host));
	}

	/** data {next, data[]}: the items after the one whose id is prev (from the start if prev is 0). */
	private static <T> Map<String, Object> page(List<T> items, ToIntFunction<T> id, int prev, int count,
			Function<T, Object> json) {
		int start = prev == 0 ? 0 : items.size();
		for (int k = 0; prev != 0 && k < items.size(); k++)
			if (id.applyAsInt(items.get(k)) == prev)
				start = k + 1;
		int end = Math.min(items.size(), start + count);
		List<Object> out = new ArrayList<>();
		for (T t : items.subList(start, end))
			out.add(json.apply(t));
		return ok(obj("next", end < items.size() ? 1 : 0, "data", out));
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, int id) {
		for (Map<String, Object> m : l)
			if (State.num(m.get("id")) == id)
				return m;
		return null;
	}

	private static Object abs(Object url, String host) {
		return url instanceof String && ((String) url).startsWith("/") ? "http://" + host + url : url;
	}

	static Map<String, Object> ok(Object data) {
		return ok("ok", data);
	}

	static Map<String, Object> done(String msg) {
		return ok(msg, null);
	}

	static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = obj("code", 200, "msg", msg);
		if (data != null)
			m.put("data", data);
		return m;
	}

	static Map<String, Object> err(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	private static int num(Map<String, String> p, String k, int def) {
		String v = p.get(k);
		return v == null || v.trim().isEmpty() ? def : State.num(v);
	}

	private static int count(Map<String, String> p) {
		int c = num(p, "count", 20);
		return c <= 0 ? 20 : Math.min(c, 100);
	}

	private static int flag(Map<String, String> p, String k, int cur) {
		return p.containsKey(k) ? (num(p, k, 0) == 1 ? 1 : 0) : cur;
	}

	private static double dbl(String v) {
		try {
			return v == null ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
