/*
 * Gives Robolectric screen tests a shared stub server, fresh per-test preferences and helpers for
 * waiting, reading screens and making users. startServer runs once per class, then resetPrefs
 * before each test. Users are made through call, which builds the app's header/body request and
 * hands it straight to the server's backend. Network replies arrive on other threads, so tests
 * poll with waitFor, which also drains the main looper so their posted callbacks run.
 */
package com.fendetra.shaking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetra.shaking.stubserver.StubServer;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserLoginInfoSaveUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.xmpp.ServiceManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against the replacement server on port 80 of this machine, in
 * native graphics as the start command does (one graphics mode: one sandbox, so one server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * Assigned by startServer; call, loginAs and registerUser all reach its backend and its
	 * codeFor lookups.
	 */
	protected static StubServer server;

	/**
	 * Seeded from the clock so phone numbers differ between runs as well as between tests in one
	 * run.
	 */
	private static int phoneSeq = (int) (System.nanoTime() % 100000);

	@BeforeClass
	public static void startServer() throws IOException {
		server = StubServer.start(80);
	}

	/**
	 * The prefs helper keeps the first test's SharedPreferences: each test gets its own, set at once, since
	 * an earlier test's chat connection, still retrying on its own thread, would build it on that test's
	 * application. That connection is stopped.
	 */
	@Before
	public void resetPrefs() throws Exception {
		// The static chat service is stopped and cleared first; otherwise its retry thread could
		// rebuild the preferences helper on an earlier test's application.
		Field sm = UserLoginInfoSaveUtil.class.getDeclaredField("serviceManager");
		sm.setAccessible(true);
		if (sm.get(null) != null)
			((ServiceManager) sm.get(null)).stopService();
		sm.set(null, null);
		Field instance = UserInfoPreUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The singleton is replaced outright rather than nulled, so every later getInstance in
		// this test returns a helper bound to the current application.
		instance.set(null, new UserInfoPreUtil(RuntimeEnvironment.getApplication(), "shakePref", 0)); // getInstance(Context)'s name
	}

	protected static UserInfoPreUtil prefs() {
		return UserInfoPreUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A phone number no other test uses. */
	protected static String newPhone() {
		// The counter is pre-incremented and zero-padded to eight digits; for example, 4321
		// becomes 4322 and gives "13900004322".
		return String.format("139%08d", ++phoneSeq);
	}

	/**
	 * Runs the main looper, its clock going on with real time, until the condition holds; network
	 * replies come from other threads.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, 15 seconds from the first call, independent of the
		// looper's simulated clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling comes before the check so callbacks posted by network threads run before the
			// condition is read. The looper clock moves 20 ms per pass, keeping pace with the real
			// sleep below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another one and brings that one up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda store the intent it found. getNextStartedActivity
		// removes the intent from the queue, so each started activity is returned once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			fail("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		// The activity is built from the captured intent, so the extras it was started with reach
		// the new screen.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown under the view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE (GONE or INVISIBLE) is skipped along with its whole subtree.
		// Texts are gathered depth-first in child order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, so an unset label never appears as "".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Sends one request to the replacement server as the app would, and returns its reply. */
	protected static JsonObject call(String type, String token, JsonObject body) {
		JsonObject req = new JsonObject();
		JsonObject header = new JsonObject();
		header.addProperty("request_type", type);
		if (token != null)
			header.addProperty("token", token);
		req.add("header", header);
		// A null body is sent as an empty object and a null token omits the header field, so
		// callers can pass null for either.
		req.add("body", body == null ? new JsonObject() : body);
		// The request never goes over the network; the backend handles the JSON in-process and its
		// reply is returned as is.
		return server.backend().handle(req);
	}

	/** A picture the app can show as a user's photo. */
	private static final byte[] PHOTO;
	static {
		try {
			// The path is relative to the working directory, so the tests must run from the module
			// root. An IOException fails class initialisation for every subclass.
			PHOTO = Files.readAllBytes(Paths.get("src/main/res/drawable/user_default_photo.png"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Registers a user with a full profile and saves the session as the app's login does; returns the user. */
	protected static UserVo loginAs(String nickname) {
		String phone = newPhone();
		JsonObject body = registerUser(phone, nickname);
		UserVo user = new Gson().fromJson(body, UserVo.class);
		// The SMS code is passed as the saved password because registerUser logs in with that
		// code.
		UserLoginInfoSaveUtil.saveUserLoginInfo(user, phone, server.codeFor(phone), prefs(), RuntimeEnvironment.getApplication());
		return user;
	}

	/** Registers a user on the server; the SMS code is the password. Returns the login reply's body. */
	protected static JsonObject registerUser(String phone, String nickname) {
		JsonObject b = new JsonObject();
		b.addProperty("mobile", phone);
		// The first request carries only the mobile number; after it, the server holds a code for
		// this phone.
		call("F00.00.01.02", null, b);
		String password = server.codeFor(phone);
		// The same body object is reused, so the second request carries the mobile number, code
		// and sex together.
		b.addProperty("code", password);
		b.addProperty("sex", "1");
		call("F00.00.01.03", null, b);
		JsonObject login = new JsonObject();
		login.addProperty("mobile", phone);
		login.addProperty("passwd", password);
		// This first login serves only to get a token for the profile upload.
		String token = call("F00.00.01.04", null, login).getAsJsonObject("body").get("token").getAsString();
		if (nickname != null) {
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("type", "1");
			params.put("ncn", nickname);
			params.put("btd", "1990-01-01");
			// The profile fields travel as form parameters, with the token in them, alongside the
			// photo bytes.
			server.backend().upload(params, PHOTO, "me.png");
		}
		// Login runs again after the upload, so the body returned is read after the profile was
		// set.
		return call("F00.00.01.04", null, login).getAsJsonObject("body");
	}
}
