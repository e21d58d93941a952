// Stands in for the app's backend (HTTP API / TCP message server), not a real one: its in-memory state, plus hooks for tests.
package stub.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class State {

	public static final int TODAY_LIMIT = 4320000;
	/** The app version the server offers; the version check tells older apps to upgrade. */
	public static final String VERSION = "1.1";
	static final long SMS_TTL = 10 * 60 * 1000L;

	public static final class Account {
		public int id, gender, avatarID, coins, mili, earnCurrent, earnTotal, earnToday, withdrawnToday;
		public int enableDt = 1, openLive = 1, openFollow = 1;
		public String mobile, pwd, openID, token, sig, pushToken;
		public String nickName = "", description = "", birthday = "", avatar = "";
		long day;
	}

	public static final class Room {
		public int id, hostID, likeCount, viewCount, coverID, mili;
		public String title, streamID, cover = "", isDone = "0";
		public double lat, lng;
		public long dt;
		final Set<Integer> viewers = new HashSet<>();
		int lastSender, lastGift, combo;
		long lastGiftAt;
	}

	public static final class Upload {
		public int id, owner;
		public String name, path;
		public byte[] data;
	}

	static final class Follow {
		final int from, to;
		final long dt = System.currentTimeMillis();

		Follow(int from, int to) {
			this.from = from;
			this.to = to;
		}
	}

	static final SecureRandom RND = new SecureRandom();
	static final Map<String, Object> SEED = loadSeed();
	static final Map<Integer, Account> accounts = new LinkedHashMap<>();
	static final Map<Integer, Room> rooms = new LinkedHashMap<>();
	static final Map<Integer, Upload> uploads = new HashMap<>();
	static final List<Follow> follows = new ArrayList<>();
	static final List<Follow> followMessages = new ArrayList<>();
	static final Map<String, Object[]> smsCodes = new HashMap<>();
	static final List<Map<String, Object>> registrations = new ArrayList<>();
	static final List<Map<String, Object>> orders = new ArrayList<>();
	static final List<Map<String, Object>> reports = new ArrayList<>();
	static final List<Map<String, Object>> withdrawals = new ArrayList<>();
	static int nextAccount = 10001, nextRoom = 1, nextUpload = 1;

	private State() {
	}

	// ---- test hooks ----

	/** A phone account with a fresh token and sig, as after a login. */
	public static synchronized Account createAccount(String mobile, String pwd, String nick) {
		Account a = newAccount(nick);
		a.mobile = mobile;
		a.pwd = md5(pwd);
		issueToken(a);
		return a;
	}

	public static synchronized Account account(String mobile) {
		for (Account a : accounts.values())
			if (mobile != null && mobile.equals(a.mobile))
				return a;
		return null;
	}

	public static synchronized Account account(int id) {
		return accounts.get(id);
	}

	/** A live room of that host. */
	public static synchronized Room createRoom(int hostID, String title, String streamID) {
		Room r = new Room();
		r.id = nextRoom++;
		r.hostID = hostID;
		r.title = title;
		r.streamID = streamID;
		r.dt = System.currentTimeMillis();
		rooms.put(r.id, r);
		return r;
	}

	public static synchronized Room room(int id) {
		return rooms.get(id);
	}

	/** Money arrives only through payment, which is not here: tests give coins and gift earnings this way. */
	public static synchronized void give(int accountID, int coins, int earnings) {
		Account a = accounts.get(accountID);
		a.coins += coins;
		earn(a, earnings);
	}

	/** The last SMS code sent to that mobile, or null. */
	public static synchronized String smsCode(String mobile) {
		Object[] c = smsCodes.get(mobile);
		return c == null ? null : (String) c[0];
	}

	/** The orders made through api/39: orderID, accountID, goodsID, coin, price, paid. */
	public static synchronized List<Map<String, Object>> orders() {
		return new ArrayList<>(orders);
	}

	/** The files uploaded through api/2, oldest first. */
	public static synchronized List<Upload> uploads() {
		List<Upload> l = new ArrayList<>(uploads.values());
		l.sort((a, b) -> a.id - b.id);
		return l;
	}

	/** The TCP device registrations: channel, udid, event and (when sent) accountID. */
	public static synchronized List<Map<String, Object>> registrations() {
		return new ArrayList<>(registrations);
	}

	/** The accounts whose TCP link has entered that room and not left it. */
	public static Set<Integer> tcpRoom(int roomID) {
		Set<Integer> s = new HashSet<>();
		for (TcpServer.Conn c : TcpServer.conns)
			if (c.rooms.contains(roomID))
				s.add(c.account);
		return s;
	}

	/** The room reports (api/20): roomID, accountID, dt. */
	public static synchronized List<Map<String, Object>> reports() {
		return new ArrayList<>(reports);
	}

	public static synchronized boolean follows(int from, int to) {
		return isFollowing(from, to);
	}

	/** The accounts logged in over TCP, one entry per open connection. */
	public static List<Integer> tcpLogins() {
		List<Integer> l = new ArrayList<>();
		for (TcpServer.Conn c : TcpServer.conns)
			if (c.account != 0)
				l.add(c.account);
		return l;
	}

	public static synchronized void reset() {
		for (java.util.Collection<?> c : List.of(accounts.values(), rooms.values(), uploads.values(), follows,
				followMessages, smsCodes.values(), registrations, orders, reports, withdrawals))
			c.clear();
		nextAccount = 10001;
		nextRoom = 1;
		nextUpload = 1;
	}

	// ---- server logic ----

	static Account newAccount(String nick) {
		Account a = new Account();
		a.id = nextAccount++;
		a.nickName = nick == null || nick.isEmpty() ? "用户" + a.id : nick;
		a.day = LocalDate.now().toEpochDay();
		accounts.put(a.id, a);
		return a;
	}

	static void issueToken(Account a) {
		a.token = hex(16);
		a.sig = "sig" + hex(24);
	}

	static synchronized Account auth(String accountID, String token) {
		try {
			Account a = accounts.get(Integer.parseInt(accountID));
			return a != null && token != null && token.equals(a.token) ? a : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Account byOpenID(String openID) {
		for (Account a : accounts.values())
			if (openID.equals(a.openID))
				return a;
		return null;
	}

	public static synchronized boolean isFollowing(int from, int to) {
		for (Follow f : follows)
			if (f.from == from && f.to == to)
				return true;
		return false;
	}

	public static synchronized void follow(int from, int to) {
		if (!isFollowing(from, to)) {
			follows.add(new Follow(from, to));
			followMessages.add(new Follow(from, to));
		}
	}

	static void unfollow(int from, int to) {
		follows.removeIf(f -> f.from == from && f.to == to);
	}

	/** Accounts that a follows (fans == false) or that follow a (fans == true), latest first. */
	static List<Account> followList(int a, boolean fans) {
		List<Account> l = new ArrayList<>();
		for (Follow f : follows)
			if ((fans ? f.to : f.from) == a)
				l.add(accounts.get(fans ? f.from : f.to));
		Collections.reverse(l);
		return l;
	}

	/** Rooms matching, newest first. */
	static List<Room> rooms(Predicate<Room> p) {
		List<Room> l = new ArrayList<>();
		for (Room r : rooms.values())
			if (p.test(r))
				l.add(0, r);
		return l;
	}

	static String newSms(String mobile) {
		String code = String.format("%06d", RND.nextInt(1000000));
		smsCodes.put(mobile, new Object[] { code, System.currentTimeMillis() });
		System.out.println("[stub server] SMS to " + mobile + ": verification code " + code);
		return code;
	}

	/** 0 = matches (and is used up), 2 = expired, 3 = no such code. */
	static int useSms(String mobile, String code) {
		Object[] c = smsCodes.get(mobile);
		if (c == null || !c[0].equals(code))
			return 3;
		if (System.currentTimeMillis() - (Long) c[1] > SMS_TTL)
			return 2;
		smsCodes.remove(mobile);
		return 0;
	}

	static void roll(Account a) {
		long d = LocalDate.now().toEpochDay();
		if (a.day != d) {
			a.day = d;
			a.earnToday = 0;
			a.withdrawnToday = 0;
		}
	}

	static void earn(Account a, int amount) {
		roll(a);
		a.earnCurrent += amount;
		a.earnTotal += amount;
		a.earnToday += amount;
	}

	static Upload upload(byte[] data, String name, int owner, String host) {
		Upload u = new Upload();
		u.id = nextUpload++;
		u.data = data;
		u.name = name;
		u.owner = owner;
		u.path = "http://" + host + "/upload/" + u.id;
		uploads.put(u.id, u);
		return u;
	}

	static synchronized Account tcpLogin(int accountID, String token) {
		return auth(String.valueOf(accountID), token);
	}

	/** A viewer (or the host) enters a room over TCP; false if there is no such room. */
	static synchronized boolean enterRoom(int accountID, int roomID) {
		Room r = rooms.get(roomID);
		if (r == null)
			return false;
		if (r.hostID != accountID) {
			r.viewers.add(accountID);
			r.viewCount = Math.max(r.viewCount, r.viewers.size());
		}
		return true;
	}

	/** Leaving a room over TCP; the live itself ends only through api/7. */
	static synchronized void exitRoom(int accountID, int roomID) {
		Room r = rooms.get(roomID);
		if (r != null)
			r.viewers.remove(accountID);
	}

	static synchronized void register(Map<String, Object> body) {
		Map<String, Object> m = Json.obj("channel", body.get("channel"), "udid", body.get("udid"), "event",
				num(body.get("event")));
		if (body.containsKey("accountID"))
			m.put("accountID", num(body.get("accountID")));
		registrations.add(m);
	}

	static synchronized String withdraw(String mobile, String pwd, int amount) {
		Account a = account(mobile);
		if (a == null || a.pwd == null || pwd == null || !a.pwd.equals(md5(pwd)))
			return "手机号码或密码不正确";
		roll(a);
		if (amount <= 0)
			return "请输入提现金额";
		if (amount > a.earnCurrent)
			return "可提现收益不足，当前可提现 " + a.earnCurrent;
		if (amount > TODAY_LIMIT - a.withdrawnToday)
			return "超过今日提现额度";
		a.earnCurrent -= amount;
		a.withdrawnToday += amount;
		withdrawals.add(Json.obj("accountID", a.id, "amount", amount, "dt", System.currentTimeMillis()));
		return "提现申请已提交：" + amount + "，剩余可提现 " + a.earnCurrent;
	}

	/** Dotted versions compared number by number: "1.0" is older than "1.1", "1.9" than "1.10". */
	static boolean older(String app, String current) {
		String[] a = String.valueOf(app).split("\\."), c = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, c.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < c.length ? num(c[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	static int num(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Lowercase hex MD5, as the app's SuperHttp.getMd5Hash sends passwords. */
	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> seed(String key) {
		return (List<Map<String, Object>>) SEED.get(key);
	}

	/** seed.json beside this class, on the class path. */
	private static Map<String, Object> loadSeed() {
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			return Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stub server: cannot read seed.json", e);
		}
	}
}
