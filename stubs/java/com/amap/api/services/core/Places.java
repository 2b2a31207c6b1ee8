// Part of the stand-in for AMap's search SDK (no SDK class): the small list of places that POI
// search, input tips and reverse geocoding look in, and the main-looper hand-off of their answers.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

	/** One place: name, where it is (province, city, district, street, number) and its coordinates. */
	public static final class Place {
		public final String id;
		public final String name;
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String number;
		public final double latitude;
		public final double longitude;

		Place(String id, String[] fields) {
			this.id = id;
			name = fields[0];
			province = fields[1];
			city = fields[2];
			district = fields[3];
			street = fields[4];
			number = fields[5];
			latitude = Double.parseDouble(fields[6]);
			longitude = Double.parseDouble(fields[7]);
		}

		/** Street and number, e.g. "学院路37号". */
		public String address() {
			return street + number;
		}

		/** Province, city (when it differs) and district, e.g. "北京市海淀区". */
		public String region() {
			return province + (city.equals(province) ? "" : city) + district;
		}
	}

	// name | province | city | district | street | number | latitude | longitude
	private static final String[] ROWS = {
			"天安门广场|北京市|北京市|东城区|东长安街||39.903739|116.397827",
			"北京站|北京市|北京市|东城区|毛家湾胡同|甲13号|39.902873|116.427048",
			"王府井百货大楼|北京市|北京市|东城区|王府井大街|255号|39.914346|116.410886",
			"国贸大厦|北京市|北京市|朝阳区|建国门外大街|1号|39.909374|116.459778",
			"北京西站|北京市|北京市|丰台区|莲花池东路|118号|39.894839|116.322056",
			"新发地农产品批发市场|北京市|北京市|丰台区|京开高速辅路||39.815170|116.383590",
			"中关村大厦|北京市|北京市|海淀区|中关村大街|27号|39.983745|116.316509",
			"北京航空航天大学|北京市|北京市|海淀区|学院路|37号|39.981514|116.347698",
			"中国地质大学(北京)|北京市|北京市|海淀区|学院路|29号|39.993246|116.350158",
			"五道口购物中心|北京市|北京市|海淀区|成府路|28号|39.992640|116.338050",
			"北京林业大学|北京市|北京市|海淀区|清华东路|35号|40.003961|116.348291",
			"中国农业大学东校区|北京市|北京市|海淀区|清华东路|17号|40.002730|116.360510",
			"清华东路西口|北京市|北京市|海淀区|学院路||40.008850|116.351480",
			"首都国际机场T3航站楼|北京市|北京市|顺义区|机场南线||40.053220|116.612870",
			"外滩|上海市|上海市|黄浦区|中山东一路||31.240015|121.490577",
			"人民广场|上海市|上海市|黄浦区|人民大道||31.231706|121.475164",
			"东方明珠广播电视塔|上海市|上海市|浦东新区|世纪大道|1号|31.239703|121.499718",
			"上海站|上海市|上海市|静安区|秣陵路|303号|31.249601|121.455704",
			"上海虹桥站|上海市|上海市|闵行区|申贵路|1500号|31.194340|121.320250",
			"广州塔|广东省|广州市|海珠区|阅江西路|222号|23.106414|113.324553",
			"天河城|广东省|广州市|天河区|天河路|208号|23.132510|113.326460",
			"北京路步行街|广东省|广州市|越秀区|北京路||23.124320|113.269240",
			"广州南站|广东省|广州市|番禺区|南站北路||22.988550|113.269580",
			"深圳北站|广东省|深圳市|龙华区|致远中路|28号|22.609720|114.029110",
			"世界之窗|广东省|深圳市|南山区|深南大道|9037号|22.536660|113.973760",
			"杭州东站|浙江省|杭州市|上城区|天城路|1号|30.290850|120.212510",
			"西湖风景名胜区|浙江省|杭州市|西湖区|龙井路|1号|30.243100|120.149000",
			"武林广场|浙江省|杭州市|拱墅区|体育场路||30.273440|120.163980",
	};

	private static final List<Place> ALL = new ArrayList<Place>();

	static {
		for (int i = 0; i < ROWS.length; i++) {
			ALL.add(new Place("P" + (1000 + i), ROWS[i].split("\\|", -1)));
		}
	}

	private Places() {
	}

	/**
	 * Places whose name or address holds the keyword (or whose name the keyword holds), within the
	 * area (a province, city or district name; empty for the whole country). Name matches first.
	 */
	public static List<Place> search(String keyword, String area) {
		List<Place> byName = new ArrayList<Place>();
		List<Place> byAddress = new ArrayList<Place>();
		String wanted = keyword == null ? "" : keyword.trim();
		if (wanted.length() == 0) {
			return byName;
		}
		for (Place p : ALL) {
			if (!inArea(p, area)) {
				continue;
			}
			if (p.name.contains(wanted) || wanted.contains(p.name)) {
				byName.add(p);
			} else if ((p.region() + p.address()).contains(wanted)) {
				byAddress.add(p);
			}
		}
		byName.addAll(byAddress);
		return byName;
	}

	/** Places within maxMetres of the point, nearest first. */
	public static List<Place> nearest(final double latitude, final double longitude, double maxMetres) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : ALL) {
			if (distance(latitude, longitude, p.latitude, p.longitude) <= maxMetres) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(latitude, longitude, a.latitude, a.longitude),
						distance(latitude, longitude, b.latitude, b.longitude));
			}
		});
		return found;
	}

	/** Metres between two points (equirectangular; fine at city scale). */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	public static PoiItem toPoiItem(Place p) {
		PoiItem item = new PoiItem(p.id, new LatLonPoint(p.latitude, p.longitude), p.name, p.address());
		item.setProvinceName(p.province);
		item.setCityName(p.city);
		item.setAdName(p.district);
		return item;
	}

	/** Runs the answer on the main looper, as the SDK delivers its callbacks. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static boolean inArea(Place p, String area) {
		String wanted = area == null ? "" : area.trim();
		if (wanted.length() == 0) {
			return true;
		}
		for (String part : new String[] { p.province, p.city, p.district }) {
			if (part.contains(wanted) || wanted.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
