/*
 * Part of the stand-in for the shipper's back end (see StubServer): the main screen's tabs. The
 * weather of a city, the home page's ads, the user's messages, the "my page" summary, the avatar
 * upload and the member applications (relations) of the user's company. Each answer is built
 * from the state, in the shape the app's bean parses (QueryByCityBean, HomepagerBean,
 * MessageListBean, MyBean, UploadPictureBean, RelationListBean, KCBaseBean).
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MainRoutes {

	/** relation_status: applied, accepted, refused, relieved. */
	static final String PENDING = "0";
	static final String ACCEPTED = "1";
	static final String REFUSED = "2";
	static final String RELIEVED = "3";

	private MainRoutes() {
	}

	static void register(StubServer server) {
		server.route("weather/querybycity", MainRoutes::weather);
		server.route("cms/showadlist", MainRoutes::ads);
		server.route("message/getmessagelist", MainRoutes::messages);
		server.route("user/companyname", MainRoutes::companyName);
		server.route("user/updateavatar", MainRoutes::updateAvatar);
		server.route("goods/relationlist", MainRoutes::relationList);
		server.route("goods/relationoperation", MainRoutes::relationOperation);
	}

	/** cityname → the seed's weather of that city; an unknown city is an error. */
	static StubServer.Reply weather(Call c) {
		String city = c.param("cityname");
		JsonObject w = city.isEmpty() ? null : c.state().find("weather", "cityname", city);
		if (w == null) {
			return StubServer.Reply.error("-1", "暂无" + city + "的天气");
		}
		JsonObject body = new JsonObject();
		for (String field : new String[] { "tmpmin", "tmpmax", "condurl", "cond" }) {
			body.addProperty(field, w.has(field) ? w.get(field).getAsString() : "");
		}
		return StubServer.Reply.ok("获取成功", body);
	}

	/**
	 * The ads in seed order. A pic_url or ad_url given as a path under files/ is served by this
	 * server (a picture or page made for the ad when it is not stored yet) and answered in full.
	 */
	static StubServer.Reply ads(Call c) {
		JsonArray body = new JsonArray();
		int n = 0;
		for (JsonElement e : c.state().list("ads")) {
			JsonObject ad = e.getAsJsonObject();
			String desc = ad.has("ad_desc") ? ad.get("ad_desc").getAsString() : "";
			JsonObject item = new JsonObject();
			item.addProperty("ad_desc", desc);
			item.addProperty("pic_url", served(c, ad, "pic_url", n, desc));
			item.addProperty("ad_url", served(c, ad, "ad_url", n, desc));
			body.add(item);
			n++;
		}
		return StubServer.Reply.ok("获取成功", body);
	}

	private static String served(Call c, JsonObject ad, String field, int n, String desc) {
		String url = ad.has(field) ? ad.get(field).getAsString() : "";
		if (!url.startsWith("files/")) {
			return url;
		}
		if (c.state().file(url) == null) {
			String[] parts = url.substring("files/".length()).split("/", 2);
			String name = parts.length > 1 ? parts[1] : parts[0];
			if (name.endsWith(".png")) {
				c.state().putFile(parts[0], name, "image/png", picture(n), null);
			} else {
				byte[] page = ("<html><head><meta charset=\"utf-8\"><title>" + desc + "</title></head><body><h1>" + desc
						+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
				c.state().putFile(parts[0], name, "text/html; charset=utf-8", page, null);
			}
		}
		return c.baseUrl + url;
	}

	/** A 750×446 banner in one colour per ad. */
	private static byte[] picture(int n) {
		Color[] colors = { new Color(0x2D7BD2), new Color(0xFF7F00), new Color(0x3CB371), new Color(0x9370DB) };
		BufferedImage image = new BufferedImage(750, 446, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colors[n % colors.length]);
		g.fillRect(0, 0, 750, 446);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The user's messages of message_type (PC_ORDER_MSG or PC_SYSTEM_MSG), newest first, page
	 * page_index of page_size. A page with none answers a null databody. The messages handed out
	 * are read from then on (the answer still tells whether they were read before).
	 */
	public static StubServer.Reply messages(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String type = c.param("message_type");
		int page = number(c.param("page_index"), 1);
		int size = number(c.param("page_size"), 10);
		if (page < 1 || size < 1) {
			return StubServer.Reply.error("-1", "分页参数错误");
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : c.state().list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (userId.equals(text(m, "user_id")) && (type.isEmpty() || type.equals(text(m, "message_type")))) {
				mine.add(m);
			}
		}
		mine.sort(Comparator.comparing((JsonObject m) -> text(m, "update_time") + " " + text(m, "message_time")).reversed());
		int from = (page - 1) * size;
		if (from >= mine.size()) {
			return StubServer.Reply.ok("暂无消息", null);
		}
		JsonArray body = new JsonArray();
		for (JsonObject m : mine.subList(from, Math.min(from + size, mine.size()))) {
			JsonObject item = new JsonObject();
			for (String field : new String[] { "content", "message_type", "message_id", "order_id", "update_time", "message_time" }) {
				item.addProperty(field, text(m, field));
			}
			item.addProperty("is_read", m.has("is_read") && m.get("is_read").getAsBoolean());
			body.add(item);
			m.addProperty("is_read", true);
		}
		return StubServer.Reply.ok("获取成功", body);
	}

	/**
	 * The "my page" summary (MyBean): company, mobile, avatar, role, company verification, the
	 * pending member applications and whether a newer version of app_type than version_num exists.
	 */
	static StubServer.Reply companyName(Call c) {
		JsonObject user = c.user();
		String userId = text(user, "user_id");
		int pending = 0;
		for (JsonElement e : c.state().list("relations")) {
			JsonObject r = e.getAsJsonObject();
			if (userId.equals(text(r, "user_id")) && PENDING.equals(text(r, "relation_status"))) {
				pending++;
			}
		}
		String appType = c.param("app_type").isEmpty() ? "1" : c.param("app_type");
		int client = number(c.param("version_num"), -1);
		int newVersion = 0;
		for (JsonElement e : c.state().list("app_versions")) {
			JsonObject v = e.getAsJsonObject();
			String app = v.has("app_id") ? v.get("app_id").getAsString() : "1";
			if (app.equals(appType) && v.get("version_number").getAsInt() > client) {
				newVersion = 1;
			}
		}
		JsonObject body = new JsonObject();
		body.addProperty("user_company_name", text(user, "company_name"));
		body.addProperty("user_mobile", text(user, "mobile"));
		body.addProperty("user_company_url", text(user, "avatar_url"));
		body.addProperty("user_role", text(user, "user_role"));
		body.addProperty("verify_status", text(user, "company_verify_status"));
		body.addProperty("related_enterprise", text(user, "related_enterprise"));
		body.addProperty("have_new_version", newVersion);
		body.addProperty("members_apply_num", pending);
		body.addProperty("members_apply", pending > 0 ? 1 : 0);
		return StubServer.Reply.ok("获取成功", body);
	}

	/** Keeps the multipart part "file" as the user's avatar and answers the URL it is served at. */
	static StubServer.Reply updateAvatar(Call c) {
		JsonObject user = c.user();
		Call.Part part = c.file("file");
		if (part == null || part.bytes.length == 0) {
			return StubServer.Reply.error("-1", "请选择要上传的头像");
		}
		Map<String, String> params = new LinkedHashMap<>(c.params);
		State.StoredFile f = c.state().putFile(part.filename, part.contentType, part.bytes, params);
		String url = c.baseUrl + f.path();
		user.addProperty("avatar_url", url);
		JsonObject body = new JsonObject();
		body.addProperty("fileurl", url);
		body.addProperty("avatar_url", url);
		return StubServer.Reply.ok("上传成功", body);
	}

	/** The applications to the user's company, in seed order; none answers a null databody. */
	static StubServer.Reply relationList(Call c) {
		String userId = text(c.user(), "user_id");
		JsonArray body = new JsonArray();
		for (JsonElement e : c.state().list("relations")) {
			JsonObject r = e.getAsJsonObject();
			if (userId.equals(text(r, "user_id"))) {
				JsonObject item = new JsonObject();
				for (String field : new String[] { "relation_id", "enterprise_name", "relation_status", "apply_time" }) {
					item.addProperty(field, text(r, field));
				}
				body.add(item);
			}
		}
		return StubServer.Reply.ok(body.size() == 0 ? "暂无成员申请" : "获取成功", body.size() == 0 ? null : body);
	}

	/**
	 * relation_id, operation: "agree" or "refuse" an application, "relieve" an accepted one.
	 */
	static StubServer.Reply relationOperation(Call c) {
		String userId = text(c.user(), "user_id");
		JsonObject r = c.state().find("relations", "relation_id", c.param("relation_id"));
		if (r == null || !userId.equals(text(r, "user_id"))) {
			return StubServer.Reply.error("-1", "该申请不存在");
		}
		String status = text(r, "relation_status");
		String operation = c.param("operation");
		String next;
		String message;
		if ("agree".equals(operation) && PENDING.equals(status)) {
			next = ACCEPTED;
			message = "已同意";
		} else if ("refuse".equals(operation) && PENDING.equals(status)) {
			next = REFUSED;
			message = "已拒绝";
		} else if ("relieve".equals(operation) && ACCEPTED.equals(status)) {
			next = RELIEVED;
			message = "已解除";
		} else if (!operation.matches("agree|refuse|relieve")) {
			return StubServer.Reply.error("-1", "不支持的操作");
		} else {
			return StubServer.Reply.error("-1", "该申请已处理");
		}
		r.addProperty("relation_status", next);
		return StubServer.Reply.ok(message, null);
	}


	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
