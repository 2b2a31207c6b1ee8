/*
 * Collects the app's request addresses as public static strings. Most are SERVER_URI joined with a
 * path, the H5_T_ pages are H5_URL joined with a page name, and SERVICE_CUSTOM and PUSH_ID use
 * neither base. SEND_IMAGE_CODE and GET_VERIFY_CODE resolve to the same path, so either name
 * reaches the same address. The server-based values are fixed once, when the class first
 * initializes, so every later read sees the same address. Each constant is only a string; nothing
 * here sends a request.
 */
package com.dorvozo.freight.logistics.options;

/**
 * Holds only static members, so callers read values through the class name and never need an
 * instance; the class can still be instantiated, since no private constructor is declared.
 */
public class Constants {
	/**
	 * Read from the system property freight.server, falling back to the built-in base when the
	 * property is absent. This is not a compile-time constant, so every value built from it is
	 * computed at class initialization, and setting the property after the class loads changes
	 * nothing. The base ends in a slash and each path below is appended without one, so a value
	 * given through the property must end in a slash too.
	 */
	public static final String SERVER_URI = System.getProperty("freight.server", "https://shipper.cargo.example/");

	/**
	 * Unlike SERVER_URI, this literal and every H5_T_ page built from it are compile-time
	 * constants. The compiler copies them into the classes that use them, so changing this base
	 * needs those classes rebuilt, and the property above never affects it.
	 */
	public static final String H5_URL = "http://www.cargo.example/html/h5/app/";
	/*登陆*/
	public static final String LOGIN = SERVER_URI + "user/login";
	/*登陆验证码*/
	public static final String LOGIN_VERIFY = SERVER_URI + "user/loginsmscode";

	/*注册*/
	public static final String REGIST = SERVER_URI + "user/register";

	/*用户退出*/
	public static final String LOGOUT = SERVER_URI + "user/logout";

	/*发送短信验证码*/
	public static final String SEND_IMAGE_CODE = SERVER_URI + "user/sendsmscode";
	/*获取短信验证码*/
	public static final String GET_VERIFY_CODE = SERVER_URI + "user/sendsmscode";
	/*提交货物信息*/
	public static final String SEND_GOODS = SERVER_URI + "goods/savecontract";

	/*上传图片地址*/
	public static final String UPLOAD_PICTURE = SERVER_URI
			+ "fileupload/upload";
	/*根据城市名查天气*/
	public static final String QUERY_BY_CITY = SERVER_URI + "weather/querybycity";

	/*图片验证码*/
	public final static String KAPTCHA_IMAGE = SERVER_URI
			+ "kaptcha/getkaptchaimage";
	/*获取地址*/
	public static final String GETADDRESS = SERVER_URI + "userinfo/getaddresss";
	/*保存地址*/
	public static final String SAVEADDRESSS = SERVER_URI + "userinfo/saveaddresss";
	/*上传常用地址*/
	public static final String UPLOAD_ADDRESS = SERVER_URI + "ugc/infoupload";

	/*宣传用语*/
	public static final String SHOWAD_LIST = SERVER_URI + "cms/showadlist";
	/*消息列表*/
	public static final String MESSAGELIST = SERVER_URI + "message/getmessagelist";

	// 获取合约列表
	public static final String CONTRACTLIST = SERVER_URI + "goods/contractlist";
	// 获取公司名称
	public static final String COMPANYNAME = SERVER_URI + "user/companyname";
	// 反馈
	public static final String FEEDBACK = SERVER_URI + "user/feedback";

	// 获取车辆管理
	public static final String CARMANAGERLIST = SERVER_URI + "usercar/getmycar";
	// 获取司机管理
	public static final String DRIVERMANAGERLIST = SERVER_URI
			+ "userdriver/getmydriver";
	// 查询平台车辆
	public static final String PLATFORMCAR = SERVER_URI + "cars/platcar";

	// 收藏司机
	public static final String COLLECT_DRIVER = SERVER_URI + "usercar/collectdriver";

	// 获取合约详情
	public static final String CONTRACTDETAIL = SERVER_URI
			+ "goods/getcontractdetail";

	// 获取配置参数
	public static final String GET_CONFIG = SERVER_URI + "goods/getconfig";

	// 修改后发布
	public static final String CAHNGE_PUBLISH = SERVER_URI + "goods/publishaftermodify";

	// 取消合约
	public static final String CANCEL_PUBLISH = SERVER_URI + "goods/cancelcontract";

	// 删除合约
	public static final String DELETE_CONTRACT = SERVER_URI + "goods/deletecontract";

	// 获取取消合约原因
	public static final String CANCEL_ORDER_INFO = SERVER_URI + "goods/getcancelreason";

	// 取消合约提交
	public static final String CANCEL_ORDER = SERVER_URI + "goods/cancelorder";


	// 重新发布合约
	public static final String REPUBLISH_CONTRACT = SERVER_URI + "goods/republishcontract";

	// 修改合约
	public static final String MODIFY_CONTRACT = SERVER_URI + "goods/modifycontract";


	// 获取客户列表/发货人/收货人
	public static final String CONTRACT_LIST = SERVER_URI + "userinfo/getcontactorlist";

	// 订单列表
	public static final String ORDER_LIST = SERVER_URI + "goods/orderlist";

	// 关系列表
	public static final String RELATION_LIST = SERVER_URI + "goods/relationlist";

	// 订单列表详情
	public static final String ORDER_DETAIL = SERVER_URI + "goods/orderdetail";

	// 关系操作
	public static final String RELATION_OPERATION = SERVER_URI + "goods/relationoperation";

	// 订单轨迹列表
	public static final String ORDER_TRACKING_LIST = SERVER_URI + "goods/trackorder";

	// 获取卸货结束信息
	public static final String WATCH_UNLOAD_INFO = SERVER_URI + "goods/getunloadinfo";
	// 获取拒收信息
	public static final String REFUSE_UNLOAD_INFO = SERVER_URI + "goods/getrejectinfo";
	// 获取卸货凭证信息
	public static final String ORDER_UNLOAD_INFO= SERVER_URI + "goods/getordervoucher";

	// 代上货
	public static final String INSTEAD_LOAD = SERVER_URI + "goods/insteadload";
	// 代卸货
	public static final String INSTEAD_UNLOAD = SERVER_URI + "goods/insteadunload";
	// 确认卸货
	public static final String ENSURE_UNLOAD = SERVER_URI + "goods/confirmunload";
	// 确认卸货信息
	public static final String ENSURE_UNLOAD_INFO = SERVER_URI + "goods/getordettimeunloadinfo";
	// 拒收卸货
	public static final String REFUSE_UNLOAD = SERVER_URI + "goods/backload";

	// 获取货物目录
	public static final String GETCARGOCATALOG = SERVER_URI
			+ "goodsattach/getcargocatalog";

	/**
	 * Uses no base address and, like the H5 pages, is a compile-time constant that gets inlined
	 * where it is read.
	 */
	public final static String SERVICE_CUSTOM = "400-000-0000";
	// 上传头像
	public static final String UPDATE_AVATAR = SERVER_URI + "user/updateavatar";

	// 获取支付信息
	public static final String GET_PAY_INFO = SERVER_URI + "goods/getpayinfo";

	// 支付确认接口
	public static final String PAYMENT_CONFIRM = SERVER_URI + "goods/paymentconfirm";

	// 检查更新
	public static final String CHECKUPDATE = SERVER_URI + "client/checkupdateapp";

	// 注册验证码
	public static final String GET_REGIST_VERIFY_CODE = SERVER_URI + "user/checkmobilesm";
	// 评价详情
	public static final String GET_EVALUATE_INFO = SERVER_URI + "goods/getordertimeevalution";
	// 评价接口
	public static final String EVALUATE_DRIVER = SERVER_URI + "evaluation/evaluationorder";

	// 问题解答页面
	public static final String H5_T_ANSWER = H5_URL + "t_solve.html";
	// 用户协议页面
	public static final String H5_T_AGGREEMENT56 = H5_URL + "agreement56.html";

	// 推荐页面
	public static final String H5_T_RECOMMEND = H5_URL + "recommend.html";

	// 支付协议页面
	public static final String H5_T_PAYAGREEMENT = H5_URL + "payagreement.html";

	// 关于我们页面
	public static final String H5_T_ABOUTUS = H5_URL + "aboutus.html";

	// 发现页面
	public static final String H5_T_FIND = H5_URL + "find.html";

	// 获取订单支付信息
	public static final String GET_ORDER_PAY_INFO = SERVER_URI + "goods/getordettimepaymentinfo";

	/**
	 * The only non-final field: any code may reassign this shared value at runtime, and it starts
	 * as the text "0". Because it is not final, reads always see the current value rather than an
	 * inlined copy.
	 */
	public static String PUSH_ID = "0";
}
