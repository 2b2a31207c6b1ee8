/*
 * Part of the stand-in for the shipper's back end (see StubServer): the image code (kaptcha), the
 * SMS codes, the SMS-verified login and registration. The image code is random, drawn into a PNG
 * (java.awt, headless) and kept per device; an SMS code is a random 6-digit number, kept per
 * mobile and "sent" into an outbox (no gateway) that tests read with outbox(...). Known devices
 * of a user are the user's "devices" list; user/login (CoreRoutes) answers verify_status 1 for a
 * device not in it, and user/loginsmscode adds it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class LoginRoutes {

	/** The codes handed out while one State lives (a reset starts afresh). */
	private static final class Codes {
		/** device_id -> image code */
		final Map<String, String> kaptchas = new HashMap<>();
		/** mobile -> the last SMS code sent */
		final Map<String, String> sms = new HashMap<>();
		/** mobile -> the texts sent, oldest first */
		final Map<String, List<String>> outbox = new HashMap<>();
	}

	private static final Map<State, Codes> CODES = new WeakHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String KAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private LoginRoutes() {
	}

	static void register(StubServer server) {
		System.setProperty("java.awt.headless", "true");
		server.route("kaptcha/getkaptchaimage", LoginRoutes::kaptchaImage);
		server.route("user/sendsmscode", c -> sendSms(c, false));
		server.route("user/checkmobilesm", c -> sendSms(c, true));
		server.route("user/loginsmscode", LoginRoutes::loginSms);
		server.route("user/register", LoginRoutes::register);
	}

	/** The texts "sent" to mobile, oldest first (empty when none). */
	public static List<String> outbox(StubServer server, String mobile) {
		synchronized (server) {
			List<String> texts = codes(server.state()).outbox.get(mobile);
			return texts == null ? new ArrayList<>() : new ArrayList<>(texts);
		}
	}

	/** The image code last drawn for device_id, or null. */
	public static String kaptcha(StubServer server, String deviceId) {
		synchronized (server) {
			return codes(server.state()).kaptchas.get(deviceId);
		}
	}

	/** The codes of state; callers hold the lock of the server whose state it is. */
	private static Codes codes(State state) {
		synchronized (CODES) {
			return CODES.computeIfAbsent(state, s -> new Codes());
		}
	}

	/** A new image code for device_id, as a base64 PNG in imagebase64. */
	static StubServer.Reply kaptchaImage(Call c) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(KAPTCHA_CHARS.charAt(RANDOM.nextInt(KAPTCHA_CHARS.length())));
		}
		codes(c.state()).kaptchas.put(c.param("device_id"), code.toString());
		JsonObject body = new JsonObject();
		body.addProperty("imagebase64", Base64.getEncoder().encodeToString(png(code.toString())));
		return StubServer.Reply.ok("获取成功", body);
	}

	private static byte[] png(String code) {
		BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(0xF2F2F2));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
			g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(0x80), RANDOM.nextInt(0x80), RANDOM.nextInt(0x80)));
			g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 32 + RANDOM.nextInt(6) - 3);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * mobile, device_id, kaptcha: checks the device's image code (once right, it is used up), then
	 * sends a new 6-digit code to mobile. For registration (user/checkmobilesm) the number must be
	 * free; for the login (user/sendsmscode) it must belong to a user.
	 */
	static StubServer.Reply sendSms(Call c, boolean forRegistration) {
		String mobile = c.param("mobile");
		if (!mobile.matches("1[3-9][0-9]{9}")) {
			return StubServer.Reply.error("-1", "请输入11位大陆手机号");
		}
		Codes codes = codes(c.state());
		String expected = codes.kaptchas.get(c.param("device_id"));
		if (expected == null || !expected.equalsIgnoreCase(c.param("kaptcha"))) {
			return StubServer.Reply.error("-1", "图形验证码不正确");
		}
		boolean taken = c.state().find("users", "mobile", mobile) != null;
		if (forRegistration && taken) {
			return StubServer.Reply.error("-1", "该手机号已注册");
		}
		if (!forRegistration && !taken) {
			return StubServer.Reply.error("-1", "该手机号未注册");
		}
		codes.kaptchas.remove(c.param("device_id"));
		String sms = String.format("%06d", RANDOM.nextInt(1000000));
		codes.sms.put(mobile, sms);
		codes.outbox.computeIfAbsent(mobile, m -> new ArrayList<>())
				.add("【货运】您的验证码是" + sms + "，请勿告诉他人。");
		return StubServer.Reply.ok("验证码已发送", null);
	}

	/** True when code is the last SMS code sent to mobile; a right code is used up. */
	private static boolean takeSmsCode(Call c, String mobile, String code) {
		Map<String, String> sms = codes(c.state()).sms;
		if (sms.get(mobile) == null || !sms.get(mobile).equals(code.trim())) {
			return false;
		}
		sms.remove(mobile);
		return true;
	}

	/** The Base64 password as the app sends it (with its trailing newline), decoded; null if bad. */
	static String password(Call c) {
		try {
			return new String(Base64.getMimeDecoder().decode(c.param("password")), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Adds device_id to the user's known devices. */
	static void rememberDevice(JsonObject user, String deviceId) {
		if (!user.has("devices")) {
			user.add("devices", new JsonArray());
		}
		JsonArray devices = user.getAsJsonArray("devices");
		for (JsonElement d : devices) {
			if (d.getAsString().equals(deviceId)) {
				return;
			}
		}
		devices.add(deviceId);
	}

	/** True when device_id is among the user's known devices. */
	static boolean knownDevice(JsonObject user, String deviceId) {
		if (user.has("devices")) {
			for (JsonElement d : user.getAsJsonArray("devices")) {
				if (d.getAsString().equals(deviceId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** login_name, password, verify_code, device_id: the login from a new device. */
	static StubServer.Reply loginSms(Call c) {
		String mobile = c.param("login_name");
		JsonObject user = c.state().find("users", "mobile", mobile);
		if (mobile.isEmpty() || user == null || !user.get("password").getAsString().equals(password(c))) {
			return StubServer.Reply.error("-1", "手机号或密码错误");
		}
		if (!takeSmsCode(c, mobile, c.param("verify_code"))) {
			return StubServer.Reply.error("-1", "短信验证码错误");
		}
		rememberDevice(user, c.param("device_id"));
		String userId = user.get("user_id").getAsString();
		JsonObject body = new JsonObject();
		body.addProperty("access_token", c.state().newToken(userId));
		body.addProperty("verify_status", 0);
		body.addProperty("user_id", userId);
		body.addProperty("user_mobile", mobile);
		return StubServer.Reply.ok("登录成功", body);
	}

	/** mobile, password, verify_code, device_id: a new user, logged in (RegisterMobileBean). */
	static StubServer.Reply register(Call c) {
		String mobile = c.param("mobile");
		String password = password(c);
		if (!mobile.matches("1[3-9][0-9]{9}")) {
			return StubServer.Reply.error("-1", "请输入11位大陆手机号");
		}
		if (c.state().find("users", "mobile", mobile) != null) {
			return StubServer.Reply.error("-1", "该手机号已注册");
		}
		if (password == null || password.length() < 6 || password.length() > 12) {
			return StubServer.Reply.error("-1", "请输入6~12位密码");
		}
		if (!takeSmsCode(c, mobile, c.param("verify_code"))) {
			return StubServer.Reply.error("-1", "短信验证码错误");
		}
		long max = 0;
		for (JsonElement e : c.state().list("users")) {
			max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("user_id").getAsString()));
		}
		String userId = String.valueOf(max + 1);
		JsonObject user = new JsonObject();
		user.addProperty("user_id", userId);
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("name", "");
		user.addProperty("company_name", "");
		user.addProperty("verify_status", 0);
		user.addProperty("avatar_url", "");
		user.add("devices", new JsonArray());
		rememberDevice(user, c.param("device_id"));
		c.state().list("users").add(user);
		JsonObject body = new JsonObject();
		body.addProperty("user_id", userId);
		body.addProperty("access_token", c.state().newToken(userId));
		return StubServer.Reply.ok("注册成功", body);
	}
}
