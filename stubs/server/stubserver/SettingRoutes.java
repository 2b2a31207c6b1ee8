/*
 * Part of the stand-in for the shipper's back end (see StubServer): the settings pages' calls.
 * user/logout forgets the caller's token; user/feedback stores the text for the user under
 * "feedbacks". The newest version's download (the seed's app_versions download_url,
 * files/app/...) is served as a stored file with id "app": a plain file, not a package signed as
 * the app, so the app's install check refuses it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class SettingRoutes {

	private SettingRoutes() {
	}

	static void register(StubServer server) {
		server.route("user/logout", SettingRoutes::logout);
		server.route("user/feedback", SettingRoutes::feedback);
	}

	/** Stores the download under id "app" in a new state (called as the state starts). */
	static State withAppFile(State state) {
		state.putFile("app", "freight-logistics.apk", "application/vnd.android.package-archive",
				"stub server download: not an Android package".getBytes(StandardCharsets.UTF_8), null);
		return state;
	}

	/** The token the call carries stops being valid. */
	static StubServer.Reply logout(Call c) {
		c.user();
		c.state().tokens.remove(c.param("token").isEmpty() ? c.param("access_token") : c.param("token"));
		return StubServer.Reply.ok("退出成功", null);
	}

	/** advice_feedback, kept with the user's id and the time. */
	static StubServer.Reply feedback(Call c) {
		JsonObject user = c.user();
		String text = c.param("advice_feedback");
		if (text.isEmpty()) {
			return StubServer.Reply.error("-1", "反馈信息不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("feedback_id", String.valueOf(c.state().list("feedbacks").size() + 1));
		f.addProperty("user_id", user.get("user_id").getAsString());
		f.addProperty("advice_feedback", text);
		f.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
		c.state().list("feedbacks").add(f);
		return StubServer.Reply.ok("反馈成功，感谢您的意见", null);
	}
}
