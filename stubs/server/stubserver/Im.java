package stubserver;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM server of the stand-in (inventory A §2.4). Frames both ways: int32 LE total (payload + 8),
 * int32 LE payload length, UTF-8 payload; an empty payload is a heartbeat, answered with one.
 * Client frames: {"Command":"login","BusinessJson":"<login JSON from getiminfo: userid, token>"} binds
 * the connection to that user (no answer) and hands over what was queued for the user; {"Command":"message",
 * "Guid":..,"BusinessJson":"{Type,ReceiveType user|group|dept,ToID,Contect,FormUserID}"} is acked to
 * the sender ({"Guid","Time","BusinessJson":""}) and relayed as {"Time","BusinessJson"} to the user,
 * the group's members or the department's users, never to the sender; a user not connected gets it
 * on login.
 */
public class Im {
	public final int port;
	/** Every message relayed: its BusinessJson with "Time" and "Guid" added. */
	public final List<JSONObject> log = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final StubServer server;
	private final ServerSocket socket;
	private final Map<String, List<Conn>> online = new HashMap<String, List<Conn>>();
	private final Map<String, List<String>> queued = new HashMap<String, List<String>>();

	Im(StubServer server, int port) throws IOException {
		this.server = server;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.port = socket.getLocalPort();
		daemon(new Runnable() {
			public void run() {
				while (true)
					try {
						daemon(new Conn(socket.accept()));
					} catch (IOException e) {
						return;
					}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-im");
		t.setDaemon(true);
		t.start();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public synchronized boolean online(String userId) {
		List<Conn> l = online.get(userId);
		return l != null && !l.isEmpty();
	}

	/** Sends a payload to each connection of the user, or keeps it until the user logs in. */
	public synchronized void send(String userId, String payload) {
		List<Conn> l = online.get(userId);
		boolean sent = false;
		for (Conn c : l == null ? new ArrayList<Conn>() : new ArrayList<Conn>(l))
			sent |= c.write(payload);
		if (!sent) {
			if (!queued.containsKey(userId))
				queued.put(userId, new ArrayList<String>());
			queued.get(userId).add(payload);
		}
	}

	synchronized void reset() {
		for (List<Conn> l : online.values())
			for (Conn c : l)
				c.close();
		online.clear();
		queued.clear();
		log.clear();
	}

	private synchronized void login(Conn c, String userId) {
		c.userId = userId;
		if (!online.containsKey(userId))
			online.put(userId, new ArrayList<Conn>());
		online.get(userId).add(c);
		List<String> q = queued.remove(userId);
		for (String payload : q == null ? new ArrayList<String>() : q)
			c.write(payload);
	}

	private synchronized void gone(Conn c) {
		if (c.userId != null && online.containsKey(c.userId))
			online.get(c.userId).remove(c);
	}

	private void handle(Conn c, String payload) throws Exception {
		JSONObject frame = new JSONObject(payload);
		Object o = frame.opt("BusinessJson");
		JSONObject bj = o instanceof JSONObject ? (JSONObject) o : new JSONObject(o == null ? "{}" : o.toString());
		String command = frame.optString("Command");
		if (command.equals("login")) {
			JSONObject user = server.user(bj.optString("token"));
			if (user == null || !user.optString("id").equals(bj.optString("userid"))) {
				c.close();
				return;
			}
			login(c, user.optString("id"));
		} else if (command.equals("message") && c.userId != null) {
			String time = now();
			c.write(new JSONObject().put("Guid", frame.optString("Guid")).put("Time", time).put("BusinessJson", "").toString());
			bj.put("FormUserID", c.userId);
			String out = new JSONObject().put("Time", time).put("BusinessJson", bj.toString()).toString();
			List<String> to = new ArrayList<String>();
			String type = bj.optString("ReceiveType"), toId = bj.optString("ToID");
			if (type.equals("group"))
				to.addAll(server.data.members(toId));
			else if (type.equals("dept"))
				for (JSONObject u : server.data.usersOfDept(toId))
					to.add(u.optString("id"));
			else
				to.add(toId);
			for (String id : to)
				if (!id.equals(c.userId))
					send(id, out);
			log.add(new JSONObject(bj.toString()).put("Time", time).put("Guid", frame.optString("Guid")));
		}
	}

	private class Conn implements Runnable {
		final Socket s;
		String userId;

		Conn(Socket s) {
			this.s = s;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					int total = Integer.reverseBytes(in.readInt());
					byte[] rest = new byte[total - 4];
					in.readFully(rest);
					int len = (rest[0] & 0xff) | (rest[1] & 0xff) << 8 | (rest[2] & 0xff) << 16 | (rest[3] & 0xff) << 24;
					String payload = new String(rest, 4, len, "UTF-8").trim();
					if (payload.length() == 0)
						write("");
					else
						try {
							handle(this, payload);
						} catch (Exception e) {
							System.err.println("stub IM: bad frame " + payload + ": " + e);
						}
				}
			} catch (IOException e) {
				gone(this);
				close();
			}
		}

		synchronized boolean write(String payload) {
			try {
				byte[] b = payload.getBytes("UTF-8");
				OutputStream out = s.getOutputStream();
				byte[] frame = new byte[b.length + 8];
				int[] head = { b.length + 8, b.length };
				for (int i = 0; i < 8; i++)
					frame[i] = (byte) (head[i / 4] >> (8 * (i % 4)));
				System.arraycopy(b, 0, frame, 8, b.length);
				out.write(frame);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
