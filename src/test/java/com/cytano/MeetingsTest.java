/*
 * Drives the meeting screens through Robolectric against the server and seed that Harness
 * provides, asserting on widget texts, button visibilities and the request paths the server
 * records. Shared helpers build each flow: pick walks the people picker and hands its result back
 * to the opener, openMeeting finds a to-do cell by caller, time and icon and opens its detail,
 * tasks flattens the detail's task list into strings, and openTask opens one row's task.
 * Asynchronous loads are waited out with Harness.idleUntil. A detail controller is cycled through
 * pause, stop, restart and resume to make it reload its list, while the role test sets
 * SelectData's static state directly.
 */
package com.cytano;

import static com.cytano.Harness.handBack;
import static com.cytano.Harness.next;
import static com.cytano.Harness.pickTomorrow;
import static com.cytano.Harness.text;
import static com.cytano.PeoplePickerTest.openPicker;
import static com.cytano.PeoplePickerTest.shows;
import static com.cytano.PeoplePickerTest.tap;
import static com.cytano.PeoplePickerTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.Department_choose;
import beans.MeetingTaskCreateParams;
import beans.MyResponse;
import beans.People;
import beans.RequestParameter;
import beans.Res_Login;
import beans.SelectData;
import beans.SelectType;

import com.cytano.meeting.MeetingCreateActivity;
import com.cytano.meeting.MeetingDetailActivity;
import com.cytano.meeting.MeetingTaskCreateActivity;
import com.cytano.meeting.MeetingTaskDetailActivity;
import com.cytano.meeting.TaskListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;

import standin.Store;
import utils.DensityUtil;
import view.MoreListView;

/**
 * Creating a meeting from the main screen, viewing one with its tasks from a box,
 * creating a meeting task and acting on one, against the stand-in and its seed (meeting 900
 * "季度例会" called by 张三: compere 李四, members 王五 and 市场部, attention 测试组; its task 303
 * from 李四, manager 李四, receiver 王五).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

	/**
	 * The rule wraps every test, and the seeded meeting and tasks that the assertions expect come
	 * through it.
	 */
	@Rule
	public final TestRule standIn = Harness.standIn();

	/** Picks in the picker the opener's row opens: "dept/" goes in, "+dept" ticks, a name ticks. */
	static void pick(Activity opener, int rowId, String... path) {
		// The picker opens at the root level, so every path starts by entering "总部/" once the root
		// row is shown.
		PeopleChooseActivity picker = openPicker(opener, rowId);
		shows(picker, "总部");
		// lv_child is the list whose adapter is replaced when a department is entered, and holding
		// it lets the loop see when the next level has loaded.
		final ListView child = (ListView) picker.findViewById(R.id.lv_child);
		for (String name : path) {
			// A path such as "总部/", "研发部/" followed by a name enters two levels, then taps that
			// person, while "+市场部" ticks the department's box instead of entering it.
			if (name.startsWith("+")) {
				tick(picker, name.substring(1));
			} else if (name.endsWith("/")) {
				// The current adapter is captured before the tap so the wait can tell when the
				// next level has replaced it; without the wait, the next name would be looked up
				// in the old level.
				final Object level = child.getAdapter();
				tap(picker, name.substring(0, name.length() - 1));
				Harness.idleUntil(() -> child.getAdapter() != level, 10000);
			} else {
				tap(picker, name);
			}
		}
		// R.id.right confirms the choice, and handBack must then deliver the picker's result
		// before the opener reads the picked people.
		picker.findViewById(R.id.right).performClick();
		handBack(opener, picker);
	}

	/** number | creator | state | theme of each row of a meeting's task list. */
	static List<String> tasks(MeetingDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.meetingTaskListView);
		List<String> out = new ArrayList<String>();
		// Rows are built straight from the adapter with a null convertView, so rows that are not
		// laid out on screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Each row becomes number|creator|state|theme, for example "1|李四|执行中|会后整理会议纪要", so a
			// test can compare the whole list in one assert.
			out.add(((TextView) v.findViewById(R.id.taskNumber)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.taskCreator)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.taskState)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.taskName)).getText());
		}
		return out;
	}

	/**
	 * The cells come from MainScreenTest.shown as name|time|icon strings, so matching the first
	 * and last fields finds a cell by name and icon whatever its time.
	 */
	static boolean hasCell(Activity main, int pagerId, String name, int icon) {
		for (String cell : MainScreenTest.shown(main, pagerId)) {
			if (cell.startsWith(name + "|") && cell.endsWith("|" + icon)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From the main screen, subject, times, compere, members and content make a meeting;
	 * the main lists refresh with it in the creator's box, and it is in the to-do box of the
	 * compere and of a member reached through his department.
	 */
	@Test
	public void createdMeetingShowsInTheBoxes() {
		MainActivity main = Harness.openMain("lisi").get();
		// Checked first, so the later assertTrue proves the cell came from this create and was not
		// seeded.
		assertFalse(hasCell(main, R.id.doing, "李四", R.drawable.main_wdhy_selecter));
		main.findViewById(R.id.meeting).performClick();
		MeetingCreateActivity create = next(main, MeetingCreateActivity.class);
		((EditText) create.findViewById(R.id.meetingNameInput)).setText("周会");
		pickTomorrow(create, R.id.timePickerBtn);
		// After pickTomorrow the time field should start with "从 ", which shows that a
		// start-to-end range was written.
		assertTrue(text(create, R.id.meetingTimeInput).startsWith("从 "));
		// The compere is a person reached through two levels, while the members below are a whole
		// ticked department.
		pick(create, R.id.ll_compereEmptyLayout, "总部/", "研发部/", "王五");
		pick(create, R.id.ll_memberEmptyLayout, "总部/", "+市场部");
		((EditText) create.findViewById(R.id.meetingContentInput)).setText("本周进度");
		create.findViewById(R.id.createMeetBtn).performClick();
		// Creation is asynchronous and the screen finishes only when it is done; boxesLoaded then
		// waits for the main screen's lists to reload.
		Harness.idleUntil(create::isFinishing, 10000);
		Harness.boxesLoaded(main);
		assertTrue(hasCell(main, R.id.doing, "李四", R.drawable.main_wdhy_selecter));

		// wangwu was picked as compere, and zhaoliu is expected to be reached only through the
		// ticked 市场部, so both must see the meeting in their to-do box.
		for (String user : new String[] { "wangwu", "zhaoliu" }) {
			MainActivity other = Harness.openMain(user).get();
			assertTrue(user, hasCell(other, R.id.nead_todo, "李四", R.drawable.main_wcydhy_selecter));
		}
	}

	/** The to-do meeting cell of a meeting called by caller; tapping it opens the meeting. */
	static ActivityController<MeetingDetailActivity> openMeeting(String user, String caller) {
		MainActivity main = Harness.openMain(user).get();
		List<View> cells = MainScreenTest.cells(main, R.id.nead_todo);
		List<String> shown = MainScreenTest.shown(main, R.id.nead_todo);
		// Matching caller, start time and the meeting icon together picks the meeting cell out of
		// other to-do work from the same caller.
		int at = shown.indexOf(caller + "|01-05 09:00|" + R.drawable.main_wcydhy_selecter);
		assertTrue(shown.toString(), at >= 0);
		cells.get(at).performClick();
		// The click only records an intent, and the detail is built from that intent so it gets
		// the extras the main screen passed.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ActivityController<MeetingDetailActivity> c = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup();
		// Waits for both the meeting name and at least one task row, because callers assert on
		// both straight away.
		Harness.idleUntil(() -> text(c.get(), R.id.meetingDetailName).length() > 0 && tasks(c.get()).size() > 0, 10000);
		return c;
	}

	/** Taps a row of the meeting's task list and opens the task it starts. */
	static MeetingTaskDetailActivity openTask(MeetingDetailActivity detail, int row) {
		ListView list = (ListView) detail.findViewById(R.id.meetingTaskListView);
		// Passing the row as both position and id fires the list's item listener the way a real
		// tap would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final MeetingTaskDetailActivity task = next(detail, MeetingTaskDetailActivity.class);
		// The task detail shows its theme in the meetingDetailName view, so a non-empty text there
		// marks the load as done.
		Harness.idleUntil(() -> text(task, R.id.meetingDetailName).length() > 0, 10000);
		return task;
	}

	/**
	 * A member opens the meeting from his to-do box: its details and tasks show, the
	 * new-task button stays hidden for him, the two filters narrow the list, and a task opens.
	 */
	@Test
	public void meetingOpensFromTheBoxWithItsTasks() {
		final MeetingDetailActivity detail = openMeeting("wangwu", "张三").get();
		assertEquals("季度例会", text(detail, R.id.meetingDetailName));
		assertEquals("2099-01-05 09:00 至 2099-01-05 10:00", text(detail, R.id.meetingDetailTime));
		assertEquals("李四", text(detail, R.id.meetingDetailCompere));
		assertEquals("王五,市场部", text(detail, R.id.meetingDetailMember));
		assertEquals("测试组", text(detail, R.id.meetingDetailAttention));
		assertEquals("回顾本季度工作", text(detail, R.id.meetingDetailContent));
		// R.id.right is the new-task button, which is hidden for this member because he is not the
		// compere.
		assertEquals(View.GONE, detail.findViewById(R.id.right).getVisibility());
		assertEquals(Arrays.asList("1|李四|执行中|会后整理会议纪要"), tasks(detail));

		((CheckBox) detail.findViewById(R.id.finishTaskBtn)).setChecked(true);
		// Ticking the finished filter leaves the list empty, because the only seeded task is still
		// executing.
		Harness.idleUntil(() -> tasks(detail).isEmpty(), 10000);
		((CheckBox) detail.findViewById(R.id.excutingTaskBtn)).setChecked(true);
		Harness.idleUntil(() -> tasks(detail).size() == 1, 10000);
		// The two filters act as a pair: ticking executing unticks finished and brings the
		// executing task back.
		assertFalse(((CheckBox) detail.findViewById(R.id.finishTaskBtn)).isChecked());

		MeetingTaskDetailActivity task = openTask(detail, 0);
		assertEquals("会后整理会议纪要", text(task, R.id.meetingDetailName));
	}

	/**
	 * The meeting's compere makes a task from the meeting; back on the meeting it heads
	 * the task list, and it holds the people picked (a receiving department as its employees).
	 */
	@Test
	public void taskMadeFromTheMeetingJoinsItsList() {
		ActivityController<MeetingDetailActivity> c = openMeeting("lisi", "张三");
		MeetingDetailActivity detail = c.get();
		// For the compere the new-task button is visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.right).getVisibility());
		detail.findViewById(R.id.right).performClick();
		MeetingTaskCreateActivity create = next(detail, MeetingTaskCreateActivity.class);
		((EditText) create.findViewById(R.id.meetingNameInput)).setText("发送纪要");
		pickTomorrow(create, R.id.timePickerBtn);
		pick(create, R.id.ll_principal, "总部/", "研发部/", "王五");
		pick(create, R.id.ll_receiver, "总部/", "+市场部");
		((EditText) create.findViewById(R.id.meetingContentInput)).setText("发给全体参会人");
		// On the task-create screen, leftBarBtn is the submit button.
		create.findViewById(R.id.leftBarBtn).performClick();
		Harness.idleUntil(create::isFinishing, 10000);

		// Cycling the controller makes the detail reload its task list on resume, and that reload
		// is what shows the new task.
		c.pause().stop().restart().resume();
		Harness.idleUntil(() -> tasks(detail).size() == 2, 10000);
		// The new task is listed first and numbered 1, and the seeded task moves down to number 2.
		assertEquals(Arrays.asList("1|李四|执行中|发送纪要", "2|李四|执行中|会后整理会议纪要"), tasks(detail));
		MeetingTaskDetailActivity task = openTask(detail, 0);
		assertEquals("王五", text(task, R.id.meetingDetailCompere));
		// The ticked receiving department was stored as its employees, so the member field lists a
		// person, not 市场部.
		assertEquals("赵六", text(task, R.id.meetingDetailMember));
		assertEquals("发给全体参会人", text(task, R.id.meetingDetailContent));
	}

	/**
	 * The receiver completes his part (the only receiver, so the task is done); the
	 * manager finishes one task and cancels another; each change shows on screen and in the
	 * meeting's list.
	 */
	@Test
	public void meetingTaskActionsChangeItsState() {
		// As the receiver of the seeded task, this member sees only the button that completes his
		// own part.
		final MeetingTaskDetailActivity mine = openTask(openMeeting("wangwu", "张三").get(), 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.finishPersonalTaskBtn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.finishTaskBtn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.cancelTaskBtn).getVisibility());
		mine.findViewById(R.id.finishPersonalTaskBtn).performClick();
		Harness.idleUntil(() -> mine.findViewById(R.id.finishPersonalTaskBtn).getVisibility() == View.GONE, 10000);
		assertEquals("我的任务已完成", text(mine, R.id.personalTaskStatus));
		// secured() on the server must hold both the detail fetch path and the completion path.
		assertTrue(Harness.server().secured().containsAll(Arrays.asList("/app/showTaskDetail.do", "/app/waitWork/complete.do")));

		// Each pass starts the server again, and the second pass expects the task to be open once
		// more, so it relies on that restart bringing the seed back.
		for (String action : new String[] { "finishTaskBtn", "cancelTaskBtn" }) {
			Harness.stopServer();
			Harness.startServer();
			ActivityController<MeetingDetailActivity> c = openMeeting("lisi", "张三");
			final MeetingTaskDetailActivity task = openTask(c.get(), 0);
			assertEquals(View.GONE, task.findViewById(R.id.finishPersonalTaskBtn).getVisibility());
			assertEquals(View.VISIBLE, task.findViewById(R.id.cancelTaskBtn).getVisibility());
			task.findViewById(action.equals("finishTaskBtn") ? R.id.finishTaskBtn : R.id.cancelTaskBtn).performClick();
			// Either action hides both manager buttons, so waiting on finishTaskBtn covers both
			// passes.
			Harness.idleUntil(() -> task.findViewById(R.id.finishTaskBtn).getVisibility() == View.GONE, 10000);
			assertEquals(View.GONE, task.findViewById(R.id.cancelTaskBtn).getVisibility());
			String state = action.equals("finishTaskBtn") ? "已完成" : "已取消";
			assertEquals("任务" + state, text(task, R.id.personalTaskStatus));
			assertTrue(Harness.server().secured().contains(action.equals("finishTaskBtn") ? "/app/finishTask.do" : "/app/endTask.do"));
			c.pause().stop().restart().resume();
			// After the reload, the meeting's list shows the task in the state the action gave it.
			Harness.idleUntil(() -> tasks(c.get()).equals(Arrays.asList("1|李四|" + state + "|会后整理会议纪要")), 10000);
		}
	}

	/** Taps the screen's create button and returns the toast it gave; nothing may be sent. */
	static String refusal(BaseActivity screen, int buttonId) {
		// The toasts are cleared first so the toast read below can only come from this click.
		ShadowToast.reset();
		screen.findViewById(buttonId).performClick();
		// req staying null shows the check stopped the click before any request was built.
		assertEquals(null, screen.req);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The create checks of both screens, in the code's order, each with its toast; attention
	 * people may stay empty.
	 */
	@Test
	public void createChecksStopAtTheFirstGap() {
		// Only a login is needed here, because the create screens are built directly and not
		// opened from the main screen.
		Harness.loginAs(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
		MeetingCreateActivity meeting = Robolectric.buildActivity(MeetingCreateActivity.class).setup().get();
		int create = R.id.createMeetBtn;
		assertEquals("请输入会议主题", refusal(meeting, create));
		((EditText) meeting.findViewById(R.id.meetingNameInput)).setText("周会");
		assertEquals("请选择会议时间", refusal(meeting, create));
		pickTomorrow(meeting, R.id.timePickerBtn);
		// Each field is filled only after its own toast was seen, so the sequence pins the order
		// of the checks: theme, time, compere, members, then content.
		assertEquals("主持人不能为空", refusal(meeting, create));
		pick(meeting, R.id.ll_compereEmptyLayout, "总部/", "张三");
		assertEquals("参会人不能为空", refusal(meeting, create));
		pick(meeting, R.id.ll_memberEmptyLayout, "总部/", "+市场部");
		assertEquals("请输入会议内容", refusal(meeting, create));

		// The task screen reads the MeetingID extra; 900 is the seeded meeting.
		MeetingTaskCreateActivity task = Robolectric.buildActivity(MeetingTaskCreateActivity.class,
				new Intent().putExtra("MeetingID", 900)).setup().get();
		create = R.id.leftBarBtn;
		assertEquals("请输入任务主题", refusal(task, create));
		((EditText) task.findViewById(R.id.meetingNameInput)).setText("纪要");
		assertEquals("请选择截止时间", refusal(task, create));
		pickTomorrow(task, R.id.timePickerBtn);
		assertEquals("负责人不能为空", refusal(task, create));
		pick(task, R.id.ll_principal, "总部/", "张三");
		assertEquals("接收人不能为空", refusal(task, create));
		pick(task, R.id.ll_receiver, "总部/", "+市场部");
		assertEquals("请输入任务内容", refusal(task, create));
	}

	/**
	 * SelectData's role rules for meetings and meeting tasks: nobody attends his own meeting as
	 * attention, a task's manager is a person, and the roles exclude each other by person and by
	 * department level (a department holds the people of its sub-departments).
	 */
	@Test
	public void meetingRolesExcludeEachOther() {
		// SelectData is static, so the current user and his level must be set before isCanSelect
		// compares against them.
		SelectData.currentUserId = 53;
		SelectData.currentUserLevel = "0-1-3-";
		People me = new People(53, "市场部", "0-1-3-", "赵六", 3);
		People wangwu = new People(52, "研发部", "0-1-2-", "王五", 2);
		People sunqi = new People(54, "测试组", "0-1-2-4-", "孙七", 4);
		Department_choose rd = new Department_choose(2, 2, "0-1-2-", 1, "研发部");
		DepartAndPeople compere = new DepartAndPeople();
		DepartAndPeople members = new DepartAndPeople();
		DepartAndPeople attention = new DepartAndPeople();
		// Only members hold anything here: the department 研发部 at level 0-1-2-.
		members.department.add(rd);
		String meetingClash = "主持人、参与人、关注人之间互斥，不能有包含关系";

		SelectData.setMeeting(compere, members, attention, SelectType.ATTEND);
		assertEquals("不能选自己为关注人", SelectData.isCanSelect(me));
		// 总部 at 0-1- contains the user's own level 0-1-3-, so as attention it counts as choosing
		// himself.
		assertEquals("不能选自己为关注人", SelectData.isCanSelect(new Department_choose(1, 1, "0-1-", 0, "总部")));
		// 孙七 at 0-1-2-4- lies inside 研发部's 0-1-2-, which is already a member, so attention can't
		// take him.
		assertEquals(meetingClash, SelectData.isCanSelect(sunqi));
		SelectData.setMeeting(compere, members, attention, SelectType.MANAGE);
		assertEquals(meetingClash, SelectData.isCanSelect(wangwu));
		// An empty string means the choice is allowed; as compere the user himself is fine,
		// because the self rule applies only to attention.
		assertEquals("", SelectData.isCanSelect(me));

		DepartAndPeople managers = new DepartAndPeople();
		DepartAndPeople receivers = new DepartAndPeople();
		managers.people.add(wangwu);
		String taskClash = "负责人、接收人、关注人之间互斥，不能有包含关系";
		SelectData.setMeetingWork(managers, receivers, attention, SelectType.RESPONSE);
		assertEquals("负责人不可选择部门，只能选择人员", SelectData.isCanSelect(rd));
		// setMeetingWork put the given manager into SelectData.people, keyed by his id 52.
		assertEquals(wangwu, SelectData.people.get(52));
		SelectData.setMeetingWork(managers, receivers, attention, SelectType.RECEIVE);
		// As a receiver, 研发部 at 0-1-2- would contain the manager at that same level, so it
		// clashes.
		assertEquals(taskClash, SelectData.isCanSelect(rd));
		assertEquals("", SelectData.isCanSelect(sunqi));
		receivers.people.add(sunqi);
		SelectData.setMeetingWork(managers, receivers, attention, SelectType.ATTEND);
		assertEquals("不能选自己为关注人", SelectData.isCanSelect(me));
		// 测试组 at 0-1-2-4- would contain the receiver just added at that level.
		assertEquals(taskClash, SelectData.isCanSelect(new Department_choose(4, 4, "0-1-2-4-", 2, "测试组")));
		// A person at 0-1-2- who holds no role is allowed as attention, because another person
		// does not contain him the way a department would.
		assertEquals("", SelectData.isCanSelect(new People(51, "研发部", "0-1-2-", "李四", 2)));
	}

	/** The text of the paged list's header (pos 0) or footer (last) row. */
	static String edge(MoreListView list, boolean header) {
		// The header row is the text view itself, while the footer holds its text as its first
		// child.
		View v = list.getAdapter().getView(header ? 0 : list.getCount() - 1, null, list);
		return ((TextView) (header ? v : ((ViewGroup) v).getChildAt(0))).getText().toString();
	}

	/**
	 * The paged task list (TaskListView) of meeting 900 with 21 tasks: a refused pull-to-refresh
	 * and a refused load-more each end their indicator and keep the page; once answered again the
	 * second page (one task) joins the first and the list is as tall as all 21 rows.
	 */
	@Test
	public void pagedTaskListRecoversFromRefusals() {
		Context app = RuntimeEnvironment.getApplication();
		Res_Login me = Harness.loginAs(app, "lisi", "123456");
		for (int i = 0; i < 20; i++) { // with the seeded task 303: a page of 20 and a page of one
			MeetingTaskCreateParams p = new MeetingTaskCreateParams();
			p.setEmpId(me.UserId);
			p.setMeetingId(900);
			p.setName("任务" + i);
			p.setContent("内容");
			p.setTime("七天内");
			p.setManagerIds(new Integer[] { 51 });
			p.setWorkerIds(new Integer[] { 52 });
			Request req = new Request("http://app-server.example/app/createMeetingTask.do");
			req.setHttpBody(new JsonBody(new RequestParameter(p)));
			// Each task is created through the server's API, with manager 51 and worker 52, and
			// each call must return ret 0.
			assertEquals(0, LiteHttpClient.newApacheHttpClient(app).execute(req).getObject(MyResponse.ApiResult.class).ret);
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// DensityUtil is set up before the list is used, because the list height checked at the
		// end is computed from DENSITY.
		DensityUtil.init(a);
		LinearLayout root = new LinearLayout(a);
		final MoreListView list = new MoreListView(a, null);
		root.addView(list);
		a.setContentView(root);
		// TaskListView loads meeting 900's tasks into the MoreListView it is given and fills its
		// header and footer rows.
		TaskListView tasks = new TaskListView(a, list, new ProgressDialog(a));
		tasks.setMeetingID(900);
		tasks.refreshListView();
		Harness.idleUntil(() -> list.getCount() == 22, 10000); // header, 20 rows, footer

		// The account is gone at the server, which then refuses the list; a pull, then a scroll to the end.
		Store store = Harness.server().store();
		Store.Employee lisi = store.employee(me.UserId);
		// Removing the employee makes the server refuse this user, while the object is kept so it
		// can be added back later.
		store.employees.remove(lisi);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A down at y 0 and an up at y 1000 form a long pull, which starts a refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		// The header shows the refreshing text at once, then falls back to the pull hint when the
		// refusal arrives.
		assertEquals("正在刷新…", edge(list, true));
		Harness.idleUntil(() -> "下拉可以刷新".equals(edge(list, true)), 10000);
		// Reporting the last item as visible makes the list ask for the next page.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		assertEquals("正在加载…", edge(list, false));
		Harness.idleUntil(() -> "加载更多".equals(edge(list, false)), 10000);
		// Neither refusal changed the first page, which still has 22 rows.
		assertEquals(22, list.getCount());

		store.employees.add(lisi);
		list.onScroll(list, 0, list.getCount(), list.getCount());
		// With the account back, the same scroll loads the one remaining task, giving 23 rows.
		Harness.idleUntil(() -> list.getCount() == 23, 10000);
		// The expected height is 21 task rows of 50 dp each, so 50 times DENSITY times 21, cast to
		// an int.
		assertEquals((int) (50 * DensityUtil.DENSITY * 21), list.getLayoutParams().height);
	}
}
