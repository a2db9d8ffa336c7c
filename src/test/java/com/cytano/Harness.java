/*
 * Shared Robolectric support for the screen tests, mostly reached through the standIn rule. Before
 * each test the rule clears static fields that outlive a test in the sandbox and starts a
 * StandInServer as the JVM's http and https proxy. After each test it stops the server and clears
 * the proxy. The static server field is the only state kept here: startServer sets it, stopServer
 * nulls it, and tests read it through server(). loginAs stores the session the screens read.
 * idleUntil drives the paused main looper and sits under nextStarted, next and boxesLoaded. frames
 * draws the window so that layouts and scrolls move forward.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import beans.DoType;
import beans.MyResponse;
import beans.Req_Login;
import beans.RequestParameter;
import beans.Res_Login;
import beans.SelectData;
import beans.SelectType;

import com.google.gson.Gson;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;

import standin.StandInServer;
import utils.AESUtils;
import utils.SP_Util;

/**
 * Helpers for the Robolectric tests (not a test itself): the stand-in server, the static state
 * that outlives a test, a login as LoginActivity stores it, waiting on the paused main looper,
 * and the steps between screens that several test classes take.
 */
public class Harness {

	/**
	 * Holds the running server, or null once stopServer has run; server() then returns null.
	 */
	private static StandInServer server;

	/** Starts a fresh stand-in server and points the JVM's http and https proxies at it. */
	public static StandInServer startServer() {
		server = StandInServer.start();
		// After this call every http and https request in the JVM, including those built by the
		// app, goes to this server.
		server.useAsProxy();
		return server;
	}

	/** A rule that clears the static state and starts the stand-in before each test, and stops it after. */
	public static TestRule standIn() {
		// ExternalResource calls after() even when the test fails, so the proxy settings never
		// leak into the next test.
		return new ExternalResource() {
			@Override
			protected void before() {
				// Static state is cleared before the server starts, so no screen from an earlier
				// test can react to the new server.
				resetStatics();
				startServer();
			}

			@Override
			protected void after() {
				stopServer();
			}
		};
	}

	public static StandInServer server() {
		return server;
	}

	public static void stopServer() {
		// The null guard lets stopServer run twice. A test may stop the server itself before the
		// rule's after() runs.
		if (server != null) {
			// The proxy is cleared first, so no later request is sent to a port that is closing.
			server.clearProxy();
			server.stop();
			server = null;
		}
	}

	/** Clears the static state a test relies on that Robolectric's sandbox keeps between tests. */
	public static void resetStatics() {
		try {
			Field sp = SP_Util.class.getDeclaredField("sp");
			sp.setAccessible(true);
			// Nulling SP_Util's static sp field drops the SharedPreferences reference cached for
			// an earlier test's application.
			sp.set(null, null);

			SelectData.clear();
			SelectData.currentUserId = 0;
			SelectData.currentUserLevel = null;
			SelectData.doType = DoType.KNOWN;
			SelectData.selectType = SelectType.KNOWN;
			// These role fields are reached by reflection and set to null. A renamed field throws
			// NoSuchFieldException, which turns into a RuntimeException below.
			for (String role : new String[] { "manage", "attend", "participant", "receive", "response" }) {
				Field f = SelectData.class.getDeclaredField(role);
				f.setAccessible(true);
				f.set(null, null);
			}

			MyApplication.listMap = null;

			// The default EventBus lives on: drop what earlier tests' screens registered.
			EventBus bus = EventBus.getDefault();
			// Only instance fields of the default bus are touched. Collections and maps are
			// emptied in place, and all other values are left as they are.
			for (Field f : EventBus.class.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					Object value = f.get(bus);
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (value instanceof Map) {
						((Map<?, ?>) value).clear();
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// Checked reflection errors are rethrown unchecked, so a missing field fails every
			// test when the rule runs.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs in at the stand-in server as LoginActivity does and stores what it stores: SP
	 * "UserName", "Pw" and "RES_Login". Fails the test when the server refuses.
	 */
	public static Res_Login loginAs(Context context, String userName, String password) {
		MyResponse.ApiResult api;
		Response res;
		try {
			Request req = new Request("https://www.server.example/app/login.do");
			// The user name and the password are each encrypted with AESUtils under the same key
			// before being put in the body.
			req.setHttpBody(new JsonBody(new RequestParameter(new Req_Login(AESUtils.Encrypt(userName,
					"YOUR_AES_KEY_16B"), AESUtils.Encrypt(password, "YOUR_AES_KEY_16B")))));
			res = LiteHttpClient.newApacheHttpClient(context).execute(req);
			api = res.getObject(MyResponse.ApiResult.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// api is null when the body does not parse, so the raw response text goes into the failure
		// message instead of msg.
		if (api == null || api.ret != 0) {
			fail("login " + userName + ": " + (api == null ? res.getString() : api.msg));
		}
		SP_Util.setUserName(userName, context);
		// The password is stored exactly as passed, unencrypted, just as the check in LoginTest
		// expects.
		SP_Util.setPw(password, context);
		Res_Login user = api.getData(Res_Login.class);
		// The data part of the reply is parsed as Res_Login and stored again as JSON, under the
		// key the screens read.
		SP_Util.setRes_Login(new Gson().toJson(user), context);
		return user;
	}

	/** Runs the main looper's due tasks until cond holds; fails after timeoutMs. */
	public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
		// The timeout counts in wall-clock time, not looper time, because the answers come from
		// real background threads.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idle() runs only the tasks due now. Responses posted from background threads are
			// picked up on the next pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so the final idle pass still counts.
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + timeoutMs + " ms");
			}
			try {
				// The short sleep gives HTTP threads time to post their answers between looper
				// passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the given one starts, waiting for it (requests answer on the looper). */
	public static Intent nextStarted(Activity activity, long timeoutMs) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept
		// in the array rather than asked for again.
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** The next activity from starts, of that type, built and set up (waiting for it to be started). */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = nextStarted(from, 10000);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume with the intent that was
		// actually started.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to its opener, as the system would. */
	public static void handBack(Activity opener, Activity finished) {
		// A result is handed back only after finish() was called, because that is when the result
		// code and intent are final.
		assertTrue(finished.isFinishing());
		shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Opens SelectTime from the opener, turns its day wheel to tomorrow, confirms, hands back. */
	public static void pickTomorrow(Activity opener, int viewId) {
		opener.findViewById(viewId).performClick();
		// The click is expected to start SelectTime synchronously, so the intent is read without
		// waiting.
		Intent intent = shadowOf(opener).getNextStartedActivity();
		ActivityController<SelectTime> c = Robolectric.buildActivity(SelectTime.class, intent).setup();
		c.windowFocusChanged(true);
		(intent.getBooleanExtra("isSelectTwoTime", false) ? c.get().mWvDay2 : c.get().mWvDay1).setCurrentItem(361);
		c.get().findViewById(R.id.sure).performClick();
		handBack(opener, c.get());
	}

	/** Signs in, opens the main screen, gives it focus and waits for both boxes to answer. */
	public static ActivityController<MainActivity> openMain(String userName) {
		loginAs(RuntimeEnvironment.getApplication(), userName, "123456");
		// MainActivity reads the session that loginAs has just stored.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		boxesLoaded(c.get());
		return c;
	}

	/** Waits until no box request of the main screen is running, then lets the boxes settle. */
	public static void boxesLoaded(final MainActivity main) {
		// showingTodo and showingDoing are true while each box's request runs. The wait ends only
		// when both have answered, or failed.
		idleUntil(() -> !main.showingTodo && !main.showingDoing, 10000);
		// 600 ms of drawn frames lets the sliding menus scroll into their final position.
		frames(main, 600);
	}

	/** The host draws frames, so layouts and scrolls proceed (a smoothScrollTo only while drawn). */
	public static void frames(Activity activity, int ms) {
		View decor = activity.getWindow().getDecorView();
		// The size is clamped to at least 1 because the decor can still be 0 by 0 before layout,
		// and createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		// The loop advances in 16 ms steps and draws once per step. For ms = 600 that is 38 steps,
		// so the clock moves 608 ms.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(bitmap));
		}
	}

	public static String text(Activity a, int id) {
		// This throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
