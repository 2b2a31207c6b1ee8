/*
 * Base for the app's activities: onCreate stores the saved state, calls initView, and calls
 * initData only if the activity is not finishing. It also builds POST RequestInfo objects that
 * carry the stored login token and user id, and sends them through HttpFactory with Volley or the
 * async client. It manages one lazily created progress dialog and serves a process-wide
 * ConfigBean, which the car-type helpers look up.
 */
package com.dorvozo.freight.logistics.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.HttpFactory;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.loading.AProgressDialog;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 所有Activity的基类：onCreate中先initView再initData，并提供网络请求、加载框、配置信息等公共方法
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * onCreate收到的状态，子类在initView中使用
	 */
	protected Bundle savedInstanceState;

	/**
	 * 配置信息，MainActivity取到服务器配置后赋值
	 */
	protected static ConfigBean mConfigBean;

	/**
	 * Created by the first showProgress and reused by later calls.
	 */
	private AProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		initView();
		// A subclass can call finish inside initView to abort; initData then never runs for that
		// instance.
		if (!isFinishing()) {
			initData();
		}
	}

	/**
	 * 初始化控件，setContentView在这里调用
	 */
	public abstract void initView();

	/**
	 * 初始化数据，此时initView中的控件已可用
	 */
	public abstract void initData();

	/**
	 * 构造POST请求，参数中带上登录信息(token、user_id)，未登录时为空串
	 */
	public RequestInfo postRequestInfo(String url, Map<String, String> params) {
		// The caller's map is changed in place: any token or user_id it already held is
		// overwritten, and missing login values become empty strings.
		params.put("token", SpUtil.getString("access_token", ""));
		params.put("user_id", SpUtil.getString("user_id", ""));
		return new RequestInfo(this, url, params, RequestInfo.Method.POST);
	}

	/**
	 * 用Volley发送请求
	 */
	public void sendVolleyRequest(RequestInfo info) {
		HttpFactory.createRequest(this, HttpFactory.ComponentType.VOLLEY).doRequest(info);
	}

	/**
	 * 用AsyncHttpClient发送请求(multipart，可上传文件)
	 */
	public void sendHttpClientRequest(Context context, RequestInfo info) {
		HttpFactory.createRequest(context, HttpFactory.ComponentType.ASYNC_HTTP).doRequest(info);
	}

	/**
	 * 显示加载框
	 * 
	 * @param cancelable 能否按返回键取消
	 */
	public void showProgress(boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new AProgressDialog(this);
		}
		// Cancelability is applied again on every call, even while the dialog is showing, so a
		// later call can change it.
		progressDialog.setCancelable(cancelable);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 关闭加载框
	 */
	public void dissmissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 获取配置信息：MainActivity未赋值时先取缓存的配置，没有缓存则读取assets中的config
	 */
	public static ConfigBean getConfigBean() {
		// Once parsed, the result stays in the static field for the whole process, so later
		// changes to the cached JSON are not seen until mConfigBean is replaced.
		if (mConfigBean == null) {
			String json = SpUtil.getString("config_bean", null);
			if (TextUtils.isEmpty(json)) {
				json = ResUtil.getFromAssets(BaseApplication.getApplication(), "config");
			}
			ConfigBean configBean = JsonUtils.parser(json, ConfigBean.class);
			// 与MainActivity一致，每组车长前插入"不限"选项
			for (int i = 0; i < configBean.databody.car_require.size(); i++) {
				String[] dicts = configBean.databody.car_require.get(i).dicts;
				// Example: dicts {"4.2", "6.8"} becomes {"不限", "4.2", "6.8"}; this runs only on a
				// fresh parse, so the prefix is added once.
				String[] strings = new String[dicts.length + 1];
				strings[0] = "不限";
				System.arraycopy(dicts, 0, strings, 1, dicts.length);
				configBean.databody.car_require.get(i).dicts = strings;
			}
			mConfigBean = configBean;
		}
		return mConfigBean;
	}

	/**
	 * 根据id获取车型名称，没有对应车型时为"不限"
	 */
	public String getCarTypeByid(String id) {
		String result = "不限";
		// id must not be null, because equals is called on it; the first entry whose id matches
		// wins.
		for (ConfigBean.CarRequire car : getConfigBean().databody.car_require) {
			if (id.equals(car.id)) {
				result = car.name;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取车长，"不限"以外加上单位"米"
	 */
	public String getCarLength(String length) {
		// Example: "6.8" becomes "6.8米", and "不限" is returned unchanged.
		if (!"不限".equals(length)) {
			length += "米";
		}
		return length;
	}

	/**
	 * 根据车型id获取它在车型列表中的位置，没有对应车型时为0
	 */
	public int getPostionByid(String id) {
		// Returning 0 for an unknown id selects the first entry, so a caller cannot tell a miss
		// from a match at index 0.
		for (int i = 0; i < getConfigBean().databody.car_require.size(); i++) {
			if (id.equals(getConfigBean().databody.car_require.get(i).id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 图片加载器(在BaseApplication中初始化)
	 */
	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * 图片显示配置，加载中、地址为空及加载失败时显示默认图
	 * 
	 * @param defaultRes 默认图
	 */
	public DisplayImageOptions getDisplayImageOptions(int defaultRes) {
		// A new options object is built on each call; RGB_565 stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888, so decoded images without alpha take half the memory.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
