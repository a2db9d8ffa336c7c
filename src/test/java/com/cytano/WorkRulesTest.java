/*
 * Robolectric tests that drive StateUtil directly and start the real SelectTime and
 * CreateWorkActivity screens, then read the outcome from returned arrays, toasts, view animations,
 * finishing state and result intents. Option cases go through the opt helper and picker cases
 * through the picker helper, so each assertion differs only in the few numbers it passes. setUp
 * resets Harness before every test. tearDown stops the server after every test, although only the
 * create test starts one and logs in.
 */
package com.cytano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import beans.TaskBean;
import beans.TeBean;
import com.timepicker.WheelView;
import utils.StateUtil;

/** The rules the work-item jobs rest on: options by state, the time picker's checks, create checks. */
@RunWith(RobolectricTestRunner.class)
public class WorkRulesTest {

	@Before
	public void setUp() {
		Harness.resetStatics();
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that never called startServer, since only
		// createChecksStopEmptyWork starts one.
		Harness.stopServer();
	}

	/**
	 * Builds the two beans getOpt takes and sets only the receiver record's status, the item's
	 * status and its meeting id. Every other field keeps its default, so the cases below differ
	 * only in these three numbers. A meeting id of 0 is the non-meeting case in these assertions.
	 */
	private static String[] opt(int te, int task, int meeting) {
		TeBean t = new TeBean();
		t.status = te;
		TaskBean k = new TaskBean();
		k.status = task;
		k.mettingId = meeting;
		return StateUtil.getOpt(t, k);
	}

	/**
	 * A receiver completes only a running item of their own that is not overtime; a meeting
	 * item adds "进入会议" while it is open to them. The sender's options follow the item's state,
	 * "编辑" only when the reply allows editing (0).
	 */
	@Test
	public void optionsFollowTheState() {
		// Receiver status 1 on item status 1 without a meeting gives only 完成. The same receiver on
		// item status 3 with a non-zero meeting id also gets 进入会议, after 完成.
		assertArrayEquals(new String[] { "完成" }, opt(1, 1, 0));
		assertArrayEquals(new String[] { "完成", "进入会议" }, opt(1, 3, 900));
		// When there are no options, getOpt returns null rather than an empty array, so callers
		// must check for null. Item status 5 gives none even to receiver status 1.
		assertNull(opt(1, 5, 0));
		// Receiver status 2 gets only 进入会议 on a meeting item and null on the same item without
		// one. Receiver status 3 likewise gets only 进入会议.
		assertArrayEquals(new String[] { "进入会议" }, opt(2, 2, 900));
		assertNull(opt(2, 2, 0));
		assertArrayEquals(new String[] { "进入会议" }, opt(3, 3, 900));
		// A meeting id alone is not enough: item status 4 gives null even to receiver status 1.
		assertNull(opt(1, 4, 900));

		// getTrackOpt gives the sender's list. State 1 with second argument 0 ends in 编辑, and
		// state 3 with second argument 1 has no 编辑. State 5 offers 重启 where the others offer 暂停.
		// The third argument is 0 in every case here.
		assertArrayEquals(new String[] { "完成", "取消", "暂停", "编辑" }, StateUtil.getTrackOpt(1, 0, 0));
		assertArrayEquals(new String[] { "完成", "取消", "暂停" }, StateUtil.getTrackOpt(3, 1, 0));
		assertArrayEquals(new String[] { "完成", "取消", "重启" }, StateUtil.getTrackOpt(5, 0, 0));
		// Unlike getOpt, the sender's call returns an empty array rather than null for the ended
		// states 2, 4 and 6.
		for (int ended : new int[] { 2, 4, 6 }) {
			assertEquals(0, StateUtil.getTrackOpt(ended, 0, 0).length);
		}
	}

	private static SelectTime picker(boolean two, boolean afterNow, int day1, int day2) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTime.class)
				.putExtra("isSelectTwoTime", two).putExtra("isAfterNow", afterNow);
		ActivityController<SelectTime> c = Robolectric.buildActivity(SelectTime.class, intent).setup();
		c.windowFocusChanged(true);
		((WheelView) c.get().findViewById(R.id.day1)).setCurrentItem(day1);
		((WheelView) c.get().findViewById(R.id.day2)).setCurrentItem(day2);
		c.get().findViewById(R.id.sure).performClick();
		return c.get();
	}

	/**
	 * Single time: a time before now is refused only when the opener asks for a future time.
	 * Two times: a start after the end is refused; otherwise both come back.
	 */
	@Test
	public void timePickerRefusesPastAndReversedTimes() {
		// Day 359 with isAfterNow true gets the toast, and the activity stays open so the user can
		// pick again.
		SelectTime past = picker(false, true, 359, 360);
		assertEquals("提醒时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertFalse(past.isFinishing());
		// The same days with isAfterNow false are accepted with RESULT_OK. The single time comes
		// back under "time" as the yyyy-MM-dd date, a space, then the rest.
		SelectTime anyTime = picker(false, false, 359, 360);
		assertEquals(Activity.RESULT_OK, shadowOf(anyTime).getResultCode());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// The expected date uses the default time zone, as Calendar.getInstance does.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
		assertTrue(shadowOf(anyTime).getResultIntent().getStringExtra("time").startsWith(day + " "));

		// In two-time mode, a start of 362 after an end of 361 gets the toast and the activity
		// stays open.
		SelectTime reversed = picker(true, true, 362, 361);
		assertEquals("结束时间得大于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(reversed.isFinishing());
		SelectTime two = picker(true, true, 361, 362);
		assertTrue(two.isFinishing());
		Intent result = shadowOf(two).getResultIntent();
		// Start and end are compared as plain strings, and the accepted pair must have start
		// sorting before end.
		assertTrue(result.getStringExtra("start").compareTo(result.getStringExtra("end")) < 0);
	}

	/**
	 * New work: the first empty of theme, content and reminder shakes and stops; with all three
	 * but no receiver the toast asks for one. Nothing is sent.
	 */
	@Test
	public void createChecksStopEmptyWork() {
		// Only this test needs the server and a logged-in user.
		Harness.startServer();
		Harness.loginAs(RuntimeEnvironment.getApplication(), "lisi", "123456");
		CreateWorkActivity create = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		EditText theme = (EditText) create.findViewById(R.id.et_theme);
		EditText content = (EditText) create.findViewById(R.id.et_content);
		TextView remind = (TextView) create.findViewById(R.id.sp_work_remind);

		// A theme of only spaces counts as empty and shakes. The content has text, so it stays
		// still.
		theme.setText("  ");
		content.setText("内容");
		create.findViewById(R.id.btn_send).performClick();
		assertNotNull(theme.getAnimation());
		assertNull(content.getAnimation());

		theme.setText("主题");
		// The first shake is cleared by hand. Otherwise the theme's old animation would fail the
		// assertNull below, even though the second click lets the theme pass.
		theme.clearAnimation();
		create.findViewById(R.id.btn_send).performClick();
		assertNull(theme.getAnimation());
		// The reminder starts empty, so once theme and content are filled it is the field that
		// shakes.
		assertNotNull(remind.getAnimation());

		// Any reminder text passes. With no receiver added, the send ends in the receiver toast.
		remind.setText("一小时内");
		create.findViewById(R.id.btn_send).performClick();
		assertEquals("请添加接收人员", ShadowToast.getTextOfLatestToast());
		// req is still null after three refused sends, so none of the checks set it.
		assertNull(create.req);
	}
}
