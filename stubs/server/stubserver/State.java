/*
 * Part of the stand-in for the shipper's back end (see StubServer): the in-memory state. It
 * starts as a copy of seed.json (class-path resource stubserver/seed.json, else the file named by
 * -Dstubserver.seed, else stubs/server/stubserver/seed.json), plus the tokens handed out and the
 * files stored. Each top-level key of the seed is one collection: list("users") etc.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class State {

	/** A stored file, served at files/{id}/{name}. */
	public static final class StoredFile {
		public final String id;
		public final String name;
		public final String contentType;
		public final byte[] bytes;
		/** The other parameters sent with the upload (e.g. is_avatar). */
		public final Map<String, String> params;

		StoredFile(String id, String name, String contentType, byte[] bytes, Map<String, String> params) {
			this.id = id;
			this.name = name;
			this.contentType = contentType;
			this.bytes = bytes;
			this.params = params;
		}

		/** Path under the server root, e.g. "files/1/a.jpg". */
		public String path() {
			return "files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
		}
	}

	/** The seed's collections, changed in place by the handlers. */
	public final JsonObject data;
	/** token -> user_id */
	public final Map<String, String> tokens = new HashMap<>();
	/** id -> file, in upload order */
	public final Map<String, StoredFile> files = new LinkedHashMap<>();
	private int nextFileId = 1;

	private State(JsonObject data) {
		this.data = data;
	}

	static State fromSeed() {
		try (InputStream in = openSeed()) {
			return SettingRoutes.withAppFile(new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read the stub server seed", e);
		}
	}

	private static InputStream openSeed() throws IOException {
		String prop = System.getProperty("stubserver.seed");
		if (prop != null) {
			return Files.newInputStream(Path.of(prop));
		}
		InputStream in = State.class.getResourceAsStream("/stubserver/seed.json");
		return in != null ? in : Files.newInputStream(Path.of("stubs/server/stubserver/seed.json"));
	}

	/** The collection under key (created empty when absent). */
	public JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** First object of the collection whose field, as a string, equals value; else null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The field of a stored object as a string, "" when absent or null. */
	public static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Hands out a new token for the user. */
	public String newToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** The user a token belongs to, or null. */
	public JsonObject userForToken(String token) {
		String userId = token == null ? null : tokens.get(token);
		return userId == null ? null : find("users", "user_id", userId);
	}

	/** Stores a file under the next number and returns it; it is then served at its path(). */
	public StoredFile putFile(String name, String contentType, byte[] bytes, Map<String, String> params) {
		return putFile(String.valueOf(nextFileId++), name, contentType, bytes, params);
	}

	/** Stores a file under a chosen id, e.g. "app" for the seed's files/app/... download URLs. */
	public StoredFile putFile(String id, String name, String contentType, byte[] bytes, Map<String, String> params) {
		StoredFile f = new StoredFile(id, name, contentType, bytes, params == null ? Map.of() : params);
		files.put(id, f);
		return f;
	}

	/**
	 * A stored file by its full URL, its path ("files/3/a.jpg" or "files/3"), or its original name
	 * (the latest with that name); null when none.
	 */
	public StoredFile file(String urlOrName) {
		int at = urlOrName.indexOf("files/");
		if (at >= 0) {
			String[] parts = urlOrName.substring(at + 6).split("/");
			return files.get(URLDecoder.decode(parts[0], StandardCharsets.UTF_8));
		}
		StoredFile found = null;
		for (StoredFile f : files.values()) {
			if (f.name.equals(urlOrName)) {
				found = f;
			}
		}
		return found;
	}
}
