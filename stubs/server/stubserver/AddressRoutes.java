/*
 * Part of the stand-in for the shipper's back end (see StubServer): the user's saved addresses
 * (AddressListBean / SaveAddressBean), saved contacts (CommoncontactBean) and the addresses users
 * upload for the 推荐有奖 scheme (KCBaseBean). Collections: "addresses" (AddressBean's fields plus
 * user_id), "contacts" (CommoncontactDatabody's fields plus user_id), "ugc_uploads"; the contacts
 * list also takes the senders and receivers of the user's "contracts".
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Each handler first resolves the caller through Call.user, which ends the call with -535 for an
 * unknown token. It then checks parameters in a fixed order and answers the first failure with
 * code -1 and a message. Writes go straight into the JsonArray or JsonObject that State hands
 * back, and nothing here saves them, so a later call reads them from there. Both list handlers
 * build their rows in memory and share page for slicing. saveAddress and infoUpload check the type
 * id against config.address_type in the state's data.
 */
final class AddressRoutes {

	private AddressRoutes() {
	}

	static void register(StubServer server) {
		server.route("userinfo/getaddresss", AddressRoutes::addresses);
		server.route("userinfo/saveaddresss", AddressRoutes::saveAddress);
		server.route("userinfo/getcontactorlist", AddressRoutes::contacts);
		server.route("ugc/infoupload", AddressRoutes::infoUpload);
	}

	/**
	 * user_id is not among these, so listed rows never carry the owner.
	 */
	private static final String[] ADDRESS_FIELDS = { "addr_id", "addr_name", "addr_province", "addr_city",
			"addr_county", "addr_detail", "addr_type", "addr_longitude", "addr_latitude" };

	/** The user's addresses, newest first, one page (page_index from 1, page_size); null when none. */
	static StubServer.Reply addresses(Call c) {
		String userId = c.user().get("user_id").getAsString();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : c.state().list("addresses")) {
			JsonObject address = e.getAsJsonObject();
			if (userId.equals(text(address, "user_id"))) {
				JsonObject row = new JsonObject();
				for (String f : ADDRESS_FIELDS) {
					row.addProperty(f, text(address, f));
				}
				// Inserting at 0 reverses the stored order: stored ids 1, 2, 3 list as 3, 2, 1. An
				// edited address keeps its place, since saveAddress updates it in place.
				mine.add(0, row);
			}
		}
		return page(c, mine);
	}

	/** Saves a new address, or updates the user's address addr_id; answers its addr_id. */
	static StubServer.Reply saveAddress(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String name = c.param("enterprise_name");
		String province = c.param("addr_province");
		String detail = c.param("addr_detail");
		String type = c.param("addr_type");
		// The first failing check answers. Lengths count Java chars, so a 10-character Chinese
		// name passes and an 11-character one fails.
		if (name.isEmpty()) {
			return StubServer.Reply.error("-1", "请输入地址名称");
		}
		if (name.length() > 10) {
			return StubServer.Reply.error("-1", "地址名称的长度不能超过10位");
		}
		if (province.isEmpty()) {
			return StubServer.Reply.error("-1", "请选择常用地址位置");
		}
		if (detail.isEmpty() || detail.length() > 60) {
			return StubServer.Reply.error("-1", "请输入1-60位详细地址");
		}
		if (!isAddressType(c, type)) {
			return StubServer.Reply.error("-1", "请选择地址类型");
		}
		// Coordinates may be left out, but when sent they must parse as doubles. They are stored
		// as the sent text, not as numbers.
		if (!isNumberOrEmpty(c.param("addr_longitude")) || !isNumberOrEmpty(c.param("addr_latitude"))) {
			return StubServer.Reply.error("-1", "地址坐标不正确");
		}
		JsonArray all = c.state().list("addresses");
		String id = c.param("addr_id");
		JsonObject address;
		if (id.isEmpty()) {
			// A new id is one above the largest numeric addr_id across all users, starting from 1.
			// For example, ids "2", "7" and "x" give 8.
			long next = 1;
			for (JsonElement e : all) {
				try {
					next = Math.max(next, Long.parseLong(text(e.getAsJsonObject(), "addr_id")) + 1);
				} catch (NumberFormatException ignored) {
					// ids that are not numbers do not count
				}
			}
			id = String.valueOf(next);
			address = new JsonObject();
			address.addProperty("addr_id", id);
			address.addProperty("user_id", userId);
			all.add(address);
		} else {
			// Another user's id answers the same not-found error as an unknown one, so ids of
			// other users are not revealed.
			address = c.state().find("addresses", "addr_id", id);
			if (address == null || !userId.equals(text(address, "user_id"))) {
				return StubServer.Reply.error("-1", "该常用地址不存在");
			}
		}
		// All checks have passed by now, so the row just appended never stays half filled.
		address.addProperty("addr_name", name);
		address.addProperty("addr_province", province);
		address.addProperty("addr_city", c.param("addr_city"));
		address.addProperty("addr_county", c.param("addr_county"));
		address.addProperty("addr_detail", detail);
		address.addProperty("addr_type", type);
		address.addProperty("addr_longitude", c.param("addr_longitude"));
		address.addProperty("addr_latitude", c.param("addr_latitude"));
		JsonObject body = new JsonObject();
		// The id is stored as text but answered as a JSON number.
		body.addProperty("addr_id", Long.parseLong(id));
		// The message is chosen from the request's addr_id, because id has been overwritten for a
		// new address.
		return StubServer.Reply.ok(c.param("addr_id").isEmpty() ? "添加常用地址成功" : "修改常用地址成功", body);
	}

	/**
	 * The user's saved contacts, then the senders and receivers of the user's contracts (each
	 * name and mobile once), one page; null when none. A contact with no landline has "无".
	 */
	static StubServer.Reply contacts(Call c) {
		String userId = c.user().get("user_id").getAsString();
		List<JsonObject> rows = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (JsonElement e : c.state().list("contacts")) {
			JsonObject o = e.getAsJsonObject();
			if (userId.equals(text(o, "user_id"))) {
				addContact(rows, seen, text(o, "contact_name"), text(o, "contact_mobile"), text(o, "contact_phone"),
						text(o, "contact_add"), text(o, "contact_desc"));
			}
		}
		for (JsonElement e : c.state().list("contracts")) {
			JsonObject o = e.getAsJsonObject();
			if (userId.equals(text(o, "user_id"))) {
				// Contract addresses are joined with no separators, in the order province, city,
				// country, detail.
				addContact(rows, seen, text(o, "sender"), text(o, "sender_mobile"), text(o, "sender_phone"),
						text(o, "load_addr_province") + text(o, "load_addr_city") + text(o, "load_addr_country")
								+ text(o, "load_addr_detail"), "发货人");
				addContact(rows, seen, text(o, "receiver"), text(o, "receiver_mobile"), text(o, "receiver_phone"),
						text(o, "unload_addr_province") + text(o, "unload_addr_city") + text(o, "unload_addr_country")
								+ text(o, "unload_addr_detail"), "收货人");
			}
		}
		return page(c, rows);
	}

	private static void addContact(List<JsonObject> rows, Set<String> seen, String name, String mobile, String phone,
			String address, String desc) {
		// A row needs both a name and a mobile. The name-newline-mobile key keeps only the first
		// occurrence, so a saved contact beats a contract sender with the same name and mobile,
		// and its own desc is kept instead of 发货人.
		if (name.isEmpty() || mobile.isEmpty() || !seen.add(name + "\n" + mobile)) {
			return;
		}
		JsonObject row = new JsonObject();
		row.addProperty("contact_name", name);
		row.addProperty("contact_add", address);
		row.addProperty("contact_mobile", mobile);
		row.addProperty("contact_phone", phone.isEmpty() ? "无" : phone);
		row.addProperty("contact_desc", desc);
		rows.add(row);
	}

	/**
	 * Keeps an uploaded address (addressname, type_id, addressdetail, pic). The picture must be
	 * one this server handed out through fileupload/upload.
	 */
	static StubServer.Reply infoUpload(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String name = c.param("addressname");
		String type = c.param("type_id");
		String detail = c.param("addressdetail");
		String pic = c.param("pic");
		if (name.isEmpty() || name.length() > 10) {
			return StubServer.Reply.error("-1", "地址名称不能为空且不能超过10位");
		}
		if (!isAddressType(c, type)) {
			return StubServer.Reply.error("-1", "请选择地址类别");
		}
		if (detail.length() < 4 || detail.length() > 60) {
			return StubServer.Reply.error("-1", "请输入4-60位详细地址");
		}
		// pic must contain "files/" and resolve to a stored file. The whole string must then be
		// http or https, one host segment and a slash, followed by exactly that file's path.
		// Pattern.quote makes the dots in the path literal, and matches rejects anything after it.
		State.StoredFile file = pic.contains("files/") ? c.state().file(pic) : null;
		if (file == null || !pic.matches("https?://[^/]+/" + Pattern.quote(file.path()))) {
			return StubServer.Reply.error("-1", "请上传地址图片");
		}
		JsonArray uploads = c.state().list("ugc_uploads");
		JsonObject upload = new JsonObject();
		// Ids follow the list length: with 3 uploads kept, the next one gets "4".
		upload.addProperty("upload_id", String.valueOf(uploads.size() + 1));
		upload.addProperty("user_id", userId);
		upload.addProperty("addressname", name);
		upload.addProperty("type_id", type);
		upload.addProperty("addressdetail", detail);
		upload.addProperty("pic", pic);
		// Stored as epoch milliseconds, a JSON number.
		upload.addProperty("upload_time", System.currentTimeMillis());
		uploads.add(upload);
		return StubServer.Reply.ok("上传成功，感谢您的推荐", null);
	}

	/** Rows page_index (from 1) of page_size (default 10); a page with no rows answers null. */
	private static StubServer.Reply page(Call c, List<JsonObject> rows) {
		// number gives the default for an absent value and -1 for text that is not an integer, so
		// page_size=abc fails the check below.
		int index = number(c.param("page_index"), 1);
		int size = number(c.param("page_size"), 10);
		if (index < 1 || size < 1) {
			return StubServer.Reply.error("-1", "分页参数不正确");
		}
		// Computed in long so a large page cannot overflow int. For example, index 300000 with
		// size 10000 gives 2999990000, which exceeds the row count and answers the empty page
		// instead of a negative index.
		long from = (long) (index - 1) * size;
		if (from >= rows.size()) {
			return StubServer.Reply.ok("没有更多数据", null);
		}
		JsonArray body = new JsonArray();
		// The end is clipped to the row count: with 23 rows, index 3 and size 10, from is 20 and
		// the end is min(23, 30), so three rows come back.
		for (JsonObject row : rows.subList((int) from, (int) Math.min(rows.size(), from + size))) {
			body.add(row);
		}
		return StubServer.Reply.ok("获取成功", body);
	}

	private static boolean isAddressType(Call c, String id) {
		// Valid type ids are the "id" texts of config.address_type. Without that config, every
		// type is rejected, and so are saves and uploads.
		JsonObject config = c.state().data.getAsJsonObject("config");
		if (id.isEmpty() || config == null || !config.has("address_type")) {
			return false;
		}
		for (JsonElement e : config.getAsJsonArray("address_type")) {
			if (id.equals(text(e.getAsJsonObject(), "id"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNumberOrEmpty(String s) {
		if (s.isEmpty()) {
			return true;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns -1 rather than the fallback for bad input, so that page reports an error instead of
	 * quietly using the default.
	 */
	private static int number(String s, int fallback) {
		if (s.isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
