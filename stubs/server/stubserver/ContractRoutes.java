/*
 * Part of the stand-in for the shipper's back end (see StubServer): contract management. The
 * contracts live in the collection "contracts" (the fields of ContractDetailBean.ContractInfo plus
 * user_id); their order counters are computed from "orders". Answers have the shapes of
 * ContractListBean, ContractDetailBean and KCBaseBean.
 *
 * contract_status of a stored contract: "0" 已发布, "1" 进行中, "2" 已完成, "3" 已取消, "4" 已过期.
 * The list is asked for by tab index instead: 0 all, 1 published, 2 in progress, 3 done,
 * 4 expired, 5 cancelled.
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ContractRoutes {

	/** Tab index (as the app sends it) → stored contract_status; index 0 is every status. */
	private static final String[] TAB_STATUS = { null, "0", "1", "2", "4", "3" };

	/** Fields of a list row (ContractListBean.ContractItem) copied from the stored contract. */
	private static final String[] ITEM_FIELDS = { "contract_id", "cargo_name", "freight_unit_price", "plan_orders",
			"already_send_orders", "order_pending", "order_finsh", "plan_per_orders", "plan_per_time",
			"load_addr_province", "load_addr_city", "load_addr_country", "load_addr_detail", "unload_addr_province",
			"unload_addr_city", "unload_addr_country", "unload_addr_detail", "contract_status" };

	private ContractRoutes() {
	}

	static void register(StubServer server) {
		server.route("goods/contractlist", ContractRoutes::list);
		server.route("goods/getcontractdetail", ContractRoutes::detail);
		server.route("goods/publishaftermodify", ContractRoutes::changePending);
		server.route("goods/cancelcontract", ContractRoutes::cancel);
		server.route("goods/deletecontract", ContractRoutes::delete);
		server.route("goods/republishcontract", ContractRoutes::republish);
	}

	/**
	 * The order counters of a contract, from the orders that name it: all_orders, pending_load
	 * (order_status 3), pending_unload (4), pending_confirm (5), pending_pay (6), reject (10), as
	 * strings.
	 */
	static JsonObject orderCounts(State state, String contractId) {
		int all = 0, load = 0, unload = 0, confirm = 0, pay = 0, reject = 0;
		for (JsonElement e : state.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!contractId.equals(text(o, "contract_id"))) {
				continue;
			}
			all++;
			switch (text(o, "order_status")) {
			case "3":
				load++;
				break;
			case "4":
				unload++;
				break;
			case "5":
				confirm++;
				break;
			case "6":
				pay++;
				break;
			case "10":
				reject++;
				break;
			default:
				break;
			}
		}
		JsonObject counts = new JsonObject();
		counts.addProperty("all_orders", String.valueOf(all));
		counts.addProperty("pending_load", String.valueOf(load));
		counts.addProperty("pending_unload", String.valueOf(unload));
		counts.addProperty("pending_confirm", String.valueOf(confirm));
		counts.addProperty("pending_pay", String.valueOf(pay));
		counts.addProperty("reject", String.valueOf(reject));
		return counts;
	}

	/** The user's contracts of one tab, newest first, page_index from 1, page_size rows a page. */
	static StubServer.Reply list(Call c) {
		String userId = c.user().get("user_id").getAsString();
		int tab = number(c.param("contract_status"), -1);
		int page = number(c.param("page_index"), 1);
		int size = number(c.param("page_size"), 10);
		if (tab < 0 || tab >= TAB_STATUS.length) {
			return StubServer.Reply.error("-1", "合同状态参数错误");
		}
		if (page < 1 || size < 1) {
			return StubServer.Reply.error("-1", "分页参数错误");
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : c.state().list("contracts")) {
			JsonObject contract = e.getAsJsonObject();
			if (userId.equals(text(contract, "user_id"))
					&& (TAB_STATUS[tab] == null || TAB_STATUS[tab].equals(text(contract, "contract_status")))) {
				mine.add(contract);
			}
		}
		mine.sort(Comparator.comparing((JsonObject o) -> text(o, "contract_create_time")).reversed());
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
			JsonObject contract = mine.get(i);
			JsonObject row = new JsonObject();
			for (String f : ITEM_FIELDS) {
				row.addProperty(f, text(contract, f));
			}
			row.addProperty("create_time", text(contract, "contract_create_time"));
			JsonObject counts = orderCounts(c.state(), text(contract, "contract_id"));
			for (String k : counts.keySet()) {
				row.add(k, counts.get(k));
			}
			rows.add(row);
		}
		return StubServer.Reply.ok("获取成功", rows);
	}

	/** The contract with its order counters (ContractDetailBean.databody). */
	static StubServer.Reply detail(Call c) {
		JsonObject contract = own(c);
		JsonObject body = contract.deepCopy();
		body.remove("user_id");
		JsonObject counts = orderCounts(c.state(), text(contract, "contract_id"));
		for (String k : counts.keySet()) {
			body.add(k, counts.get(k));
		}
		return StubServer.Reply.ok("获取成功", body);
	}

	/**
	 * Sets the pending car count (car_amount) of a published or running contract: a whole number
	 * from 1 to plan_orders - already_send_orders.
	 */
	static StubServer.Reply changePending(Call c) {
		JsonObject contract = own(c);
		String status = text(contract, "contract_status");
		if (!"0".equals(status) && !"1".equals(status)) {
			return StubServer.Reply.error("-1", "合同" + statusName(status) + "，不能修改待配车数");
		}
		int amount = number(c.param("car_amount"), -1);
		int max = unsent(contract);
		if (amount < 1) {
			return StubServer.Reply.error("-1", "待配车数必须是大于0的整数");
		}
		if (amount > max) {
			return StubServer.Reply.error("-1", "待配车数不能大于" + max);
		}
		contract.addProperty("order_pending", String.valueOf(amount));
		return StubServer.Reply.ok("修改待配车数成功", null);
	}

	/** Cancels a published contract that no car has taken yet (status 0 → 3). */
	static StubServer.Reply cancel(Call c) {
		JsonObject contract = own(c);
		String status = text(contract, "contract_status");
		if (!"0".equals(status)) {
			return StubServer.Reply.error("-1", "合同" + statusName(status) + "，不能取消发布");
		}
		contract.addProperty("contract_status", "3");
		return StubServer.Reply.ok("取消发布成功", null);
	}

	/** Deletes a cancelled contract. */
	static StubServer.Reply delete(Call c) {
		JsonObject contract = own(c);
		String status = text(contract, "contract_status");
		if (!"3".equals(status)) {
			return StubServer.Reply.error("-1", "合同" + statusName(status) + "，只能删除已取消的合同");
		}
		c.state().list("contracts").remove(contract);
		return StubServer.Reply.ok("删除合同成功", null);
	}

	/** Publishes a cancelled contract again (status 3 → 0). */
	static StubServer.Reply republish(Call c) {
		JsonObject contract = own(c);
		String status = text(contract, "contract_status");
		if (!"3".equals(status)) {
			return StubServer.Reply.error("-1", "合同" + statusName(status) + "，只能重新发布已取消的合同");
		}
		contract.addProperty("contract_status", "0");
		return StubServer.Reply.ok("重新发布成功", null);
	}

	/** The cars the contract still has to send: its plan less those already sent. */
	static int unsent(JsonObject contract) {
		return number(text(contract, "plan_orders"), 0) - number(text(contract, "already_send_orders"), 0);
	}

	/** The caller's contract named by contract_id; ends the call with -1 when there is none. */
	private static JsonObject own(Call c) {
		String userId = c.user().get("user_id").getAsString();
		String contractId = c.param("contract_id");
		JsonObject contract = contractId.isEmpty() ? null : c.state().find("contracts", "contract_id", contractId);
		if (contract == null || !userId.equals(text(contract, "user_id"))) {
			throw new StubServer.Reply.Failure("-1", "合同不存在");
		}
		return contract;
	}

	private static String statusName(String status) {
		switch (status) {
		case "0":
			return "已发布";
		case "1":
			return "进行中";
		case "2":
			return "已完成";
		case "3":
			return "已取消";
		case "4":
			return "已过期";
		default:
			return "状态未知";
		}
	}


	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
