/*
 * Parses the query, then a URL-encoded or multipart body into form and files. It reads the p and b
 * JSON parameters from either source, takes function from p and resolves user from p's token.
 * param prefers a non-empty query value over the form one. Malformed or non-object JSON yields an
 * empty object rather than an error.
 */
package stubserver;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An HTTP request to the stand-in server, parsed; see Api. */
public class Request {
	public static class Upload {
		public final String field, filename, type;
		public final byte[] data;

		Upload(String field, String filename, String type, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	public final StubServer server;
	public final String method, host, path;
	public final byte[] body;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	public final List<Upload> files = new ArrayList<Upload>();
	public final JSONObject p, b, user;
	public final String function;
	String cookies = "";

	Request(StubServer server, String method, String host, String path, String rawQuery, String contentType, byte[] body) {
		this.server = server;
		this.method = method;
		this.host = host;
		this.path = path;
		this.body = body;
		parseQuery(rawQuery, query);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("application/x-www-form-urlencoded"))
			parseQuery(utf8(body, 0, body.length), form);
		else if (ct.startsWith("multipart/form-data"))
			parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
		p = json(param("p"));
		b = json(param("b"));
		function = p.optString("function");
		user = server.user(p.optString("token"));
	}

	public String param(String name) {
		String v = query.get(name);
		return v != null && (v.length() > 0 || !form.containsKey(name)) ? v : form.get(name);
	}

	/** The Cookie header's value of the name (sessions: "session" the main login's token, "hs" the HS login's user id), or null. */
	public String cookie(String name) {
		for (String c : cookies.split(";\\s*"))
			if (c.startsWith(name + "="))
				return c.substring(name.length() + 1);
		return null;
	}

	public String userId() {
		return user == null ? null : user.optString("id");
	}

	/** "http://host/first-path-segment", the app's URL_API_SERVER for this host. */
	public String apiBase() {
		int i = path.indexOf('/', 1);
		return "http://" + host + (i < 0 ? path : path.substring(0, i));
	}

	private static JSONObject json(String s) {
		try {
			return s != null && s.trim().startsWith("{") ? new JSONObject(s) : new JSONObject();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			try {
				if (i < 0)
					into.put(URLDecoder.decode(pair, "UTF-8"), "");
				else
					into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				into.put(pair.substring(0, Math.max(i, 0)), pair.substring(i + 1));
			}
		}
	}

	private void parseMultipart(String boundary) {
		byte[] sep = ("--" + boundary).getBytes();
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2; // past the boundary and its CRLF
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			String head = utf8(body, start, headEnd - start);
			int dataEnd = next - 2; // the CRLF before the next boundary
			byte[] data = new byte[Math.max(dataEnd - headEnd - 4, 0)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name"), filename = attr(head, "filename"), type = null;
			for (String line : head.split("\r\n"))
				if (line.toLowerCase().startsWith("content-type:"))
					type = line.substring(13).trim();
			if (filename != null)
				files.add(new Upload(name, filename, type, data));
			else
				form.put(name, utf8(data, 0, data.length));
			at = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String utf8(byte[] a, int off, int len) {
		try {
			return new String(a, off, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return method + " http://" + host + path + (function.length() > 0 ? " function=" + function : "");
	}
}
