// Stands in for the app's backend (HTTP API / TCP message server), not a real one: starts both, serves the web pages;
// also a plain stand-in for WeChat's sign-in server (its /sns/oauth2/access_token).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** HTTP on HOST:80 (the app's http://HOST_IP/api/n), TCP on HOST:23456, HOST = system property HOST_IP (127.0.0.1); daemon threads, in-memory state. */
public final class StubServer {

	public static final int HTTP_PORT = 80, TCP_PORT = 23456;
	public static final String HOST = System.getProperty("HOST_IP", "127.0.0.1");
	private static boolean started;

	private record Reply(int status, String type, byte[] body) {
	}

	private StubServer() {
	}

	public static synchronized void start() {
		if (started)
			return;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> daemon("stub-http", r, false)));
			TcpServer.start(HOST, TCP_PORT);
			// HttpServer's dispatcher thread takes the daemon flag of the thread that starts it.
			Thread t = daemon("stub-http-start", http::start);
			t.join();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("stub server: cannot listen on " + HOST + ":" + HTTP_PORT + "/" + TCP_PORT, e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[stub server] HTTP " + HOST + ":" + HTTP_PORT + ", TCP " + HOST + ":" + TCP_PORT);
		Thread.currentThread().join();
	}

	static Thread daemon(String name, Runnable r) {
		return daemon(name, r, true);
	}

	private static Thread daemon(String name, Runnable r, boolean start) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		if (start)
			t.start();
		return t;
	}

	private static void handle(HttpExchange x) throws IOException {
		Reply reply;
		try {
			URI uri = x.getRequestURI();
			Map<String, String> p = new HashMap<>();
			Map<String, State.Upload> files = new HashMap<>();
			form(uri.getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && b.find())
				multipart(body, b.group(1), p, files);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			String host = x.getRequestHeaders().getFirst("Host");
			reply = route(x.getRequestMethod(), uri.getPath(), p, files, host == null ? HOST : host);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		x.getResponseHeaders().set("Content-Type", reply.type);
		x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		x.getResponseBody().write(reply.body);
		x.close();
	}

	private static Reply route(String method, String path, Map<String, String> p, Map<String, State.Upload> files,
			String host) throws IOException {
		String[] seg = path.split("/");
		String arg = seg.length > 2 ? seg[2] : "";
		switch (seg.length > 1 ? seg[1] : "") {
		case "api":
			if (arg.matches("\\d{1,4}"))
				return new Reply(200, "application/json; charset=UTF-8",
						Json.write(Api.call(Integer.parseInt(arg), p, files, host)).getBytes(StandardCharsets.UTF_8));
			break;
		case "upload": {
			State.Upload u;
			synchronized (State.class) {
				u = State.uploads.get(State.num(arg));
			}
			if (u != null) {
				String t = URLConnection.guessContentTypeFromName(String.valueOf(u.name));
				return new Reply(200, t == null ? "application/octet-stream" : t, u.data);
			}
			break;
		}
		case "withdraw":
			return page("提现", "POST".equals(method)
					? "<p>" + esc(State.withdraw(p.get("mobile"), p.get("pwd"), State.num(p.get("amount")))) + "</p>"
					: "<form method='post'>手机号码 <input name='mobile'><br>密码 <input name='pwd' type='password'><br>"
							+ "金额 <input name='amount'><br><input type='submit' value='提现'></form>");
		case "banner": {
			List<Map<String, Object>> l = State.seed("banners");
			int i = State.num(arg.replace(".png", "")) - 1;
			if (i < 0 || i >= l.size())
				break;
			if (!arg.endsWith(".png"))
				return page("活动", "<p>" + esc(String.valueOf(l.get(i).get("content"))) + "</p>");
			BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(i * 0.27f, 0.5f, 0.8f);
			for (int y = 0; y < img.getHeight(); y++)
				for (int xx = 0; xx < img.getWidth(); xx++)
					img.setRGB(xx, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new Reply(200, "image/png", png.toByteArray());
		}
		case "version": {
			// the version check (UKConstant.CHECK_VERSION_API): an app older than State.VERSION gets the address of
			// that version's package, here a few bytes in place of an APK (UpgradeService installs nothing else)
			String file = "monster-" + State.VERSION + ".apk";
			if (arg.equals(file))
				return new Reply(200, "application/vnd.android.package-archive",
						("monster " + State.VERSION).getBytes(StandardCharsets.UTF_8));
			if (!arg.isEmpty())
				break;
			boolean newer = State.older(p.get("appVersion"), State.VERSION);
			return new Reply(200, "text/xml; charset=UTF-8", ("<message newVersion=\"" + (newer ? 1 : 0)
					+ "\" content=\"" + (newer ? "http://" + host + "/version/" + file : "") + "\"/>")
					.getBytes(StandardCharsets.UTF_8));
		}
		case "sns":
			if ("/sns/oauth2/access_token".equals(path))
				return new Reply(200, "application/json; charset=UTF-8",
						Json.write(weChatToken(p.get("code"))).getBytes(StandardCharsets.UTF_8));
			break;
		case "share": {
			State.Room r = State.room(State.num(arg));
			if (r != null)
				return page(r.title, "<p>" + esc(r.title) + " (" + ("0".equals(r.isDone) ? "直播中" : "已结束") + ")</p>");
			break;
		}
		default:
		}
		return new Reply(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** WeChat's answer to a sign-in code: the openid the code stands for (one code, one openid), or an error. */
	private static Map<String, Object> weChatToken(String code) {
		// Unlike WeChat's own endpoint, which also checks the appid and secret and accepts a code
		// only once and for a few minutes, this stub ignores every parameter but code. Any code of
		// word characters succeeds, and the same code always gives the same openid, built from "o"
		// and the MD5 of the code.
		if (code == null || !code.matches("\\w+"))
			return Json.obj("errcode", 40029, "errmsg", "invalid code");
		return Json.obj("access_token", State.hex(16), "expires_in", 7200, "refresh_token", State.hex(16), "openid",
				"o" + State.md5(code), "scope", "snsapi_userinfo");
	}

	private static Reply page(String title, String body) {
		return new Reply(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** a=1&b=2 (percent-encoded UTF-8) into p. */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts into p, parts with a filename into files. */
	private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, State.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, delim, 0);
		while (i >= 0 && i + delim.length + 2 <= b.length && b[i + delim.length] != '-') {
			int head = i + delim.length + 2;
			int data = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = data < 0 ? -1 : indexOf(b, delim, data + 4);
			if (next < 0)
				return;
			String h = new String(b, head, data - head, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, data + 4, Math.max(data + 4, next - 2));
			String name = attr(h, "name"), file = attr(h, "filename");
			if (file != null) {
				State.Upload u = new State.Upload();
				u.name = file;
				u.data = v;
				files.put(name, u);
			} else if (name != null) {
				p.put(name, new String(v, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
			for (int k = 0; k < d.length; k++)
				if (b[i + k] != d[k])
					continue outer;
			return i;
		}
		return -1;
	}
}
