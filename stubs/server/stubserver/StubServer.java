package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers: the main API (app.server.example, demo.server.example), the
 * training server and web pages (www.vendor.example), the Baidu map web API (api.map.baidu.com) and
 * the IM server. It listens on 127.0.0.1 only: as the HTTP proxy that the app's JVM is pointed at
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=httpPort; requests come in absolute form and are
 * dispatched on host and path to the area modules, see Api) and as the IM server (imPort, see Im).
 * Its data lives in memory, seeded from seed.json; reset() reseeds it.
 * Run alone: StubServer [httpPort [imPort]] (defaults 8765 8766).
 */
public class StubServer {
	private static StubServer running;

	public final int httpPort;
	public final Im im;
	public volatile Data data;
	private final HttpServer http;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private volatile Api[] modules;
	private final AtomicInteger open = new AtomicInteger();

	/** The one server of this JVM (class loader), started on first use on free ports. */
	public static synchronized StubServer get() throws Exception {
		if (running == null)
			running = new StubServer(0, 0);
		return running;
	}

	public StubServer(int httpPort, int imPort) throws Exception {
		reset0();
		im = new Im(this, imPort);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		this.httpPort = http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? Integer.parseInt(args[1]) : 8766);
		System.out.println("stub server: http proxy 127.0.0.1:" + s.httpPort + ", IM 127.0.0.1:" + s.im.port);
	}

	/** Reseeds the data, forgets tokens and files, renews every module, drops IM connections and queues. */
	public synchronized void reset() throws Exception {
		reset0();
		im.reset();
	}

	private void reset0() throws Exception {
		data = new Data();
		synchronized (tokens) {
			tokens.clear();
		}
		synchronized (files) {
			files.clear();
		}
		modules = new Api[] { new LoginApi(), new ChatApi(), new ContactApi(), new TaskApi(), new FeedApi(),
				new AnnounceApi(), new PersonApi(), new AppsApi(), new HsApi() };
	}

	/** The area modules, in the order they are asked. */
	public Api[] modules() {
		return modules.clone();
	}

	/** Issues a token for the user. */
	public String login(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (tokens) {
			tokens.put(token, user);
		}
		return token;
	}

	public JSONObject user(String token) {
		synchronized (tokens) {
			return tokens.get(token);
		}
	}

	/** Keeps a file; answers its path "files/N/name", served back under any host and folder. */
	public String store(String name, byte[] bytes) {
		synchronized (files) {
			String path = "files/" + (files.size() + 1) + "/" + name.replaceAll("[^\\w.-]", "_");
			files.put(path, bytes);
			return path;
		}
	}

	/** A stored file by its path or any URL ending in it; null if none. */
	public byte[] file(String pathOrUrl) {
		int i = pathOrUrl.indexOf("files/");
		synchronized (files) {
			return i < 0 ? null : files.get(pathOrUrl.substring(i));
		}
	}

	/** The area module of that class, to read the records it keeps. */
	public <T extends Api> T module(Class<T> cls) {
		for (Api m : modules)
			if (cls.isInstance(m))
				return cls.cast(m);
		return null;
	}

	/** How many requests are being answered now. */
	public int open() {
		return open.get();
	}

	private void serve(HttpExchange ex) throws IOException {
		open.incrementAndGet();
		try {
			serve0(ex);
		} finally {
			open.decrementAndGet();
		}
	}

	private void serve0(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Reply reply;
		Request r = null;
		try {
			r = new Request(this, ex.getRequestMethod(), host.toLowerCase(), uri.getPath(), uri.getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
			r.cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
			reply = dispatch(r);
		} catch (Exception e) {
			System.err.println("stub server: " + (r != null ? r : uri) + " failed");
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet())
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply dispatch(Request r) throws Exception {
		byte[] f = r.path.contains("/files/") ? file(r.path) : null;
		if (f != null) {
			String type = URLConnection.guessContentTypeFromName(r.path);
			return Reply.bytes(type != null ? type : "application/octet-stream", f);
		}
		for (Api m : modules) {
			Reply reply = m.handle(r);
			if (reply != null)
				return reply;
		}
		if (r.function.length() > 0 || r.path.indexOf('/', 1) > 0) // not a bare base address (an empty image path)
			System.err.println("stub server: nobody answers " + r);
		Reply none = Reply.fail("unknown request " + r.path + " " + r.function);
		return new Reply(404, none.type, none.body);
	}
}
