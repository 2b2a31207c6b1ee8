/*
 * Part of the stand-in for the shipper's back end (see StubServer): sending goods. The cargo
 * catalog (CargoListBean), saving a new contract and modifying one of the user's contracts
 * (both answered as a plain KCBaseBean). Contracts are kept in the "contracts" collection with
 * the field names of ContractDetailBean.ContractInfo plus user_id.
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class SendGoodsRoutes {

	/** Contract field, then the request parameter that fills it (as PreviewSendGoodsView sends it). */
	private static final String[][] FIELDS = {
			{ "load_addr_province", "load_addr_province" }, { "load_addr_city", "load_addr_city" },
			{ "load_addr_country", "load_addr_county" }, { "load_addr_detail", "load_addr_detail" },
			{ "load_longitude", "load_longitute" }, { "load_latitude", "load_latitude" },
			{ "unload_addr_province", "unload_addr_province" }, { "unload_addr_city", "unload_addr_city" },
			{ "unload_addr_country", "unload_addr_county" }, { "unload_addr_detail", "unload_addr_detail" },
			{ "unload_longitude", "unload_longitute" }, { "unload_latitude", "unload_latitude" },
			{ "load_start_date", "load_date_from" }, { "load_end_date", "load_date_to" },
			{ "load_start_time", "load_time_start" }, { "load_end_time", "load_time_end" },
			{ "unload_start_time", "unload_time_start" }, { "unload_end_time", "unload_time_end" },
			{ "sender", "sender" }, { "sender_mobile", "sender_mobile" }, { "sender_phone", "sender_phone" },
			{ "receiver", "receiver" }, { "receiver_mobile", "receiver_mobile" }, { "receiver_phone", "receiver_phone" },
			{ "plan_orders", "plan_orders" }, { "plan_per_orders", "plan_per_orders" },
			{ "cargo_name", "cargo_name" }, { "freight_unit_price", "freight_unit_price" },
			{ "loss_rate", "loss_rate" }, { "cargo_unit_price", "cargo_unit_price" },
			{ "truck_model_id", "car_type" }, { "car_type_id", "car_type" }, { "truck_length", "car_length" },
			{ "desc", "desc" } };

	/** Required parameters and the message for a missing one, in the wizard's order. */
	private static final String[][] REQUIRED = {
			{ "load_addr_province", "请输入装车地址" }, { "load_addr_detail", "请输入装车地址" },
			{ "unload_addr_province", "请输入卸车地址" }, { "unload_addr_detail", "请输入卸车地址" },
			{ "load_date_from", "请输入完整装车日期" }, { "load_date_to", "请输入完整装车日期" },
			{ "load_time_start", "请输入完整装车时间" }, { "load_time_end", "请输入完整装车时间" },
			{ "unload_time_start", "请输入完整卸车时间" }, { "unload_time_end", "请输入完整卸车时间" },
			{ "sender", "请输入发货人信息" }, { "sender_mobile", "请输入发货人信息" },
			{ "receiver", "请输入收货人信息" }, { "receiver_mobile", "请输入收货人信息" },
			{ "plan_orders", "请输入计划发车数" }, { "plan_per_orders", "请输入每日发车数" },
			{ "cargo_name", "请输入货物类型" }, { "freight_unit_price", "请输入运费单价" },
			{ "loss_rate", "请输入途耗率" }, { "cargo_unit_price", "请输入货物价格" } };

	private SendGoodsRoutes() {
	}

	static void register(StubServer server) {
		server.route("goodsattach/getcargocatalog", SendGoodsRoutes::cargoCatalog);
		server.route("goods/savecontract", SendGoodsRoutes::saveContract);
		server.route("goods/modifycontract", SendGoodsRoutes::modifyContract);
	}

	/** The cargo names of the seed's cargo_catalog: [{cargo_id, cargo_name}]. */
	static StubServer.Reply cargoCatalog(Call c) {
		c.user();
		return StubServer.Reply.ok("获取成功", c.state().list("cargo_catalog"));
	}

	/** A new contract of the user: state "0" (已发布), a new id, created now. */
	static StubServer.Reply saveContract(Call c) {
		JsonObject user = c.user();
		String invalid = validate(c, 0);
		if (invalid != null) {
			return StubServer.Reply.error("-1", invalid);
		}
		JsonObject contract = new JsonObject();
		contract.addProperty("contract_id", nextContractId(c.state()));
		contract.addProperty("contract_status", "0");
		contract.addProperty("contract_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		contract.addProperty("user_id", user.get("user_id").getAsString());
		for (String counter : new String[] { "already_send_orders", "order_pending", "order_finsh", "reject", "all_orders",
				"pending_load", "pending_unload", "pending_confirm", "pending_pay" }) {
			contract.addProperty(counter, "0");
		}
		contract.addProperty("plan_per_time", "");
		fill(c, contract);
		c.state().list("contracts").add(contract);
		JsonObject body = new JsonObject();
		body.addProperty("contract_id", contract.get("contract_id").getAsString());
		return StubServer.Reply.ok("发货成功", body);
	}

	/** The user's own contract, changed to what the wizard sends; id, state and counters stay, but for the cars still to send. */
	static StubServer.Reply modifyContract(Call c) {
		JsonObject user = c.user();
		JsonObject contract = null;
		for (JsonElement e : c.state().list("contracts")) {
			JsonObject o = e.getAsJsonObject();
			if (c.param("contract_id").equals(text(o, "contract_id")) && user.get("user_id").getAsString().equals(text(o, "user_id"))) {
				contract = o;
			}
		}
		if (c.param("contract_id").isEmpty() || contract == null) {
			return StubServer.Reply.error("-1", "合同不存在");
		}
		String invalid = validate(c, number(text(contract, "already_send_orders")));
		if (invalid != null) {
			return StubServer.Reply.error("-1", invalid);
		}
		fill(c, contract);
		JsonObject body = new JsonObject();
		body.addProperty("contract_id", text(contract, "contract_id"));
		return StubServer.Reply.ok("修改合同成功", body);
	}

	/** The first problem with the sent contract, or null. */
	private static String validate(Call c, double alreadySent) {
		for (String[] r : REQUIRED) {
			if (c.param(r[0]).isEmpty()) {
				return r[1];
			}
		}
		double plan = number(c.param("plan_orders"));
		double perDay = number(c.param("plan_per_orders"));
		if (plan <= 0 || plan != Math.floor(plan)) {
			return "计划发车数不正确";
		}
		if (plan < alreadySent) {
			return "计划发车数不能小于已接单数";
		}
		if (perDay <= 0 || perDay != Math.floor(perDay) || perDay > plan) {
			return "每日发车数不正确";
		}
		for (String price : new String[] { "freight_unit_price", "loss_rate", "cargo_unit_price" }) {
			if (number(c.param(price)) <= 0) {
				return "价格或途耗率不正确";
			}
		}
		for (String fee : new String[] { "info_fee", "load_fee", "unload_fee", "oil_card_fee" }) {
			if (!c.param(fee).isEmpty() && number(c.param(fee)) < 0) {
				return "费用不正确";
			}
		}
		Date from = date(c.param("load_date_from"));
		Date to = date(c.param("load_date_to"));
		if (from == null || to == null) {
			return "装车日期不正确";
		}
		if (to.before(from)) {
			return "装车结束日期不能小于起始日期";
		}
		if (!"ONLINEPAY".equals(c.param("payment_way")) && !"OFFLINEPAY".equals(c.param("payment_way"))) {
			return "请选择付款方式";
		}
		return null;
	}

	/** Writes the sent values into the contract under ContractInfo's names; the cars still to send are the plan less those sent. */
	private static void fill(Call c, JsonObject contract) {
		for (String[] f : FIELDS) {
			contract.addProperty(f[0], c.param(f[1]));
		}
		for (String fee : new String[] { "info_fee", "load_fee", "unload_fee", "oil_card_fee" }) {
			contract.addProperty(fee, c.param(fee).isEmpty() ? "0" : c.param(fee));
		}
		contract.addProperty("payment_type", "ONLINEPAY".equals(c.param("payment_way")) ? "线上支付" : "线下支付");
		String truckModel = "";
		JsonObject config = c.state().data.getAsJsonObject("config");
		JsonArray cars = config == null ? null : config.getAsJsonArray("car_require");
		for (int i = 0; cars != null && i < cars.size(); i++) {
			JsonObject car = cars.get(i).getAsJsonObject();
			if (text(car, "id").equals(c.param("car_type"))) {
				truckModel = text(car, "name");
			}
		}
		contract.addProperty("truck_model", truckModel);
		contract.addProperty("order_pending", String.valueOf(ContractRoutes.unsent(contract)));
	}

	/** "HT" and one more than the highest number among the contracts' ids (HT1001 when none). */
	private static String nextContractId(State state) {
		long max = 1000;
		for (JsonElement e : state.list("contracts")) {
			String id = text(e.getAsJsonObject(), "contract_id");
			if (id.matches("HT\\d+")) {
				max = Math.max(max, Long.parseLong(id.substring(2)));
			}
		}
		return "HT" + (max + 1);
	}


	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Date date(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		f.setLenient(false);
		try {
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
