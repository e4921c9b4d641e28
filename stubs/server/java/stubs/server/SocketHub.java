/*
 * Stand-in for the app's server: its message socket (the HTTP API is StandInServer beside it).
 * Not part of the app. Frames: 0xFF len_hi len_lo type 0xFF body 0xFF, body JSON in UTF-8.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's message socket server. A handshake (1) registers the connection for its
 * ItemId when the token is that user's Token; heartbeats (2) are echoed; exit (3) removes the
 * connection. A handshake with IsMultiClient false kicks the user's older connections with type 3.
 * The HTTP side pushes 16 (message), 17 (rename), 18 (members changed) and 20 (navigation notice)
 * through {@link #push}.
 */
class SocketHub {
	static final int SHAKE_HANDS = 1, HEART_BEAT = 2, EXIT = 3;

	private final StandInServer server;
	private ServerSocket serverSocket;
	private final Map<Long, List<Conn>> byUser = new HashMap<>();
	private final List<Conn> all = new CopyOnWriteArrayList<>();
	private final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin-socket-closer");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean running;

	SocketHub(StandInServer server) {
		this.server = server;
	}

	void start(InetAddress host, int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(host, port));
		running = true;
		Thread accept = new Thread(() -> {
			while (running) {
				try {
					Socket s = serverSocket.accept();
					s.setKeepAlive(true);
					Conn c = new Conn(s);
					all.add(c);
					Thread t = new Thread(c, "standin-socket-" + s.getPort());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					if (running) {
						e.printStackTrace();
					}
				}
			}
		}, "standin-socket-accept");
		accept.setDaemon(true);
		accept.start();
	}

	int port() {
		return serverSocket.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		for (Conn c : all) {
			c.close();
		}
		closer.shutdownNow();
	}

	/** Sends a frame to every registered connection of the user. */
	void push(long userId, int type, String json) {
		List<Conn> conns;
		synchronized (byUser) {
			conns = new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
		}
		for (Conn c : conns) {
			c.send(type, json);
		}
	}

	/** Number of registered connections of the user (for tests and logs). */
	int connections(long userId) {
		synchronized (byUser) {
			return byUser.getOrDefault(userId, new ArrayList<>()).size();
		}
	}

	private void unregister(Conn c) {
		synchronized (byUser) {
			List<Conn> list = byUser.get(c.userId);
			if (list != null) {
				list.remove(c);
				if (list.isEmpty()) {
					byUser.remove(c.userId);
				}
			}
		}
	}

	/** One client connection: reads frames and answers them; writes one frame per write. */
	class Conn implements Runnable {
		final Socket socket;
		private OutputStream out;
		long userId;
		boolean registered;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(int type, String json) {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			if (body.length > 0xFFFF) {
				return;
			}
			byte[] frame = new byte[body.length + 6];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) (body.length >> 8);
			frame[2] = (byte) body.length;
			frame[3] = (byte) type;
			frame[4] = (byte) 0xFF;
			System.arraycopy(body, 0, frame, 5, body.length);
			frame[body.length + 5] = (byte) 0xFF;
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				byte[] head = new byte[5];
				while (running) {
					in.readFully(head);
					if ((head[0] & 0xFF) != 0xFF || (head[4] & 0xFF) != 0xFF) {
						break;
					}
					byte[] body = new byte[(head[1] & 0xFF) << 8 | (head[2] & 0xFF)];
					in.readFully(body);
					if (in.read() != 0xFF) {
						break;
					}
					if (!handle(head[3], new String(body, StandardCharsets.UTF_8))) {
						break;
					}
				}
			} catch (IOException ignored) {
				// closed by the client or by stop()
			} finally {
				close();
			}
		}

		/** Answers one frame; false ends the connection. */
		private boolean handle(int type, String body) {
			switch (type) {
				case SHAKE_HANDS: {
					long itemId = 0;
					String token = "";
					boolean multi = true;
					try {
						JsonObject o = JsonParser.parseString(body).getAsJsonObject();
						itemId = o.get("ItemId").getAsLong();
						token = o.get("Token").getAsString();
						multi = !o.has("IsMultiClient") || o.get("IsMultiClient").getAsBoolean();
					} catch (RuntimeException e) {
						// an unreadable handshake is refused below
					}
					if (!server.tokenMatches(itemId, token)) {
						send(21, "{\"Message\":\"握手失败：令牌无效\"}");
						closeLater(this);
						return true;
					}
					List<Conn> kicked = new ArrayList<>();
					synchronized (byUser) {
						if (registered) {
							unregister(this);
						}
						List<Conn> list = byUser.computeIfAbsent(itemId, k -> new ArrayList<>());
						if (!multi) {
							kicked.addAll(list);
							list.clear();
						}
						userId = itemId;
						registered = true;
						list.add(this);
					}
					for (Conn old : kicked) {
						Map<String, Object> exit = new LinkedHashMap<>();
						exit.put("ClientType", "MobileClient");
						exit.put("ItemId", itemId);
						exit.put("Message", "您的账号已在其他设备登录");
						exit.put("LoginStatus", "LoginOut");
						old.registered = false;
						old.send(EXIT, server.gson.toJson(exit));
						closeLater(old);
					}
					return true;
				}
				case HEART_BEAT:
					if (registered) {
						send(HEART_BEAT, "{}");
					}
					return true;
				case EXIT:
					return false;
				default:
					return true;
			}
		}

		void close() {
			all.remove(this);
			if (registered) {
				unregister(this);
				registered = false;
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Closes a connection a little later, so that the client reads the last frame first. */
	private void closeLater(Conn c) {
		try {
			closer.schedule(c::close, 2, TimeUnit.SECONDS);
		} catch (RuntimeException ignored) {
			c.close();
		}
	}
}
