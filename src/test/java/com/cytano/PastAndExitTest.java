/*
 * Opens the two past-work lists from the main screen and the logout confirmation, then checks
 * titles, cells and what each tap starts or stores. openPast turns the button's recorded intent
 * into a real PastActivity and waits until its pager has an adapter and frames have run, so cells
 * can be read and measured. The logout test builds ExitAct twice from the same intent, once to
 * cancel and once to confirm, and checks the saved password, the push state and the single intent
 * back to login.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import beans.WorkToDoRespondItem;

import cn.jpush.android.api.JPushInterface;

import utils.SP_Util;

/**
 * The past lists (PastActivity from the main screen's two buttons) and logging out (ExitAct).
 * The seed's task 304, sent by 王五 to 李四, is finished: in 李四's "done" list and 王五's
 * "finished" list.
 */
@RunWith(RobolectricTestRunner.class)
public class PastAndExitTest {

	/**
	 * The rule wraps every test, and the seeded finished task the lists show comes through it.
	 */
	@Rule
	public final TestRule standIn = Harness.standIn();

	/** Opens the past list the main screen's button starts and waits for its answer. */
	private static PastActivity openPast(MainActivity main, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final PastActivity past = Robolectric.buildActivity(PastActivity.class, intent).setup().get();
		// The pager gets its adapter only once the list answer arrives, and running frames
		// afterwards lets layout give the cells real sizes and positions.
		Harness.idleUntil(() -> past.vp.getAdapter() != null, 10000);
		Harness.frames(past, 300);
		return past;
	}

	private static int imageOf(ImageView v) {
		// Images are compared by the resource id that Robolectric recorded for the drawable.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void doneListShowsFinishedWorkAndOpensIt() {
		PastActivity done = openPast(Harness.openMain("lisi").get(), R.id.tb_todo);
		assertEquals(R.drawable.past_hasdone, imageOf((ImageView) done.findViewById(R.id.title)));
		MainScreenTest.cellNamed(done, R.id.vp, "王五").performClick();
		Intent open = shadowOf(done).getNextStartedActivity();
		assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
		// The opened work carries type 1 in its WorkToDoRespondItem extra.
		assertEquals(1, ((WorkToDoRespondItem) open.getSerializableExtra("WorkToDoRespondItem")).type);

		done.findViewById(R.id.back).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void finishedListShowsWhatISent() {
		PastActivity finished = openPast(Harness.openMain("wangwu").get(), R.id.tb_doing);
		assertEquals(R.drawable.past_hasfinished, imageOf((ImageView) finished.findViewById(R.id.title)));
		View cell = MainScreenTest.cellNamed(finished, R.id.vp, "王五");
		ImageView icon = (ImageView) cell.findViewById(R.id.iv);
		assertEquals(R.drawable.main_wdgzzz_selecter, imageOf(icon));

		// The name and, below it, the time are drawn apart, on the tile.
		Rect tile = bounds(icon), name = bounds(cell.findViewById(R.id.name)), time = bounds(cell.findViewById(R.id.time));
		// Layout is checked as well as content: the name must end at or above the top of the time.
		assertTrue(name + " above " + time, name.bottom <= time.top);
		assertTrue(tile.contains(name) && tile.contains(time));
	}

	private static Rect bounds(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates put views from different parents in one space, so their rects can be
		// compared.
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/**
	 * Log out: over the main screen, a tap on the background only closes ExitAct; a tap on the
	 * image stops push, clears the saved password and takes the main screen back to login, which
	 * keeps the user name.
	 */
	@Test
	public void logoutReturnsToLoginKeepingUserName() {
		MainActivity main = Harness.openMain("zhangsan").get();
		main.findViewById(R.id.main_exit).performClick();
		Intent exitIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ExitAct.class.getName(), exitIntent.getComponent().getClassName());

		ExitAct cancel = Robolectric.buildActivity(ExitAct.class, exitIntent).setup().get();
		// It dims the main screen, which shows through its window.
		TypedValue translucent = new TypedValue();
		assertTrue(cancel.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true)
				&& translucent.data != 0);
		// R.id.ll is the background, and tapping it only finishes ExitAct, leaving the password
		// and the main screen as they were.
		cancel.findViewById(R.id.ll).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals("123456", SP_Util.getPw(main));
		assertFalse(main.isFinishing());

		// A new ExitAct is built from the same intent, because the first one is already finishing.
		ExitAct exit = Robolectric.buildActivity(ExitAct.class, exitIntent).setup().get();
		exit.findViewById(R.id.iv1).performClick();
		// Pending main-looper work is run before the outcome is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exit.isFinishing());
		assertTrue(JPushInterface.isPushStopped(exit));
		assertEquals("", SP_Util.getPw(exit));
		assertTrue(main.isFinishing());
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// The login screen is the only activity started.
		assertNull(shadowOf(main).getNextStartedActivity());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_userName)).getText().toString());
		// The user name is carried over to login, while the password field is empty.
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}
}
