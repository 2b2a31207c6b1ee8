/*
 * Part of the stand-in for the shipper's back end (see StubServer): the platform's trucks and a
 * user's own cars and drivers. Answers are built from the state in the shapes the app's beans
 * parse (PlatformCarListBean, CarManagerBean, DriverListBean).
 *
 * State: "drivers" are the platform's drivers, each with the truck they drive (the platform
 * trucks); "my_drivers" links {user_id, driver_id} are a user's own drivers (usercar/collectdriver
 * appends to them); "user_cars" are a user's cars, each with its drivers {driver_id,
 * driver_property}.
 */
package stubserver;

import static stubserver.State.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CarRoutes {

	private static final String[] PLATFORM_CAR_FIELDS = { "driver_name", "driver_star", "driver_orders",
			"driver_author_status", "driver_truck_status", "licence_plate", "truck_type", "truck_capacity",
			"truck_length", "driver_frequent_city", "driver_mobile" };
	private static final String[] MY_DRIVER_FIELDS = { "driver_name", "driver_mobile", "licence_plate", "truck_type",
			"truck_capacity", "truck_length", "driver_frequent_city" };
	private static final String[] MY_CAR_FIELDS = { "licence_plate", "truck_orders", "truck_type",
			"truck_relationship", "truck_capacity", "truck_length" };

	private CarRoutes() {
	}

	static void register(StubServer server) {
		server.route("cars/platcar", CarRoutes::platformCars);
		server.route("usercar/getmycar", CarRoutes::myCars);
		server.route("userdriver/getmydriver", CarRoutes::myDrivers);
	}

	/** The platform's trucks, a page at a time; no login needed. */
	static StubServer.Reply platformCars(Call c) {
		List<JsonObject> all = objects(c.state().list("drivers"));
		String yesterday = LocalDate.now().minusDays(1).toString();
		int added = 0;
		for (JsonObject d : all) {
			if (yesterday.equals(text(d, "join_date"))) {
				added++;
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject d : page(c, all)) {
			list.add(copy(d, PLATFORM_CAR_FIELDS));
		}
		JsonObject body = new JsonObject();
		body.addProperty("driver_total", String.valueOf(all.size()));
		body.addProperty("driver_yesterday_add", String.valueOf(added));
		body.add("driver_list", list);
		return StubServer.Reply.ok("获取成功", body);
	}

	/** The logged-in user's cars, each with its drivers. */
	static StubServer.Reply myCars(Call c) {
		String userId = c.user().get("user_id").getAsString();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject car : objects(c.state().list("user_cars"))) {
			if (userId.equals(text(car, "user_id"))) {
				mine.add(car);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject car : page(c, mine)) {
			JsonObject row = copy(car, MY_CAR_FIELDS);
			JsonArray info = new JsonArray();
			if (car.has("drivers")) {
				for (JsonObject link : objects(car.getAsJsonArray("drivers"))) {
					JsonObject d = c.state().find("drivers", "driver_id", text(link, "driver_id"));
					if (d != null) {
						JsonObject o = copy(d, "driver_name", "driver_mobile");
						o.addProperty("driver_property", text(link, "driver_property"));
						info.add(o);
					}
				}
			}
			row.add("driver_info", info);
			list.add(row);
		}
		JsonObject body = new JsonObject();
		body.addProperty("truck_total", String.valueOf(mine.size()));
		body.add("car_list", list);
		return StubServer.Reply.ok("获取成功", body);
	}

	/** The logged-in user's own drivers: the my_drivers links joined to drivers, each once. */
	static StubServer.Reply myDrivers(Call c) {
		String userId = c.user().get("user_id").getAsString();
		Set<String> ids = new LinkedHashSet<>();
		for (JsonObject link : objects(c.state().list("my_drivers"))) {
			if (userId.equals(text(link, "user_id"))) {
				ids.add(text(link, "driver_id"));
			}
		}
		List<JsonObject> mine = new ArrayList<>();
		for (String id : ids) {
			JsonObject d = c.state().find("drivers", "driver_id", id);
			if (d != null) {
				mine.add(d);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject d : page(c, mine)) {
			list.add(copy(d, MY_DRIVER_FIELDS));
		}
		JsonObject body = new JsonObject();
		body.addProperty("driver_total", String.valueOf(mine.size()));
		body.add("driver_list", list);
		return StubServer.Reply.ok("获取成功", body);
	}

	/** The rows of page page_index (from 1) of page_size; an index past the end gives none. */
	private static List<JsonObject> page(Call c, List<JsonObject> all) {
		int index = number(c, "page_index", 1);
		int size = number(c, "page_size", 10);
		if (index < 1 || size < 1) {
			throw new StubServer.Reply.Failure("-1", "分页参数错误");
		}
		long from = (long) (index - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static int number(Call c, String name, int absent) {
		String v = c.param(name);
		if (v.isEmpty()) {
			return absent;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new StubServer.Reply.Failure("-1", "分页参数错误");
		}
	}

	private static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : array) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject copy(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			o.addProperty(f, text(from, f));
		}
		return o;
	}
}
