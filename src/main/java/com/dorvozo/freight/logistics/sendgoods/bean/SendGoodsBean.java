/*
 * Holds the details of a freight plan being published: loading and unloading addresses with their
 * region parts and coordinates, the loading date window and times, sender and receiver contacts,
 * order counts, vehicle needs, cargo name, prices, fees, payment and notes. Nearly every value is
 * a string that starts as an empty string rather than null. Callers can therefore concatenate or
 * compare a value with no null check, unless a setter has stored null. Every field is public, but
 * only some have a getter and setter. The rest, such as contract_id, the region parts, the
 * coordinates and the time-of-day strings, are read and written directly.
 */
package com.dorvozo.freight.logistics.sendgoods.bean;

/**
 * 
 * 发布计划实体
 * 
 */
public class SendGoodsBean {
	/**
	 * A primitive that defaults to false; it has no accessor, so callers set and read it directly.
	 */
	public boolean isChange;
	public String contract_id = "";
	public String load_addr = ""; // 装货地址
	/**
	 * The region parts are kept apart from the full address text in load_addr, and nothing in this
	 * class derives one from the other.
	 */
	public String load_addr_province = "";
	public String load_addr_city = "";
	public String load_addr_country = "";
	/**
	 * Coordinates are held as text, so any parsing into numbers happens where they are used; an
	 * empty string means no position has been set.
	 */
	public String load_longitute = "";
	public String load_latitude = "";
	public String unload_addr = ""; // 卸货地址
	/**
	 * The unloading region and coordinates follow the same rules as the loading ones above:
	 * separate from unload_addr and stored as text.
	 */
	public String unload_addr_province = "";
	public String unload_addr_city = "";
	public String unload_addr_country = "";
	public String unload_longitute = "";
	public String unload_latitude = "";
	public String load_date_from = ""; // 装货起始日期
	public String load_date_to = ""; // 装货截至时间
	/**
	 * The loading times exist twice: as text here and as millisecond values in load_start_Millis
	 * and load_end_Millis. Nothing in this class keeps the two forms in step, so code that sets
	 * one form must also set the other.
	 */
	public String load_start_time = ""; // 装货开始时间
	public String load_end_time = "";//装货结束时间
	public String unload_start_time = ""; // 卸货开始时间
	public String unload_end_time = ""; // 卸货结束时间
	public String sender = ""; // 发货人信息
	public String sender_mobile = "";
	public String sender_tele_phone = "";
	public String receiver = ""; // 收货人信息
	public String receiver_mobile = "";
	public String receiver_tele_phone = "";
	/**
	 * The order counts are strings, so any numeric check on them must parse them first; an empty
	 * string is the unset value.
	 */
	public String plan_orders = ""; // 计划运单总数
	public String plan_per_orders = ""; // 每车运单数
	public String car_type = ""; // 车型
	public String car_length = ""; // 车长
	public String car_load = ""; // 载重
	public String cargo_name = ""; // 货物/品名
	/**
	 * Prices, the loss rate and the fees are plain text, with no unit, format or range enforced
	 * here.
	 */
	public String freight_unit_price = "";
	public String loss_rate = "";
	public String cargo_unit_price = "";
	public String info_fee = "";
	public String load_fee = "";
	public String unload_fee = "";
	public String payment_way = "";
	public String oil_card_fee = "";
	public String desc = "";
	/**
	 * A primitive int, so it defaults to 0 instead of an empty value, and it has no accessor.
	 */
	public int min_plan_order;// 发布计划最小次数 
	/**
	 * Primitive longs default to 0, which cannot be told apart from a zero that was stored on
	 * purpose.
	 */
	public long load_start_Millis;//装货开始时间
	public long load_end_Millis;//装货结束时间


	/**
	 * The accessors are plain pass-throughs with no validation or trimming, and passing null to a
	 * setter replaces the empty-string default with null.
	 */
	public String getLoad_addr() {
		return load_addr;
	}

	public void setLoad_addr(String load_addr) {
		this.load_addr = load_addr;
	}

	public String getUnload_addr() {
		return unload_addr;
	}

	public void setUnload_addr(String unload_addr) {
		this.unload_addr = unload_addr;
	}

	public String getLoad_date_from() {
		return load_date_from;
	}

	public void setLoad_date_from(String load_date_from) {
		this.load_date_from = load_date_from;
	}

	public String getLoad_date_to() {
		return load_date_to;
	}

	public void setLoad_date_to(String load_date_to) {
		this.load_date_to = load_date_to;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender_mobile() {
		return sender_mobile;
	}

	public void setSender_mobile(String sender_mobile) {
		this.sender_mobile = sender_mobile;
	}

	public String getSender_tele_phone() {
		return sender_tele_phone;
	}

	public void setSender_tele_phone(String sender_tele_phone) {
		this.sender_tele_phone = sender_tele_phone;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_mobile() {
		return receiver_mobile;
	}

	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}

	public String getReceiver_tele_phone() {
		return receiver_tele_phone;
	}

	public void setReceiver_tele_phone(String receiver_tele_phone) {
		this.receiver_tele_phone = receiver_tele_phone;
	}

	public String getPlan_orders() {
		return plan_orders;
	}

	public void setPlan_orders(String plan_orders) {
		this.plan_orders = plan_orders;
	}

	public String getPlan_per_orders() {
		return plan_per_orders;
	}

	public void setPlan_per_orders(String plan_per_orders) {
		this.plan_per_orders = plan_per_orders;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_length() {
		return car_length;
	}

	public void setCar_length(String car_length) {
		this.car_length = car_length;
	}

	public String getCar_load() {
		return car_load;
	}

	public void setCar_load(String car_load) {
		this.car_load = car_load;
	}

	public String getCargo_name() {
		return cargo_name;
	}

	public void setCargo_name(String cargo_name) {
		this.cargo_name = cargo_name;
	}

	public String getFreight_unit_price() {
		return freight_unit_price;
	}

	public void setFreight_unit_price(String freight_unit_price) {
		this.freight_unit_price = freight_unit_price;
	}

	public String getLoss_rate() {
		return loss_rate;
	}

	public void setLoss_rate(String loss_rate) {
		this.loss_rate = loss_rate;
	}

	public String getCargo_unit_price() {
		return cargo_unit_price;
	}

	public void setCargo_unit_price(String cargo_unit_price) {
		this.cargo_unit_price = cargo_unit_price;
	}

	public String getInfo_fee() {
		return info_fee;
	}

	public void setInfo_fee(String info_fee) {
		this.info_fee = info_fee;
	}

	public String getLoad_fee() {
		return load_fee;
	}

	public void setLoad_fee(String load_fee) {
		this.load_fee = load_fee;
	}

	public String getUnload_fee() {
		return unload_fee;
	}

	public void setUnload_fee(String unload_fee) {
		this.unload_fee = unload_fee;
	}

	public String getPayment_way() {
		return payment_way;
	}

	public void setPayment_way(String payment_way) {
		this.payment_way = payment_way;
	}

	public String getOil_card_fee() {
		return oil_card_fee;
	}

	public void setOil_card_fee(String oil_card_fee) {
		this.oil_card_fee = oil_card_fee;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * These millisecond accessors pair with the text fields load_start_time and load_end_time,
	 * which have no accessors.
	 */
	public long getLoad_start_Millis() {
		return load_start_Millis;
	}

	public void setLoad_start_Millis(long load_start_Millis) {
		this.load_start_Millis = load_start_Millis;
	}

	public long getLoad_end_Millis() {
		return load_end_Millis;
	}

	public void setLoad_end_Millis(long load_end_Millis) {
		this.load_end_Millis = load_end_Millis;
	}

}
