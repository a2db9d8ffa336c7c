/*
 * Runs the work-item flows across several logged-in users. Harness.openMain builds the main screen
 * for a user, the box helpers read the items a main-screen pager holds, and open turns one of
 * those items into the screen its cell would start. Detail actions go through the btn_opt popup
 * via choose, which also asserts the full option list, so each call pins down which options the
 * item's current state offers. Because results arrive after requests answer, each one is waited
 * for: a toast by its text, a state line by its text, and a main-screen reload by both pager
 * adapters being replaced.
 */
package com.cytano;

import static com.cytano.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import adapter.MainVpAdapter;
import beans.WorkToDoRespondItem;
import com.timepicker.WheelView;
import utils.IntentUtils;

/**
 * The work-item jobs against the stand-in, from the main screen: create, the to-do detail and
 * completing one's part, tracking (pause, restart, remind, finish, cancel), editing, pickers.
 * Seed: task 301 from 李四 to 王五 (te 311) and 孙七, attention 张三; meeting task 303 from 李四
 * to 王五 (te 331) of meeting 900.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkItemsTest {

	@Rule
	public final TestRule standIn = Harness.standIn();

	/** The items a main-screen box shows. */
	@SuppressWarnings("unchecked")
	static List<WorkToDoRespondItem> box(Activity main, int pagerId) {
		try {
			// MainVpAdapter exposes no item list, so its private allData is read by reflection.
			// getDeclaredField only finds a field declared on MainVpAdapter itself.
			Field f = MainVpAdapter.class.getDeclaredField("allData");
			f.setAccessible(true);
			return (List<WorkToDoRespondItem>) f.get(((ViewPager) main.findViewById(pagerId)).getAdapter());
		} catch (ReflectiveOperationException e) {
			// A missing field or failed access becomes an unchecked exception, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	static List<Integer> ids(Activity main, int pagerId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (WorkToDoRespondItem item : box(main, pagerId)) {
			// Collects item.id, not record_id. For to-do items these are the receivers' te ids,
			// which is why the to-do checks look for 331 and 311 rather than task ids.
			ids.add(item.id);
		}
		return ids;
	}

	/** Waits for the main screen's boxes to be reloaded (the NEAD_REFRESH_MAINDATA event). */
	static void reloaded(MainActivity main, Object oldTodo, Object oldDoing) {
		final ViewPager todo = (ViewPager) main.findViewById(R.id.nead_todo);
		final ViewPager doing = (ViewPager) main.findViewById(R.id.doing);
		// A reload installs new adapters, so the wait compares identities with adapters captured
		// before the action. Adapters captured after the action could already be the new ones, and
		// the wait would never end.
		Harness.idleUntil(() -> todo.getAdapter() != oldTodo && doing.getAdapter() != oldDoing, 10000);
	}

	/** Taps the box item of that task as its cell does; builds the screen it opens. */
	static <T extends Activity> T open(MainActivity main, Class<T> screen, int pagerId, int taskId) {
		for (WorkToDoRespondItem item : box(main, pagerId)) {
			// Matches the task by record_id and type 1.
			if (item.record_id == taskId && item.type == 1) {
				// The third argument is true only for the to-do pager. In these tests that opens
				// WorkDetailActivity, while the in-progress pager opens TrackWorkDetailActivity.
				IntentUtils.mainDoItemClick(main, item, pagerId == R.id.nead_todo, false);
				Intent next = shadowOf(main).getNextStartedActivity();
				assertEquals(screen.getName(), next.getComponent().getClassName());
				return loaded(Robolectric.buildActivity(screen, next).setup().get());
			}
		}
		// Reached when no item matches, including when only an item of another type shares the
		// record id.
		throw new AssertionError("task " + taskId + " not in the box");
	}

	static <T extends Activity> T loaded(final T detail) {
		final TextView theme = (TextView) detail.findViewById(R.id.meetingDetailName);
		// A detail is ready once its theme is non-empty, since a request that answers after setup
		// fills it.
		Harness.idleUntil(() -> theme.getText().length() > 0, 10000);
		return detail;
	}

	/** The options of the detail screen's popup (btn_opt). */
	static ListView popup(Activity detail) {
		detail.findViewById(R.id.btn_opt).performClick();
		// The popup is taken as the application's latest popup window, and its lvGroup list holds
		// the options.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return (ListView) p.getContentView().findViewById(R.id.lvGroup);
	}

	static void choose(Activity detail, String option, String... all) {
		ListView lv = popup(detail);
		assertEquals(Arrays.asList(all), PeoplePickerTest.rows(lv, R.id.groupItem));
		// all is the expected option list in order, and option's index in it is the position
		// clicked. For example, 暂停 among 完成, 取消, 暂停, 编辑 clicks position 2. option must be one of
		// all.
		int i = Arrays.asList(all).indexOf(option);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	static void toasted(String text) {
		// Only the latest toast is compared, and it is awaited because it follows a request's
		// answer.
		Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * New work from the main screen: theme, content, a receiver from the picker, a
	 * reminder from SelectNotifyTime; sent, the screen closes, the main screen reloads and the
	 * item is in the sender's in-progress box; the receiver has it to do.
	 */
	@Test
	public void createdWorkReachesSenderAndReceiver() {
		MainActivity main = Harness.openMain("lisi").get();
		// Adapters are captured before sending, so reloaded can tell the new ones apart.
		Object todo = ((ViewPager) main.findViewById(R.id.nead_todo)).getAdapter();
		Object doing = ((ViewPager) main.findViewById(R.id.doing)).getAdapter();
		main.findViewById(R.id.new_work).performClick();
		CreateWorkActivity create = Harness.next(main, CreateWorkActivity.class);
		((EditText) create.findViewById(R.id.et_theme)).setText("准备周报");
		((EditText) create.findViewById(R.id.et_content)).setText("周五前交");

		PeopleChooseActivity picker = PeoplePickerTest.openInHeadOffice(create, R.id.ll_sendto);
		// Tapping 市场部 enters it, and 赵六 is its only row.
		PeoplePickerTest.tap(picker, "市场部");
		PeoplePickerTest.shows(picker, "赵六");
		PeoplePickerTest.tap(picker, "赵六");
		picker.findViewById(R.id.right).performClick();
		Harness.handBack(create, picker);
		assertEquals(Arrays.asList("赵六"), PeoplePickerTest.grid(create, R.id.gv_send_to));

		create.findViewById(R.id.sp_work_remind).performClick();
		SelectNotifyTime notify = Harness.next(create, SelectNotifyTime.class);
		ListView lv = (ListView) notify.findViewById(R.id.lv);
		// Position 1 of SelectNotifyTime's list shows on the form as 一小时内.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Harness.handBack(create, notify);
		assertEquals("一小时内", text(create, R.id.sp_work_remind));

		create.findViewById(R.id.btn_send).performClick();
		Harness.idleUntil(create::isFinishing, 10000);
		toasted("新建工作成功");
		reloaded(main, todo, doing);
		// The item just created is expected first in the sender's in-progress box.
		WorkToDoRespondItem item = box(main, R.id.doing).get(0);
		assertEquals("准备周报", item.content);
		assertEquals(1, item.type);

		MainActivity receiver = Harness.openMain("zhaoliu").get();
		// The sender's item id is the task's record id, so open finds the task in the receiver's
		// to-do box by record_id.
		WorkDetailActivity detail = open(receiver, WorkDetailActivity.class, R.id.nead_todo, item.id);
		assertEquals("准备周报", text(detail, R.id.meetingDetailName));
		assertEquals("周五前交", text(detail, R.id.meetingDetailContent));
		assertEquals("李四", text(detail, R.id.meetingDetailCompere));
	}

	/**
	 * A to-do meeting task shows its detail and options; "设完成" and the popup's
	 * "完成" both hand CompleteActivity the receiver's te id; completing leaves the to-do box and
	 * the detail shows the part done.
	 */
	@Test
	public void todoDetailAndCompletingMyPart() {
		MainActivity main = Harness.openMain("wangwu").get();
		WorkDetailActivity detail = open(main, WorkDetailActivity.class, R.id.nead_todo, 303);
		assertEquals("会后整理会议纪要", text(detail, R.id.meetingDetailName));
		assertEquals("李四", text(detail, R.id.meetingDetailCompere));
		assertEquals("李四", text(detail, R.id.tv_fuzeren));
		assertEquals("状态：进行中", text(detail, R.id.tv_state));
		assertEquals("设完成", text(detail, R.id.tv_set_finish));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_set_finish).getVisibility());

		detail.findViewById(R.id.tv_set_finish).performClick();
		// 设完成 starts completion with taskId 331, the receiver's te id for task 303, not the task
		// id.
		assertEquals(331, shadowOf(detail).getNextStartedActivity().getIntExtra("taskId", 0));
		// 进入会议 passes the meeting as a WorkToDoRespondItem whose id is 900.
		choose(detail, "进入会议", "完成", "进入会议");
		WorkToDoRespondItem meeting = (WorkToDoRespondItem) shadowOf(detail).getNextStartedActivity()
				.getSerializableExtra("WorkToDoRespondItem");
		assertEquals(900, meeting.id);

		choose(detail, "完成", "完成", "进入会议");
		CompleteActivity complete = Harness.next(detail, CompleteActivity.class);
		assertEquals(331, complete.getIntent().getIntExtra("taskId", 0));
		// Captured before completing, so the reload the completion triggers can be detected.
		Object todo = ((ViewPager) main.findViewById(R.id.nead_todo)).getAdapter();
		Object doing = ((ViewPager) main.findViewById(R.id.doing)).getAdapter();
		((EditText) complete.findViewById(R.id.et_content)).setText("纪要已发出");
		complete.findViewById(R.id.bt_delay_ok).performClick();
		Harness.idleUntil(complete::isFinishing, 10000);

		reloaded(main, todo, doing);
		assertFalse(ids(main, R.id.nead_todo).contains(331));
		Harness.idleUntil(() -> text(detail, R.id.tv_state).equals("状态：已完成(接收人设置完成)"), 10000);
		// Once the part is done, 设完成 turns INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_set_finish).getVisibility());
	}

	/**
	 * The sender tracks an item: remind, pause (options change to restart), restart,
	 * finish; the item leaves the in-progress box and the receivers' to-do boxes. Another is
	 * cancelled.
	 */
	@Test
	public void trackingActsOnTheItem() {
		MainActivity main = Harness.openMain("lisi").get();
		TrackWorkDetailActivity track = open(main, TrackWorkDetailActivity.class, R.id.doing, 301);
		assertEquals("整理季度报表", text(track, R.id.meetingDetailName));
		assertEquals("张三", text(track, R.id.tv_attentions));
		assertEquals(View.VISIBLE, track.findViewById(R.id.ll_opt).getVisibility());

		// On the tracking screen, tv_set_finish reminds the receivers, and the toast names both of
		// them.
		track.findViewById(R.id.tv_set_finish).performClick();
		toasted("已提醒王五、孙七");
		choose(track, "暂停", "完成", "取消", "暂停", "编辑");
		toasted("工作已暂停");
		Harness.idleUntil(() -> text(track, R.id.tv_state).equals("状态：已暂停"), 10000);
		// While paused, the options shrink to 完成, 取消 and 重启; restarting brings back 暂停 and 编辑.
		choose(track, "重启", "完成", "取消", "重启");
		toasted("工作已重启");
		Harness.idleUntil(() -> text(track, R.id.tv_state).equals("状态：进行中"), 10000);

		Object todo = ((ViewPager) main.findViewById(R.id.nead_todo)).getAdapter();
		Object doing = ((ViewPager) main.findViewById(R.id.doing)).getAdapter();
		choose(track, "完成", "完成", "取消", "暂停", "编辑");
		Harness.idleUntil(() -> text(track, R.id.tv_state).equals("状态：完成(发起人设置完成)"), 10000);
		// A finished item hides its option row entirely.
		assertEquals(View.GONE, track.findViewById(R.id.ll_opt).getVisibility());
		reloaded(main, todo, doing);
		assertFalse(ids(main, R.id.doing).contains(301));

		TrackWorkDetailActivity other = open(main, TrackWorkDetailActivity.class, R.id.doing, 303);
		choose(other, "取消", "完成", "取消", "暂停", "编辑");
		Harness.idleUntil(() -> text(other, R.id.tv_state).equals("状态：取消"), 10000);
		// 311 is 王五's te for task 301, finished above, so this checks that finishing also cleared
		// the receiver's to-do box.
		assertFalse(ids(Harness.openMain("wangwu").get(), R.id.nead_todo).contains(311));
	}

	/**
	 * "编辑" fills the form from the tracked item; the changed theme is sent, the tracked
	 * detail reloads with it and the receivers keep their records.
	 */
	@Test
	public void editingChangesTheItem() {
		MainActivity main = Harness.openMain("lisi").get();
		TrackWorkDetailActivity track = open(main, TrackWorkDetailActivity.class, R.id.doing, 301);
		choose(track, "编辑", "完成", "取消", "暂停", "编辑");
		EditWorkActivity edit = Harness.next(track, EditWorkActivity.class);
		assertEquals("整理季度报表", text(edit, R.id.et_theme));
		assertEquals("汇总研发部本季度的工时与进度", text(edit, R.id.et_content));
		// The form is prefilled from the tracked item, including the reminder and both people
		// grids.
		assertEquals("七天内", text(edit, R.id.sp_work_remind));
		assertEquals(Arrays.asList("王五", "孙七"), PeoplePickerTest.grid(edit, R.id.gv_send_to));
		assertEquals(Arrays.asList("张三"), PeoplePickerTest.grid(edit, R.id.gv_attention));

		((EditText) edit.findViewById(R.id.et_theme)).setText("整理季度报表（含预算）");
		edit.findViewById(R.id.btn_send).performClick();
		Harness.idleUntil(edit::isFinishing, 10000);
		// The tracking screen reloads after the edit screen finishes, so waiting for the new theme
		// there shows the change arrived.
		Harness.idleUntil(() -> text(track, R.id.meetingDetailName).equals("整理季度报表（含预算）"), 10000);

		WorkDetailActivity todo = open(Harness.openMain("wangwu").get(), WorkDetailActivity.class, R.id.nead_todo, 301);
		assertEquals("整理季度报表（含预算）", text(todo, R.id.meetingDetailName));
		// The receiver's record keeps te id 311, so the edit kept the existing receiver records.
		assertEquals(311, ((WorkToDoRespondItem) todo.getIntent().getSerializableExtra("WorkToDoRespondItem")).id);
	}

	/**
	 * SelectTime from the create form opens at the current time; a day later is returned
	 * as yyyy-MM-dd HH:mm into the reminder. SelectMonth returns yyyy-MM.
	 */
	@Test
	public void pickersReturnTheirValues() {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "lisi", "123456");
		CreateWorkActivity create = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		Harness.pickTomorrow(create, R.id.btn_time);
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_YEAR, 1);
		String shown = text(create, R.id.sp_work_remind);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Either the current minute or the minute before is accepted, because the picker read the
		// clock slightly earlier and the minute may have turned in between.
		assertTrue(shown, shown.equals(f.format(now.getTime())) || shown.equals(f.format(now.getTime().getTime() - 60000)));

		SelectMonth month = Robolectric.buildActivity(SelectMonth.class).setup().get();
		((WheelView) month.findViewById(R.id.day1)).setCurrentItem(359);
		month.findViewById(R.id.sure).performClick();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		assertEquals(Activity.RESULT_OK, shadowOf(month).getResultCode());
		assertEquals(new SimpleDateFormat("yyyy-MM").format(last.getTime()),
				shadowOf(month).getResultIntent().getStringExtra("time"));
	}
}
