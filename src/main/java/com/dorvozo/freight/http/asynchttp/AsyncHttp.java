/*
 * Implements IRequest on the loopj AsyncHttpClient and sends every request as a multipart POST,
 * whatever method RequestInfo holds. uploadMultiPart first drops file parameters that point at
 * missing or empty files, then uploads values prefixed with "file:" as files and the rest as
 * strings. A JSON reply is parsed by Gson into the callback's bean class and routed by its code;
 * transport failures go to onRequestFailure.
 */
package com.dorvozo.freight.http.asynchttp;

import android.content.Context;

import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.bean.utils.BeanUtils;
import com.dorvozo.freight.common.StatusCode;
import com.dorvozo.freight.http.IRequest;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.http.RequestInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Android异步HttpClient框架封装(loopj)
 */
public class AsyncHttp<T> implements IRequest {

	private Context context;
	/**
	 * One shared instance per process, so the Context from the first getInstance call is the one
	 * kept.
	 */
	private static AsyncHttp asyncHttp = null;
	private AsyncHttpClient client = new AsyncHttpClient();

	private AsyncHttp(Context context) {
		this.context = context;
	}

	public static AsyncHttp getInstance(Context context) {
		if (asyncHttp == null) {
			asyncHttp = new AsyncHttp(context);
		}
		return asyncHttp;
	}

	
	@Override
	public void doRequest(RequestInfo info) {
		try {
			// Only FileNotFoundException from file parts is caught here; it is logged and no
			// callback runs.
			uploadMultiPart(info.getUrl(), info.getParams(), info.getRequestCallBack());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	//if use Volley, the code below can ignore
	/*------------------------------For  AsyncHttpClient-------------------------------------*/
	/**
	 * 封装多文件传输的方法
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 * @throws FileNotFoundException
	 */
	private void uploadMultiPart(String url, Map<String, String> params,
			final RequestCallBack callback) throws FileNotFoundException {

		// 剔除无效的参数
		removeInvalidFiles(params);

		// 添加参数,支持File和String类型参数上传
		RequestParams requestParams = new RequestParams();
		// Values starting with "file:" lose that five-character prefix, so "file:/sdcard/a.jpg" is
		// sent as the file /sdcard/a.jpg.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// 判断是否含有文件字符串
			if (entry.getValue().startsWith("file:")) {
				// 需将"file:"截取掉
				requestParams.put(entry.getKey(), new File(entry.getValue()
						.substring(5)));
			} else {
				requestParams.put(entry.getKey(), entry.getValue());
			}

		}
		client.post(url, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A JSON error body is forwarded as its text; without one the callback gets a
				// generic network error message.
				if (errorResponse != null) {
					callback.onRequestFailure(errorResponse.toString());
				} else {
					callback.onRequestFailure("网络异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A body that is not JSON, such as an HTML error page, arrives here.
				callback.onRequestFailure("网络异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				@SuppressWarnings("rawtypes")
				Class beanClass = callback.getBeanClass();
				if (response instanceof JSONObject) {
					KCBaseBean baseBean = (KCBaseBean) BeanUtils.jsonToBaseBean(
							response, beanClass);
					// The bean's code string decides the outcome: code "-1" maps to ERROR and
					// reaches onError with the message, while "0" or "200" map to SUCCESS.
					int code = Integer.parseInt(baseBean.getCode());
					String message = baseBean.getMessage();
					/*
					 * 判断接口返回状态，小于0为失败，否则为成功
					 */
					switch (StatusCode.getState(code)) {
					case SUCCESS:
						callback.onSuccess(baseBean);
						break;
					case ERROR:
						callback.onError(String.valueOf(code), message);
						break;
					default:
						break;
					}
				}
			}
		});

	}

	/**
	 * 判断文件是否存在并且大小大于0
	 * 
	 * @param file
	 * @return
	 */
	private boolean hasFile(File file) {
		return file.exists() && file.length() > 0L;
	}

	/**
	 * 剔除无效的文件
	 * 
	 * @param params
	 */
	private void removeInvalidFiles(Map<String, String> params) {

		// Removing through the key-set iterator deletes the entries from the map itself, so the
		// caller's params lose the invalid file keys and the later upload loop never adds them.
		Set<String> keySet = params.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			if (params.get(key).startsWith("file:")
					&& !hasFile(new File(params.get(key).substring(5)))) {
				iterator.remove();
			}

		}
	}

}
