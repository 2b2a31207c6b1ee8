/*
 * Mixes two kinds of compile-time string constants: storage keys such as TOKEN and MOBILE, and the
 * *_DEFAULT values, which are data rather than keys and sit next to the keys they stand in for,
 * such as LATITUDE_LOCATION.
 */
package com.dorvozo.freight.logistics.options;

public class SpForKey {

	public static final String TOKEN = "access_token";

	public static final String MOBILE = "mobile";

	// 自己账号的配置
	public static final String CONFIG_BEAN = "config_bean";

	public static final String WEATHER = "weather";

	/**
	 * The numeric defaults are kept as strings, so any reader must parse them before doing
	 * arithmetic with them.
	 */
	public static final String LATITUDE_DEFAULT = "40.009190";

	public static final String LONGITUDE_DEFAULT = "116.350876";

	public static final String PROVINCE_DEFAULT = "北京市";

	/**
	 * PROVINCE_DEFAULT and CITY_DEFAULT hold identical text.
	 */
	public static final String CITY_DEFAULT = "北京市";

	public static final String ACCURACY_DEFAULT = "200.00";

	public static final String LATITUDE_LOCATION = "latitude_location";

	public static final String LONGITUDE_LOCATION = "longitude_location";

	public static final String PROVINCE_LOCATION = "province_location";

	public static final String CITY_LOCATION = "city_location";

	public static final String TIME_LOCATION = "time_location";

	public static final String DESC_LOCATION = "desc_location";

	public static final String ACCURACY = "accuracy";

	public static final String USERID = "user_id";

	public static final String COMPANYNAME = "user_companyname";

	// 首页数据存取
	public static final String HOMEPAGER_BEAN = "homepagerBean";

	public static final String SHOW_POINT = "show_point";

}
