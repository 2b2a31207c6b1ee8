/*
 * Exercises the request objects HttpFactory makes for the VOLLEY and ASYNC_HTTP component types,
 * against the stub server and, in one test, a local gateway built here. Every test goes through
 * send. It builds a POST RequestInfo, attaches a Recorder as its callback, starts the request and
 * blocks in TestSupport.await until the Recorder has stored an answer. The assertions then look at
 * which field was set: the parsed bean for success, code and message for a server-side error, or
 * the failure text for network trouble.
 */
package com.dorvozo.freight.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorvozo.freight.TestSupport;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.SimpleBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFactoryTest {

	/** Records which of the three answers came. */
	static class Recorder extends RequestCallBack {
		/**
		 * Each test expects only one of bean, code or failure to be set per request.
		 */
		SimpleBean bean;
		String code, message, failure;

		Recorder() {
			super(SimpleBean.class);
		}

		@Override
		public void onSuccess(BaseBean bean) {
			this.bean = (SimpleBean) bean;
		}

		@Override
		public void onError(String code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public void onRequestFailure(String message) {
			failure = message;
		}

		/**
		 * send polls this to know the request is done. onError counts through code alone, so a
		 * null code that comes with a message would not end the wait.
		 */
		boolean answered() {
			return bean != null || code != null || failure != null;
		}
	}

	private StubServer server;
	private Context context;

	@Before
	public void setUp() {
		// The server returned here is kept for the upload test, which reads the stored file back
		// from it.
		server = TestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	private Recorder send(HttpFactory.ComponentType type, String url, Map<String, String> params) {
		RequestInfo info = new RequestInfo(context, url, params, RequestInfo.Method.POST);
		Recorder recorder = new Recorder();
		info.setRequestCallBack(recorder);
		HttpFactory.createRequest(context, type).doRequest(info);
		// The callback arrives after doRequest returns, so send waits until answered() holds and
		// callers always read a finished Recorder.
		TestSupport.await(recorder::answered);
		return recorder;
	}

	@Test
	public void volleyPostReachesOnSuccessWithTheParsedBean() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version_number", "1");
		// The stub answers CHECKUPDATE with state "2" and version_name "1.0.0" in databody, and
		// both arrive as strings in the bean's map.
		Recorder r = send(HttpFactory.ComponentType.VOLLEY, Constants.CHECKUPDATE, params);
		assertEquals("2", r.bean.databody.get("state"));
		assertEquals("1.0.0", r.bean.databody.get("version_name"));
	}

	@Test
	public void negativeCodeReachesOnErrorWithCodeAndMessage() {
		// Posting no file to the upload endpoint makes the stub answer with code -1, which the
		// request routes to onError instead of onSuccess.
		Recorder r = send(HttpFactory.ComponentType.VOLLEY, Constants.UPLOAD_PICTURE, new HashMap<String, String>());
		assertNull(r.bean);
		assertEquals("-1", r.code);
		assertEquals("请选择要上传的文件", r.message);
	}

	@Test
	public void unreachableServerReachesOnRequestFailure() {
		// Nothing is expected to answer on this local URL, so the request fails at the network
		// level and onRequestFailure gets the generic message.
		Recorder r = send(HttpFactory.ComponentType.VOLLEY, "http://127.0.0.1:9/goods/getconfig", new HashMap<String, String>());
		assertEquals("网络异常", r.failure);
	}

	@Test
	public void asyncHttpErrorPageWithoutJsonReachesOnRequestFailure() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			// An HTML body with status 502 is not JSON, and the test expects ASYNC_HTTP to report
			// it as a network failure, not as a server error.
			byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		try {
			String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/goods/getconfig";
			assertEquals("网络异常", send(HttpFactory.ComponentType.ASYNC_HTTP, url, new HashMap<String, String>()).failure);
		} finally {
			// Stopped in finally so that a failing assertion does not leave the port bound.
			gateway.stop(0);
		}
	}

	@Test
	public void asyncHttpUploadsAFileParameterAsMultipart() throws Exception {
		File photo = File.createTempFile("pound", ".jpg");
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9 };
		Files.write(photo.toPath(), bytes);
		Map<String, String> params = new HashMap<String, String>();
		// The "file:" prefix marks the value as a path to upload rather than a plain form value.
		params.put("file", "file:" + photo.getPath());
		Recorder r = send(HttpFactory.ComponentType.ASYNC_HTTP, Constants.UPLOAD_PICTURE, params);
		// The stub returns a fileurl in databody, and uploadedFile maps it back to the bytes it
		// received, which must match byte for byte.
		assertArrayEquals(bytes, server.uploadedFile(r.bean.databody.get("fileurl")));
	}
}
