/*
 * Part of the stand-in for the shipper's back end (see StubServer): login, file upload, the
 * config and the update check. Each answer is built from the state, in the shape the app's bean
 * parses (LoginBean, UploadPictureBean, ConfigBean, UpdateManagerBean).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class CoreRoutes {

	private CoreRoutes() {
	}

	static void register(StubServer server) {
		server.route("user/login", CoreRoutes::login);
		server.route("fileupload/upload", CoreRoutes::upload);
		server.route("goods/getconfig", c -> StubServer.Reply.ok("获取成功", c.state().data.get("config")));
		server.route("client/checkupdateapp", CoreRoutes::checkUpdate);
	}

	/**
	 * login_name = mobile, password = Base64 of the password (the app's ends with a newline),
	 * device_id = the device, checked against the user's known "devices".
	 */
	static StubServer.Reply login(Call c) {
		String mobile = c.param("login_name").replace(" ", "");
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(c.param("password")), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			password = null;
		}
		JsonObject user = c.state().find("users", "mobile", mobile);
		if (mobile.isEmpty() || user == null || !user.get("password").getAsString().equals(password)) {
			return StubServer.Reply.error("-1", "手机号或密码错误");
		}
		String userId = user.get("user_id").getAsString();
		// A device the user has not logged in from yet (LoginRoutes) gets verify_status 1 and no
		// token: the login ends with the SMS code (user/loginsmscode).
		boolean newDevice = !LoginRoutes.knownDevice(user, c.param("device_id"));
		JsonObject body = new JsonObject();
		body.addProperty("access_token", newDevice ? "" : c.state().newToken(userId));
		body.addProperty("verify_status", newDevice ? 1 : 0);
		body.addProperty("user_id", newDevice ? "" : userId);
		body.addProperty("user_mobile", mobile);
		return StubServer.Reply.ok(newDevice ? "请验证手机号" : "登录成功", body);
	}

	/** Keeps the multipart part "file"; answers the URL at which this server serves it. */
	static StubServer.Reply upload(Call c) {
		Call.Part part = c.file("file");
		if (part == null && !c.files.isEmpty()) {
			part = c.files.values().iterator().next();
		}
		if (part == null || part.bytes.length == 0) {
			return StubServer.Reply.error("-1", "请选择要上传的文件");
		}
		Map<String, String> params = new LinkedHashMap<>(c.params);
		State.StoredFile f = c.state().putFile(part.filename, part.contentType, part.bytes, params);
		String url = c.baseUrl + f.path();
		JsonObject body = new JsonObject();
		body.addProperty("fileurl", url);
		body.addProperty("avatar_url", "true".equals(c.param("is_avatar")) ? url : "");
		return StubServer.Reply.ok("上传成功", body);
	}

	/**
	 * Compares version_number with the newest version of app_id (default "1"). State 0 (forced)
	 * when any newer version has "force": true, 1 (optional) when newer ones exist, 2 when the
	 * client is the newest. download_url is always the newest version's.
	 */
	static StubServer.Reply checkUpdate(Call c) {
		String appId = c.param("app_id").isEmpty() ? "1" : c.param("app_id");
		int client;
		try {
			client = Integer.parseInt(c.param("version_number"));
		} catch (NumberFormatException e) {
			client = -1;
		}
		JsonObject newest = null;
		boolean forced = false;
		for (JsonElement e : c.state().list("app_versions")) {
			JsonObject v = e.getAsJsonObject();
			String vApp = v.has("app_id") ? v.get("app_id").getAsString() : "1";
			if (!vApp.equals(appId)) {
				continue;
			}
			int number = v.get("version_number").getAsInt();
			if (number > client && v.has("force") && v.get("force").getAsBoolean()) {
				forced = true;
			}
			if (newest == null || number > newest.get("version_number").getAsInt()) {
				newest = v;
			}
		}
		JsonObject body = new JsonObject();
		if (newest == null) {
			body.addProperty("download_url", "");
			body.addProperty("state", "2");
			body.addProperty("version_name", "");
			body.addProperty("version_number", "");
			body.addProperty("context", "");
			return StubServer.Reply.ok("已是最新版本", body);
		}
		boolean newer = newest.get("version_number").getAsInt() > client;
		String url = newest.has("download_url") ? newest.get("download_url").getAsString() : "";
		if (!url.isEmpty() && !url.matches("(?i)https?://.*")) {
			url = c.baseUrl + url.replaceFirst("^/+", "");
		}
		body.addProperty("download_url", url);
		body.addProperty("state", !newer ? "2" : forced ? "0" : "1");
		body.addProperty("version_name", newest.get("version_name").getAsString());
		body.addProperty("version_number", newest.get("version_number").getAsString());
		body.addProperty("context", newest.has("context") ? newest.get("context").getAsString() : "");
		return StubServer.Reply.ok(newer ? "发现新版本" : "已是最新版本", body);
	}
}
