/*
 * Robolectric checks of app start. One test covers the splash screen's delayed hand-off to login
 * and the login screen's input controls. The other covers the select-time screen, whose buttons
 * are bound by raw number.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void reset() {
		Harness.resetStatics();
	}

	/** The launcher's splash hands over to the login screen after 1.5 s and closes itself. */
	@Test
	public void launcherLeadsToLogin() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(welcome.getApplication() instanceof MyApplication);
		// Moves the main looper's clock ahead by 1.5 s, so work posted with a delay up to then
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The intent of the activity the splash started. The next line fails if none was started.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Login is started with that same intent, as the system would do.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.et_userName) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.btn_user_login) instanceof Button);
	}

	/** SelectTime binds its buttons by raw number: the generated ids must keep those values. */
	@Test
	public void selectTimeButtonsKeepTheirNumbers() {
		// These asserts tie the literals to the generated ids, so they fail before the lookup by
		// number does if the ids change.
		assertEquals(2131427534, R.id.cancel);
		assertEquals(2131427533, R.id.sure);
		Activity picker = Robolectric.buildActivity(SelectTime.class).setup().get();
		assertNotNull(picker.findViewById(2131427534));
		// Clicking the cancel button by its number must close the picker.
		picker.findViewById(2131427534).performClick();
		assertTrue(picker.isFinishing());
	}
}
