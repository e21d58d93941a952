// Stands in for the app's backend (HTTP API / TCP message server), not a real one: the TCP message server.
package stub.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Frames both ways, big-endian: "GS", version (1 byte), encType (1), request code (int), msgNo (short), body length
 * (int), UTF-8 JSON body. Every request gets a reply of request code 0 with its msgNo; gifts are pushed as code 3.
 */
final class TcpServer {

	static final class Conn {
		final Socket socket;
		final DataOutputStream out;
		final Set<Integer> rooms = ConcurrentHashMap.newKeySet();
		volatile int account;

		Conn(Socket s) throws IOException {
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
		}
	}

	static final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger pushNo = new AtomicInteger();

	private TcpServer() {
	}

	static void start(String host, int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
		StubServer.daemon("stub-tcp-accept", () -> {
			while (true) {
				try {
					Conn c = new Conn(server.accept());
					conns.add(c);
					StubServer.daemon("stub-tcp", () -> serve(c));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void serve(Conn c) {
		try (Socket s = c.socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (in.readUnsignedByte() == 'G' && in.readUnsignedByte() == 'S') {
				byte version = in.readByte(), encType = in.readByte();
				int code = in.readInt();
				short msgNo = in.readShort();
				byte[] body = new byte[Math.max(0, in.readInt())];
				in.readFully(body);
				Map<String, Object> reply = answer(c, code, Json.parseObject(new String(body, StandardCharsets.UTF_8)));
				send(c, version, encType, 0, msgNo, reply);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			conns.remove(c);
		}
	}

	private static Map<String, Object> answer(Conn c, int code, Map<String, Object> body) {
		int rc = 0;
		String msg = "ok";
		int roomID = State.num(body.get("roomID"));
		switch (code) {
		case 1:
			break;
		case 2: {
			State.Account a = State.tcpLogin(State.num(body.get("accountID")), (String) body.get("token"));
			c.account = a == null ? 0 : a.id;
			if (a == null) {
				rc = 401;
				msg = "accountID/token invalid";
			}
			break;
		}
		case 3:
			if (c.account == 0) {
				rc = 300;
				msg = "not logged in";
			} else if (!State.enterRoom(c.account, roomID)) {
				rc = 404;
				msg = "no such room";
			} else {
				c.rooms.add(roomID);
			}
			break;
		case 4:
			c.rooms.remove(roomID);
			State.exitRoom(c.account, roomID);
			break;
		case 6:
			State.register(body);
			break;
		default:
			rc = 400;
			msg = "unknown request " + code;
		}
		return Json.obj("code", rc, "rmsg", msg, "serverDt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** Pushes a frame of that request code to every connection that entered the room. */
	static void push(int roomID, int code, Map<String, Object> body) {
		for (Conn c : conns)
			if (c.rooms.contains(roomID)) {
				int no = pushNo.incrementAndGet() & 0x7fff;
				send(c, (byte) 1, (byte) 0, code, (short) (no == 0 ? 1 : no), body);
			}
	}

	private static void send(Conn c, byte version, byte encType, int code, short msgNo, Map<String, Object> body) {
		byte[] b = Json.write(body).getBytes(StandardCharsets.UTF_8);
		synchronized (c) {
			try {
				c.out.write('G');
				c.out.write('S');
				c.out.write(version);
				c.out.write(encType);
				c.out.writeInt(code);
				c.out.writeShort(msgNo);
				c.out.writeInt(b.length);
				c.out.write(b);
				c.out.flush();
			} catch (IOException e) {
				conns.remove(c);
			}
		}
	}
}
