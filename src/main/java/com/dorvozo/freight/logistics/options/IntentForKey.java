/*
 * Gathers string keys and int codes as compile-time constants, so each value is inlined where it
 * is used and a change needs the using classes recompiled.
 */
package com.dorvozo.freight.logistics.options;

public class IntentForKey {

	public static final String PEOPLE = "people";

	/**
	 * CITY_LOCATION and PROVINCE_LOCATION hold the same text as the like-named keys in SpForKey.
	 */
	public static final String CITY_LOCATION = "city_location";

	public static final String PROVINCE_LOCATION = "province_location";

	public static final String COUNTRY_LOCATION = "country_location";

	public static final String LONGTITUDE = "longitude";

	public static final String LATITUDE = "latitude";

	public static final String DETAILED_ADDRESS = "detailedAddress";

	public static final String PEOPLE_TELE_PHONE = "people_tele_phone";

	public static final String PEOPLE_MOBILE = "people_mobile";

	/**
	 * The codes 200 to 204 are all distinct, so each can be told apart by equality; any new code
	 * must avoid these values.
	 */
	public static final int LOAD_RESULT_CODE = 200;

	public static final int UNLOAD_RESULT_CODE = 201;

	public static final int SENDER_CODE = 202;

	public static final int RECEIVER_CODE = 203;

	public static final int ADDRESS_CODE = 204;

	// 注册登录后的跳转到的 界面，0 是主界面，1 是 非主界面， 2 是验证界面
	public static final int AT_MAIN = 0, AT_NOT_MAIN = 1, AT_VERIFY = 2;

	public static final String CHANGE_CONTRACT_TITLE = "changeContractTitle";

	public static final String JUMP_TYPE = "jumpType";

	public static final String SHOW_TITLE = "showTitle";

	public static final String BACK_TYPE = "back_type";

	public static final String SEND_GOODS_BEAN = "send_goods_bean";

}
