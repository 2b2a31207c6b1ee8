/*
 * Stand-in for the shipper's back end (the server behind Constants.SERVER_URI), for tests and
 * for running the app here. Not the real service: a small working replacement on the JDK's
 * com.sun.net.httpserver that keeps its state in memory (State, starting from seed.json) and
 * answers {"code": "...", "message": "...", "databody": ...} as the app's beans parse it
 * (code < 0 is an error, "0" is success, "-535" means the token is unknown).
 *
 * Paths are served under the root ("/goods/getconfig" etc.), one Handler per path. To add paths,
 * write a class like CoreRoutes with a static register(StubServer) and call it in the
 * constructor below. Uploaded and stored files are served by GET under /files/.
 *
 * Standalone: java -cp gson.jar:. stubserver.StubServer [port]  (default 8089, loopback only).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	/** Answers one path. Return Reply.ok(...) or Reply.error(...), or throw Reply.Failure. */
	public interface Handler {
		Reply handle(Call call) throws Exception;
	}

	/** One answer: code, message, databody. */
	public static final class Reply {
		public final String code;
		public final String message;
		public final JsonElement databody;

		private Reply(String code, String message, JsonElement databody) {
			this.code = code;
			this.message = message;
			this.databody = databody;
		}

		/** Success ("0"); databody may be a JsonElement, any object Gson can write, or null. */
		public static Reply ok(String message, Object databody) {
			return new Reply("0", message, toTree(databody));
		}

		/** Error; code must be negative, e.g. "-1". */
		public static Reply error(String code, String message) {
			return new Reply(code, message, JsonNull.INSTANCE);
		}

		/** Thrown by helpers (e.g. Call.user()) to end a handler with an error reply. */
		public static final class Failure extends RuntimeException {
			private static final long serialVersionUID = 1L;
			public final Reply reply;

			public Failure(String code, String message) {
				super(code + " " + message);
				this.reply = error(code, message);
			}
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

	private final Map<String, Handler> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService pool;
	private final int port;
	private volatile State state = State.fromSeed();

	private StubServer(int port) throws IOException {
		CoreRoutes.register(this);
		LoginRoutes.register(this);
		CarRoutes.register(this);
		SettingRoutes.register(this);
		ContractRoutes.register(this);
		OrderRoutes.register(this);
		AddressRoutes.register(this);
		MainRoutes.register(this);
		SendGoodsRoutes.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = http.getAddress().getPort();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Starts a new server on 127.0.0.1:port (0 picks a free port; see port()). */
	public static synchronized StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			RUNNING.put(s.port, s);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on port " + port, e);
		}
	}

	/** The server already running on this port in this JVM, or a new one. */
	public static synchronized StubServer ensureStarted(int port) {
		StubServer s = RUNNING.get(port);
		return s != null ? s : start(port);
	}

	public synchronized void stop() {
		http.stop(0);
		pool.shutdownNow();
		RUNNING.remove(port);
	}

	public int port() {
		return port;
	}

	/** The live state; tests may read and change it (hold the lock: synchronized (server)). */
	public State state() {
		return state;
	}

	/** Back to the seed: forgets tokens, uploads and every change. */
	public synchronized void reset() {
		state = State.fromSeed();
	}

	/** Bytes of an uploaded/stored file, by its URL, its files/ path or its original name. */
	public byte[] uploadedFile(String urlOrName) {
		State.StoredFile f = state.file(urlOrName);
		return f == null ? null : f.bytes;
	}

	/** Adds or replaces the handler of a path such as "goods/getconfig" (no leading slash). */
	public StubServer route(String path, Handler handler) {
		routes.put(path, handler);
		return this;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).trim();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("files/") && ex.getRequestMethod().matches("GET|HEAD")) {
				State.StoredFile f = state.file(path);
				if (f == null) {
					send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, f.contentType, f.bytes);
				}
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				sendReply(ex, 404, Reply.error("-404", "接口不存在: " + path));
				return;
			}
			Call call = new Call(ex, path);
			Reply reply;
			synchronized (this) {
				call.state = state;
				try {
					reply = h.handle(call);
				} catch (Reply.Failure f) {
					reply = f.reply;
				}
			}
			sendReply(ex, 200, reply);
		} catch (Exception e) {
			e.printStackTrace();
			sendReply(ex, 500, Reply.error("-500", "服务器内部错误: " + e));
		} finally {
			ex.close();
		}
	}

	private static void sendReply(HttpExchange ex, int status, Reply r) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("code", r.code);
		o.addProperty("message", r.message);
		o.add("databody", r.databody == null ? JsonNull.INSTANCE : r.databody);
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static JsonElement toTree(Object o) {
		if (o == null) {
			return JsonNull.INSTANCE;
		}
		return o instanceof JsonElement ? ((JsonElement) o).deepCopy() : GSON.toJsonTree(o);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub shipper server on http://127.0.0.1:" + s.port() + "/");
	}
}
