/*
 * Part of the stand-in for the shipper's back end (see StubServer): the orders of a contract.
 * Orders live in the collection "orders" (the fields of OrderDetailBean.OrderInfor plus
 * contract_id, user_id and tracks, the order's tracking events). Each operation checks that the
 * order is the caller's and in a state that allows it, moves it to the next state, records a
 * tracking event with what was sent, and appends an order message ("PC_ORDER_MSG") to "messages".
 *
 * Status codes as the app names them: 3 待装车, 4 待卸货, 5 待确认, 6 待付款, 7/12 已完成
 * (to evaluate), 13/14 已完成 (evaluated), 9 已取消 (cancelled by the shipper), 10 已驳回.
 * Tracking event types (operator_type), each with its detail call: 1 cancel, 2 pound voucher
 * (unloaded), 3 unload confirmed, 4 unload rejected, 5 paid, 6 evaluated; "" has no detail.
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class OrderRoutes {

	/** The list's tab index (the app's order_status parameter) → the status it shows; 0 = all. */
	private static final String[] TAB_STATUS = {null, "3", "4", "10", "5", "6"};

	private OrderRoutes() {
	}

	static void register(StubServer server) {
		server.route("goods/orderlist", OrderRoutes::orderList);
		server.route("goods/orderdetail", OrderRoutes::orderDetail);
		server.route("goods/trackorder", OrderRoutes::trackOrder);
		server.route("goods/getcancelreason", c -> trackDetail(c, "1"));
		server.route("goods/getordervoucher", c -> trackDetail(c, "2"));
		server.route("goods/getordettimeunloadinfo", c -> trackDetail(c, "3"));
		server.route("goods/getrejectinfo", c -> trackDetail(c, "4"));
		server.route("goods/getordettimepaymentinfo", c -> trackDetail(c, "5"));
		server.route("goods/getordertimeevalution", c -> trackDetail(c, "6"));
		server.route("goods/insteadload", OrderRoutes::insteadLoad);
		server.route("goods/cancelorder", OrderRoutes::cancelOrder);
		server.route("goods/insteadunload", OrderRoutes::insteadUnload);
		server.route("goods/getunloadinfo", OrderRoutes::unloadInfo);
		server.route("goods/confirmunload", OrderRoutes::confirmUnload);
		server.route("goods/backload", OrderRoutes::backLoad);
		server.route("goods/getpayinfo", OrderRoutes::payInfo);
		server.route("goods/paymentconfirm", OrderRoutes::paymentConfirm);
		server.route("evaluation/evaluationorder", OrderRoutes::evaluate);
		server.route("usercar/collectdriver", OrderRoutes::collectDriver);
	}

	// ---- reading ----

	/** contract_id, order_status = tab index 0–5, page_index from 1, page_size; with the counts. */
	static StubServer.Reply orderList(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String contractId = c.param("contract_id");
		int tab = intParam(c, "order_status", 0);
		String status = tab > 0 && tab < TAB_STATUS.length ? TAB_STATUS[tab] : null;
		int page = Math.max(1, intParam(c, "page_index", 1));
		int size = Math.max(1, intParam(c, "page_size", 10));
		JsonArray rows = new JsonArray();
		int skip = (page - 1) * size;
		for (JsonElement e : c.state().list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!text(o, "contract_id").equals(contractId) || !text(o, "user_id").equals(userId)
					|| (status != null && !text(o, "order_status").equals(status))) {
				continue;
			}
			if (skip-- > 0) {
				continue;
			}
			if (rows.size() < size) {
				rows.add(listItem(c.state(), o, userId));
			}
		}
		JsonObject body = ContractRoutes.orderCounts(c.state(), contractId);
		body.add("orders", rows);
		return StubServer.Reply.ok("获取成功", body);
	}

	/** One row of the list, in the shape of OrderListBean.OrderItem. */
	private static JsonObject listItem(State state, JsonObject o, String userId) {
		JsonObject item = new JsonObject();
		item.addProperty("contract_id", text(o, "contract_id"));
		item.addProperty("order_id", text(o, "order_id"));
		item.addProperty("order_status", text(o, "order_status"));
		item.addProperty("driver_id", text(o, "driver_id"));
		item.addProperty("order_create_date", text(o, "order_create_time"));
		item.addProperty("driver_name", text(o, "driver_name"));
		JsonObject driver = state.find("drivers", "driver_id", text(o, "driver_id"));
		item.addProperty("driver_star", driver == null ? "" : text(driver, "driver_star"));
		item.addProperty("licence_plate", text(o, "licence_plate"));
		item.addProperty("driver_mobile", text(o, "driver_mobile"));
		item.addProperty("driver_collect", collected(state, userId, text(o, "driver_id")) ? 1 : 0);
		item.addProperty("payment_type", text(o, "payment_type"));
		return item;
	}

	/** order_id → every field of OrderDetailBean.OrderInfor; driver_collect from my_drivers. */
	static StubServer.Reply orderDetail(Call c) {
		String userId = c.user().get("user_id").getAsString();
		JsonObject o = order(c, userId);
		JsonObject body = o.deepCopy();
		body.remove("tracks");
		body.remove("user_id");
		body.addProperty("driver_collect", collected(c.state(), userId, text(o, "driver_id")) ? 1 : 0);
		body.addProperty("pound_url", picture(c, text(o, "pound_url")));
		return StubServer.Reply.ok("获取成功", body);
	}

	/** order_id → the tracking events, newest first (TrackingOrderListBean.TrackingOrderBean). */
	static StubServer.Reply trackOrder(Call c) {
		JsonObject o = order(c, c.user().get("user_id").getAsString());
		JsonArray tracks = tracks(o);
		JsonArray rows = new JsonArray();
		for (int i = tracks.size() - 1; i >= 0; i--) {
			JsonObject t = tracks.get(i).getAsJsonObject().deepCopy();
			t.remove("detail");
			rows.add(t);
		}
		return StubServer.Reply.ok("获取成功", rows);
	}

	/** order_track_id → the detail recorded with an event of the given type. */
	static StubServer.Reply trackDetail(Call c, String type) {
		String userId = c.user().get("user_id").getAsString();
		String trackId = c.param("order_track_id");
		for (JsonElement e : c.state().list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!text(o, "user_id").equals(userId)) {
				continue;
			}
			for (JsonElement t : tracks(o)) {
				JsonObject track = t.getAsJsonObject();
				if (text(track, "order_track_id").equals(trackId) && !trackId.isEmpty()) {
					if (!text(track, "operator_type").equals(type) || !track.has("detail")) {
						return StubServer.Reply.error("-1", "该跟踪记录没有此类信息");
					}
					JsonObject detail = track.getAsJsonObject("detail").deepCopy();
					for (String key : new String[] {"pic_url", "unload_url"}) {
						if (detail.has(key)) {
							detail.addProperty(key, picture(c, text(detail, key)));
						}
					}
					return StubServer.Reply.ok("获取成功", detail);
				}
			}
		}
		return StubServer.Reply.error("-1", "跟踪记录不存在");
	}

	/** order_id of an order in 5 → what the driver unloaded (WatchUnLoadInfoBean). */
	static StubServer.Reply unloadInfo(Call c) {
		JsonObject o = order(c, c.user().get("user_id").getAsString());
		requireStatus(o, "查看卸货", "5");
		JsonObject body = unloadDetail(o, "pic_url");
		body.addProperty("pic_url", picture(c, text(o, "pound_url")));
		return StubServer.Reply.ok("获取成功", body);
	}

	/** order_id of an order in 6 → the bill (OrderPayInfoBean): online = total - oil card. */
	static StubServer.Reply payInfo(Call c) {
		JsonObject o = order(c, c.user().get("user_id").getAsString());
		requireStatus(o, "付款", "6");
		BigDecimal total = money(text(o, "total_freight_fee"));
		BigDecimal oil = money(text(o, "oil_card_fee"));
		JsonObject body = new JsonObject();
		body.addProperty("freight_unit_price", text(o, "freight_unit_price"));
		body.addProperty("cargo_unit_price", text(o, "cargo_unit_price"));
		body.addProperty("load_weight", text(o, "load_weight"));
		body.addProperty("unload_weight", text(o, "unload_weight"));
		body.addProperty("loss_rate", text(o, "loss_rate"));
		body.addProperty("info_fee", text(o, "info_fee"));
		body.addProperty("total_price", total.toPlainString());
		body.addProperty("online_pay", total.subtract(oil).max(BigDecimal.ZERO).toPlainString());
		body.addProperty("offline_pay", "0");
		body.addProperty("oil_card_fee", oil.toPlainString());
		body.addProperty("driver_name", text(o, "driver_name"));
		body.addProperty("license_car", text(o, "licence_plate"));
		body.addProperty("driver_phone", text(o, "driver_mobile"));
		body.addProperty("pay_modify_reason", "");
		body.addProperty("pay_modify_desc", "");
		return StubServer.Reply.ok("获取成功", body);
	}

	// ---- operations ----

	/** 3 → 4: loaded on the driver's behalf. */
	static StubServer.Reply insteadLoad(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "替装车", "3");
		o.addProperty("order_status", "4");
		track(c.state(), o, user, "已装车", "", "货主替司机确认装车", null);
		message(c.state(), o, "订单" + text(o, "order_id") + "已替司机装车，等待卸货");
		return StubServer.Reply.ok("替装车成功", null);
	}

	/** 3 or 4 → 9 with order_cancel_reason (the reason's text) and, for the last reason, a desc. */
	static StubServer.Reply cancelOrder(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "取消订单", "3", "4");
		String reason = c.param("order_cancel_reason");
		String desc = c.param("order_cancel_desc");
		requireReason(c.state(), "cancel_order", "cancelReason", reason, desc, "请先选择取消原因");
		o.addProperty("order_status", "9");
		JsonObject detail = new JsonObject();
		stamp(detail, user, "operator", "operate_date", "operate_time");
		detail.addProperty("cancel_reason", reason);
		detail.addProperty("extra_content", desc);
		track(c.state(), o, user, "已取消", "1", reason, detail);
		message(c.state(), o, "订单" + text(o, "order_id") + "已取消，原因：" + reason);
		return StubServer.Reply.ok("取消订单成功", null);
	}

	/** 4 or 10 → 5: unload_weight (tons, > 0) and the pound photo (multipart part "file"). */
	static StubServer.Reply insteadUnload(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "替卸货", "4", "10");
		BigDecimal weight;
		try {
			weight = new BigDecimal(c.param("unload_weight"));
		} catch (NumberFormatException e) {
			weight = BigDecimal.ZERO;
		}
		if (weight.signum() <= 0) {
			return StubServer.Reply.error("-1", "请输入卸货过磅吨数");
		}
		Call.Part photo = c.file("file");
		if (photo == null || photo.bytes.length == 0) {
			return StubServer.Reply.error("-1", "请上传磅单照片");
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("order_id", text(o, "order_id"));
		State.StoredFile f = c.state().putFile(photo.filename, photo.contentType, photo.bytes, params);
		int n = tracks(o).size() + 1;
		o.addProperty("order_status", "5");
		o.addProperty("unload_weight", weight.stripTrailingZeros().toPlainString());
		o.addProperty("pound_num", "BD" + text(o, "order_id") + "-" + n);
		o.addProperty("pound_url", c.baseUrl + f.path());
		o.addProperty("pound_commit_time", now());
		o.addProperty("total_freight_fee", total(o).toPlainString());
		JsonObject detail = unloadDetail(o, "pic_url");
		detail.addProperty("pound_id", text(o, "pound_num"));
		track(c.state(), o, user, "已卸货", "2", "货主替司机上传磅单", detail);
		message(c.state(), o, "订单" + text(o, "order_id") + "已替司机卸货，等待确认");
		return StubServer.Reply.ok("替卸货成功", null);
	}

	/** 5 → 6: the unload is accepted. */
	static StubServer.Reply confirmUnload(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "确认卸货", "5");
		o.addProperty("order_status", "6");
		track(c.state(), o, user, "已确认卸货", "3", "货主确认卸货", unloadDetail(o, "unload_url"));
		message(c.state(), o, "订单" + text(o, "order_id") + "已确认卸货，等待付款");
		return StubServer.Reply.ok("确认卸货成功", null);
	}

	/** 5 → 10 with refuse_reason (the reason's text) and, for the last reason, refuse_content. */
	static StubServer.Reply backLoad(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "拒收", "5");
		String reason = c.param("refuse_reason");
		String content = c.param("refuse_content");
		requireReason(c.state(), "reject_goods", "rejectReason", reason, content, "请先选择驳回原因");
		o.addProperty("order_status", "10");
		JsonObject detail = new JsonObject();
		detail.addProperty("order_status", "已驳回");
		stamp(detail, user, "refuse_operator", "refuse_date", "refuse_time");
		detail.addProperty("refuse_reason", reason);
		detail.addProperty("extra_content", content);
		track(c.state(), o, user, "已驳回", "4", reason, detail);
		message(c.state(), o, "订单" + text(o, "order_id") + "卸货已驳回，原因：" + reason);
		return StubServer.Reply.ok("驳回成功", null);
	}

	/**
	 * 6 → 7: password = Base64 of the payment password (the app's ends with a newline);
	 * online_pay + offline_pay + oil_card_fee must make the order's total; pay_modify_reason and
	 * pay_modify_desc when the split was changed.
	 */
	static StubServer.Reply paymentConfirm(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "付款", "6");
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(c.param("password")), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			password = null;
		}
		if (password == null || password.isEmpty() || !password.equals(text(user, "pay_password"))) {
			return StubServer.Reply.error("-1", "支付密码错误");
		}
		BigDecimal online, offline, oil;
		try {
			online = money(c.param("online_pay"));
			offline = money(c.param("offline_pay"));
			oil = money(c.param("oil_card_fee"));
		} catch (NumberFormatException e) {
			return StubServer.Reply.error("-1", "支付金额有误");
		}
		BigDecimal total = money(text(o, "total_freight_fee"));
		if (online.signum() < 0 || offline.signum() < 0 || oil.signum() < 0
				|| online.add(offline).add(oil).compareTo(total) != 0) {
			return StubServer.Reply.error("-1", "支付金额之和与总费用不符");
		}
		o.addProperty("order_status", "7");
		JsonObject detail = new JsonObject();
		detail.addProperty("total_fee", total.toPlainString());
		detail.addProperty("oil_card_fee", oil.toPlainString());
		detail.addProperty("online_payment", online.toPlainString());
		detail.addProperty("offline_payment", offline.toPlainString());
		detail.addProperty("payment_modify", c.param("pay_modify_reason"));
		detail.addProperty("extra_content", c.param("pay_modify_desc"));
		track(c.state(), o, user, "已付款", "5", "货主付款" + total.toPlainString() + "元", detail);
		message(c.state(), o, "订单" + text(o, "order_id") + "已付款" + total.toPlainString() + "元");
		return StubServer.Reply.ok("付款成功", null);
	}

	/**
	 * 7 → 13, 12 → 14: driver_evaluate_star 1–5, driver_evaluate_content = a judge id of that
	 * star count (or empty), driver_advice.
	 */
	static StubServer.Reply evaluate(Call c) {
		JsonObject user = c.user();
		JsonObject o = order(c, user.get("user_id").getAsString());
		requireStatus(o, "评价", "7", "12");
		int stars = intParam(c, "driver_evaluate_star", 0);
		if (stars < 1 || stars > 5) {
			return StubServer.Reply.error("-1", "请先选择评价星级");
		}
		String judgeId = c.param("driver_evaluate_content");
		String reason = "";
		if (!judgeId.isEmpty()) {
			JsonObject judge = configEntry(c.state(), "judge", "id", judgeId);
			if (judge == null || !text(judge, "evaluationStar").equals(String.valueOf(stars))) {
				return StubServer.Reply.error("-1", "评价原因有误");
			}
			reason = text(judge, "evaluationContent");
		}
		o.addProperty("order_status", "7".equals(text(o, "order_status")) ? "13" : "14");
		JsonObject detail = new JsonObject();
		detail.addProperty("order_status", "已评价");
		stamp(detail, user, "eval_operator", "eval_date", "eval_time");
		detail.addProperty("driver_name", text(o, "driver_name"));
		detail.addProperty("driver_id", text(o, "driver_id"));
		detail.addProperty("driver_stars", String.valueOf(stars));
		detail.addProperty("eval_reason", reason);
		detail.addProperty("eval_content", c.param("driver_advice"));
		track(c.state(), o, user, "已评价", "6", "货主评价司机" + stars + "星", detail);
		message(c.state(), o, "订单" + text(o, "order_id") + "已评价司机" + text(o, "driver_name"));
		return StubServer.Reply.ok("评价成功", null);
	}

	/** driver_id of a driver of one of the caller's orders → a {user_id, driver_id} in my_drivers. */
	static StubServer.Reply collectDriver(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String driverId = c.param("driver_id");
		boolean known = false;
		for (JsonElement e : c.state().list("orders")) {
			JsonObject o = e.getAsJsonObject();
			known |= text(o, "user_id").equals(userId) && text(o, "driver_id").equals(driverId) && !driverId.isEmpty();
		}
		if (!known && c.state().find("drivers", "driver_id", driverId) == null) {
			return StubServer.Reply.error("-1", "司机不存在");
		}
		if (collected(c.state(), userId, driverId)) {
			return StubServer.Reply.error("-1", "已收藏该司机");
		}
		JsonObject link = new JsonObject();
		link.addProperty("user_id", userId);
		link.addProperty("driver_id", driverId);
		c.state().list("my_drivers").add(link);
		return StubServer.Reply.ok("收藏成功", null);
	}

	// ---- helpers ----

	/** The caller's order named by order_id, else the reply "订单不存在". */
	private static JsonObject order(Call c, String userId) {
		JsonObject o = c.state().find("orders", "order_id", c.param("order_id"));
		if (o == null || c.param("order_id").isEmpty() || !text(o, "user_id").equals(userId)) {
			throw new StubServer.Reply.Failure("-1", "订单不存在");
		}
		return o;
	}

	private static void requireStatus(JsonObject o, String action, String... allowed) {
		String status = text(o, "order_status");
		for (String a : allowed) {
			if (a.equals(status)) {
				return;
			}
		}
		throw new StubServer.Reply.Failure("-1", "订单当前状态不能" + action);
	}

	/** The reason must be one of config[key] (by its text); the last one ("其他") needs a text. */
	private static void requireReason(State state, String key, String field, String reason, String text, String missing) {
		JsonArray reasons = config(state, key);
		JsonObject found = configEntry(state, key, field, reason);
		if (reason.isEmpty() || found == null) {
			throw new StubServer.Reply.Failure("-1", missing);
		}
		if (found.equals(reasons.get(reasons.size() - 1)) && text.isEmpty()) {
			throw new StubServer.Reply.Failure("-1", "请输入备注信息");
		}
	}

	private static JsonArray config(State state, String key) {
		JsonElement config = state.data.get("config");
		if (config == null || !config.isJsonObject() || !config.getAsJsonObject().has(key)) {
			return new JsonArray();
		}
		return config.getAsJsonObject().getAsJsonArray(key);
	}

	private static JsonObject configEntry(State state, String key, String field, String value) {
		for (JsonElement e : config(state, key)) {
			if (text(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean collected(State state, String userId, String driverId) {
		for (JsonElement e : state.list("my_drivers")) {
			JsonObject link = e.getAsJsonObject();
			if (text(link, "user_id").equals(userId) && text(link, "driver_id").equals(driverId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A picture URL as the app loads it. The seed names its pound pictures "files/seed/<name>"
	 * (the file beside this class); such a picture is stored on first use and answered as a URL
	 * of this server. Other URLs are answered as they are.
	 */
	private static String picture(Call c, String url) {
		String prefix = "files/seed/";
		if (!url.startsWith(prefix)) {
			return url;
		}
		if (c.state().file(url) == null) {
			String name = url.substring(prefix.length());
			try (InputStream in = OrderRoutes.class.getResourceAsStream("/stubserver/" + name)) {
				byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of("stubs/server/stubserver", name));
				c.state().putFile("seed", name, "image/png", bytes, null);
			} catch (IOException e) {
				return url;
			}
		}
		return c.baseUrl + url;
	}

	/** What was unloaded, in the shape the unload beans share; the picture under urlKey. */
	private static JsonObject unloadDetail(JsonObject o, String urlKey) {
		JsonObject d = new JsonObject();
		d.addProperty("driver_name", text(o, "driver_name"));
		d.addProperty("driver_id", text(o, "driver_id"));
		d.addProperty("license_car", text(o, "licence_plate"));
		d.addProperty("driver_phone", text(o, "driver_mobile"));
		d.addProperty("payment_type", text(o, "payment_type"));
		d.addProperty("unload_order_id", text(o, "pound_num"));
		d.addProperty(urlKey, text(o, "pound_url"));
		d.addProperty("primary_weight", text(o, "load_weight"));
		d.addProperty("real_weight", text(o, "unload_weight"));
		d.addProperty("loss_rate", text(o, "loss_rate"));
		d.addProperty("freight_price", text(o, "freight_unit_price"));
		d.addProperty("coal_price", text(o, "cargo_unit_price"));
		d.addProperty("info_cost", text(o, "info_fee"));
		d.addProperty("oil_card_fee", text(o, "oil_card_fee"));
		d.addProperty("total_price", text(o, "total_freight_fee"));
		d.addProperty("extra_content", text(o, "desc"));
		return d;
	}

	/** Freight = unit price × unloaded tons, to the yuan. */
	private static BigDecimal total(JsonObject o) {
		return money(text(o, "freight_unit_price")).multiply(money(text(o, "unload_weight")))
				.setScale(0, RoundingMode.HALF_UP);
	}

	private static void track(State state, JsonObject o, JsonObject user, String status, String type, String desc, JsonObject detail) {
		JsonArray tracks = tracks(o);
		JsonObject t = new JsonObject();
		t.addProperty("order_track_id", "T" + text(o, "order_id") + "-" + (tracks.size() + 1));
		t.addProperty("order_status", status);
		t.addProperty("operator", text(user, "name"));
		t.addProperty("operator_mobile", text(user, "mobile"));
		t.addProperty("operate_time", now());
		t.addProperty("operator_desc", desc);
		t.addProperty("operator_type", type);
		if (detail != null) {
			t.add("detail", detail);
		}
		tracks.add(t);
	}

	/** Who acted (the user's name) and when (date, time), under the detail's own names. */
	private static void stamp(JsonObject detail, JsonObject user, String operatorKey, String dateKey, String timeKey) {
		Date now = new Date();
		detail.addProperty(operatorKey, text(user, "name"));
		detail.addProperty(dateKey, new SimpleDateFormat("yyyy-MM-dd").format(now));
		detail.addProperty(timeKey, new SimpleDateFormat("HH:mm:ss").format(now));
	}

	private static void message(State state, JsonObject o, String content) {
		JsonObject m = new JsonObject();
		String time = now();
		m.addProperty("message_id", "OM" + text(o, "order_id") + "-" + tracks(o).size());
		m.addProperty("user_id", text(o, "user_id"));
		m.addProperty("message_type", "PC_ORDER_MSG");
		m.addProperty("order_id", text(o, "order_id"));
		m.addProperty("content", content);
		m.addProperty("is_read", false);
		m.addProperty("message_time", time);
		m.addProperty("update_time", time);
		state.list("messages").add(m);
	}

	private static JsonArray tracks(JsonObject o) {
		if (!o.has("tracks") || !o.get("tracks").isJsonArray()) {
			o.add("tracks", new JsonArray());
		}
		return o.getAsJsonArray("tracks");
	}

	private static BigDecimal money(String s) {
		return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static int intParam(Call c, String name, int dflt) {
		try {
			return Integer.parseInt(c.param(name));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}


	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
