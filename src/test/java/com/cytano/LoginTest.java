/*
 * Tests LoginActivity's form under Robolectric against the StandInServer, covering the three
 * outcomes of a sign-in. Success opens MainActivity and saves the session, a refusal toasts the
 * server's message, and a blank field is caught on the device. type() builds a fresh activity,
 * fills both fields and taps the button. The success and refusal tests then wait on the looper for
 * the HTTP answer. The blank-field test checks right after the tap, since nothing is sent.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import beans.Res_Login;
import utils.SP_Util;

/** Signing in on LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final TestRule standIn = Harness.standIn();

	private LoginActivity type(String userName, String password) {
		// Each call builds its own activity, so two sign-ins in one test don't share any field
		// state.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userName)).setText(userName);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// The tap only starts the request; the answer arrives later through the looper.
		login.findViewById(R.id.btn_user_login).performClick();
		return login;
	}

	/** Right user and password go over TLS; the reply is saved and the main screen replaces login. */
	@Test
	public void rightPasswordOpensMainScreen() {
		LoginActivity login = type("lisi", "123456");
		// MainActivity is started only after the login reply has been handled, hence the wait.
		Intent next = Harness.nextStarted(login, 10000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(Harness.server().secured().contains("/app/login.do"));

		assertEquals("lisi", SP_Util.getUserName(login));
		assertEquals("123456", SP_Util.getPw(login));
		Res_Login user = SP_Util.getRes_Login(login);
		// These values come from the server's seed for this account, read back from what
		// LoginActivity stored.
		assertEquals(51, user.UserId);
		assertEquals("李四", user.RealName);
		assertEquals("0-1-2-", user.departLevel);
		assertTrue(user.current.min_score < user.current.max_score);
	}

	/** Wrong password: the server's message is toasted, nothing is saved, the screen stays. */
	@Test
	public void wrongPasswordToastsServerMessage() {
		LoginActivity login = type("lisi", "654321");
		// The refusal arrives asynchronously, so the test waits for any toast before checking its
		// text.
		Harness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// An empty string shows that no password was stored during this test.
		assertEquals("", SP_Util.getPw(login));
	}

	/**
	 * The empty-field rule: an empty (or blank) user name shakes that field only, since the check
	 * stops there; a filled name with an empty password shakes the password. Nothing is sent.
	 */
	@Test
	public void emptyFieldShakesAndSendsNothing() {
		// A user name of spaces is treated as empty.
		LoginActivity noName = type("  ", "");
		assertNotNull(noName.findViewById(R.id.et_userName).getAnimation());
		assertNull(noName.findViewById(R.id.et_password).getAnimation());
		// req stays null because no request was built.
		assertNull(noName.req);

		LoginActivity noPassword = type("lisi", "");
		assertNull(noPassword.findViewById(R.id.et_userName).getAnimation());
		assertNotNull(noPassword.findViewById(R.id.et_password).getAnimation());
		assertNull(noPassword.req);

		// One looper pass runs anything still queued, so the missing activity and toast are not
		// just a matter of timing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(noName).getNextStartedActivity());
		assertNull(shadowOf(noPassword).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
