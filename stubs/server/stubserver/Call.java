/*
 * Part of the stand-in for the shipper's back end (see StubServer): one request as the app sends
 * it. Parameters come from the query string, a form-encoded body (Volley) or a multipart body
 * (loopj android-async-http); multipart file parts are kept as bytes.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {

	/** A multipart file part. */
	public static final class Part {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Part(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String path;
	public final String method;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> files = new LinkedHashMap<>();
	/** http://host:port/ as the client reached the server, for URLs handed back. */
	public final String baseUrl;
	State state;

	Call(HttpExchange ex, String path) throws IOException {
		this.path = path;
		this.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		this.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1));
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public State state() {
		return state;
	}

	/** The parameter, trimmed, or "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	public Part file(String name) {
		return files.get(name);
	}

	/**
	 * The user whose token the call carries (param "token", else "access_token"; a "user_id"
	 * param, when given, must match). An unknown token ends the call with code -535.
	 */
	public JsonObject user() {
		String token = param("token").isEmpty() ? param("access_token") : param("token");
		JsonObject u = state.userForToken(token);
		String userId = param("user_id");
		if (u == null || (!userId.isEmpty() && !userId.equals(u.get("user_id").getAsString()))) {
			throw new StubServer.Reply.Failure("-535", "登录已失效，请重新登录");
		}
		return u;
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = {'\r', '\n', '\r', '\n'};
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, crlf2, start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2; // the CRLF before the delimiter belongs to it
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
				String name = headerParam(head, "name");
				String filename = headerParam(head, "filename");
				if (name != null && filename != null) {
					Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(head);
					files.put(name, new Part(filename, ct.find() ? ct.group(1) : "application/octet-stream", content));
				} else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		if (m.find()) {
			return m.group(1);
		}
		m = Pattern.compile("(?i)[;\\s]" + key + "=([^;\\s]+)").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
