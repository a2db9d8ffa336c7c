/*
 * Drives voice input on the create screens. Each test sets the speech.heard system property, taps
 * a voice button, waits for the dialogs to close, and then reads an edit text or a people grid.
 * The recognizer under test reads speech.heard and speech.errors, and tearDown clears both after
 * every test so one test's text or error setting cannot reach the next. People fields look the
 * heard names up on the server, so speak also waits for that lookup's loading dialog.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.cytano.meeting.MeetingCreateActivity;
import com.cytano.meeting.MeetingTaskCreateActivity;

/**
 * Voice input on the create screens: the recognizer stand-in hears the system property
 * speech.heard; people fields look the heard names up at the stand-in's /app/search.do.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	@Rule
	public final TestRule standIn = Harness.standIn();

	@Before
	public void setUp() {
		// Every test runs as zhangsan, logged in before any screen is built.
		Harness.loginAs(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
	}

	@After
	public void tearDown() {
		System.clearProperty("speech.heard");
		System.clearProperty("speech.errors");
	}

	/** Theme and content get what was heard appended to what is already typed. */
	@Test
	public void heardTextIsAppendedToThemeAndContent() {
		Activity work = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		EditText theme = (EditText) work.findViewById(R.id.et_theme);
		EditText content = (EditText) work.findViewById(R.id.et_content);
		// Theme already holds text, so the heard text must be appended to it rather than replace
		// it.
		theme.setText("周会");

		speak(work, R.id.btn_theme, "准备材料");
		speak(work, R.id.btn_content, "下午三点开始");

		assertEquals("周会准备材料", theme.getText().toString());
		assertEquals("下午三点开始", content.getText().toString());
	}

	/**
	 * Names heard for a people field land in that field's grid, each role its own: the task
	 * manager spoken after the receivers gets the manager alone.
	 */
	@Test
	public void heardNamesAreAddedToTheirOwnGrid() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingTaskCreateActivity.class);
		// The task screen is opened with a MeetingID extra of 1.
		intent.putExtra("MeetingID", 1);
		Activity task = Robolectric.buildActivity(MeetingTaskCreateActivity.class, intent).setup().get();

		// Two names joined by the 、 mark become two separate grid items, in spoken order.
		speak(task, R.id.voiceBtnID3, "王五、赵六");
		// Spoken after the receivers, 李四 lands in the compere grid alone, so the second button
		// does not write into the first button's grid.
		speak(task, R.id.voiceBtnID2, "李四");

		assertEquals(Arrays.asList("王五", "赵六"), names(task, R.id.meetingMemberGridview));
		assertEquals(Arrays.asList("李四"), names(task, R.id.meetingCompereGridview));
		assertEquals(Arrays.asList(), names(task, R.id.meetingAttentionGridview));
	}

	/**
	 * A person already in the grid is not added again (and not taken for a clash with himself); a
	 * person the rules refuse for this role is not added and the reason is shown; a name nobody
	 * has is told.
	 */
	@Test
	public void chosenOrRefusedPeopleAreNotAdded() {
		Activity meeting = Robolectric.buildActivity(MeetingCreateActivity.class).setup().get();
		speak(meeting, R.id.voiceBtnID3, "王五");
		// The toast count is taken after the first add, so the repeat can be shown to toast
		// nothing.
		int toasts = ShadowToast.shownToastCount();

		speak(meeting, R.id.voiceBtnID3, "王五");
		assertEquals(Arrays.asList("王五"), names(meeting, R.id.meetingMemberGridview));
		assertEquals(toasts, ShadowToast.shownToastCount());

		// 王五 is already a member, so he is refused as compere with the mutual-exclusion toast.
		speak(meeting, R.id.voiceBtnID2, "王五");
		assertEquals(Arrays.asList(), names(meeting, R.id.meetingCompereGridview));
		assertEquals("主持人、参与人、关注人之间互斥，不能有包含关系", ShadowToast.getTextOfLatestToast());

		// 钱八 matches nobody, which the not-found toast reports.
		speak(meeting, R.id.voiceBtnID4, "钱八");
		assertEquals(Arrays.asList(), names(meeting, R.id.meetingAttentionGridview));
		assertEquals("未找到相关人员", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps a voice button with the given text "heard", then lets the recognizer and any people
	 * search finish: the last dialog shown (the voice dialog, or the search's loading dialog,
	 * which closes 300 ms after the answer) is gone.
	 */
	private static void speak(Activity activity, int button, String heard) {
		// The property is set before the click, because the recognizer the button starts is what
		// reads it.
		System.setProperty("speech.heard", heard);
		activity.findViewById(button).performClick();
		// A first idle runs what the click posted, so the voice dialog exists before the wait
		// looks for the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		// Each poll takes the latest dialog, then advances 50 ms, and ends once that dialog is no
		// longer showing. With no dialog yet (null), it keeps waiting.
		Harness.idleUntil(() -> {
			Dialog last = ShadowDialog.getLatestDialog();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return last != null && !last.isShowing();
		}, 10000);
	}

	private static List<String> names(Activity activity, int grid) {
		GridView view = (GridView) activity.findViewById(grid);
		List<String> names = new ArrayList<String>();
		// Grid items are read as Strings straight from the adapter, so each item is a name; an
		// empty grid gives an empty list.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add((String) view.getAdapter().getItem(i));
		}
		return names;
	}

	/**
	 * The text reaches the field it was asked for even when its last segment comes after the end
	 * of speech, or when the first session ends in an error (a silence timeout) and listening
	 * starts again.
	 */
	@Test
	public void lateSegmentsAndErrorsKeepTheField() {
		Activity work = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		// The bar splits the heard text into segments, the last arriving after the end of speech.
		// The field gets them joined without the bar.
		speak(work, R.id.btn_theme, "准备|材料");
		assertEquals("准备材料", ((EditText) work.findViewById(R.id.et_theme)).getText().toString());

		// A value of 1 makes the first session end in an error before listening starts again.
		System.setProperty("speech.errors", "1");
		speak(work, R.id.btn_content, "下午三点开始");
		assertEquals("下午三点开始", ((EditText) work.findViewById(R.id.et_content)).getText().toString());
	}
}
