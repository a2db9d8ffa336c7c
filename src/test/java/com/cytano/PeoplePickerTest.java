/*
 * Drives the people picker end to end under Robolectric. A test logs in through Harness, builds an
 * opener screen, taps one of its people rows, and builds PeopleChooseActivity from the intent that
 * tap started. It then walks the tree with the row helpers below. Those helpers rebind each
 * adapter row with getView(i, null, list) instead of reading on-screen children, so they see the
 * rows as the adapter presents them even before any layout pass. Picks go back through
 * Harness.handBack, and the opener's grid is then read the same way. Every expected list rests on
 * the tree the server behind the Harness rule holds: a top level with 总部, its departments, and
 * their people.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.meeting.MeetingCreateActivity;
import com.google.gson.JsonObject;

/**
 * Choosing people and departments in the tree, searching them by name, the hand-back
 * into the opener's grid, and the refusals of the selection rules, from the screens that open
 * the picker, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PeoplePickerTest {

	/**
	 * JUnit applies this rule around every test, and every screen request below goes to what it
	 * provides.
	 */
	@Rule
	public final TestRule standIn = Harness.standIn();

	/** The texts of an adapter view's rows (the row's TextView textId). */
	static List<String> rows(AdapterView<?> list, int textId) {
		// A fresh view is built per position with a null convertView, so no recycled view carries
		// text over from another row. An adapter with zero rows gives an empty list, while a null
		// adapter throws on getCount.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** The row showing text, bound afresh as the list would bind it. */
	static View row(AdapterView<?> list, int textId, String text) {
		// Returns the first row whose text matches exactly; when two rows share a text, the
		// earlier one wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(textId)).getText().toString())) {
				return v;
			}
		}
		// fail throws, so the return below only satisfies the compiler. The message lists every
		// row so a mismatch shows what the level held instead.
		fail(text + " not in " + rows(list, textId));
		return null;
	}

	/** Taps a row of the picker's current level. */
	static void tap(Activity picker, String text) {
		// Clicks the row's R.id.ll container. In these tests this enters a department (as with
		// 研发部) or toggles a person (as with 王五).
		row((ListView) picker.findViewById(R.id.lv_child), R.id.tv, text).findViewById(R.id.ll).performClick();
	}

	/** Ticks a department of the picker's current level by its select icon. */
	static void tick(Activity picker, String department) {
		// A department is ticked by its select icon; clicking the row body would enter it instead.
		row((ListView) picker.findViewById(R.id.lv_child), R.id.tv, department).findViewById(R.id.select).performClick();
	}

	/**
	 * Reads the select icon's selected state on a freshly bound row, so the result follows the
	 * adapter's current data and not a view left over from an earlier click.
	 */
	static boolean ticked(Activity picker, String text) {
		return row((ListView) picker.findViewById(R.id.lv_child), R.id.tv, text).findViewById(R.id.select).isSelected();
	}

	/** Waits until the picker's current level lists exactly these rows. */
	static void shows(Activity picker, String... texts) {
		// The level is filled by a request that answers after the tap, so this waits, with a limit
		// of 10000. The null adapter check covers the time before the first answer.
		final ListView child = (ListView) picker.findViewById(R.id.lv_child);
		// The comparison is ordered and exact: an extra, missing or reordered row keeps the wait
		// going until the limit.
		final List<String> want = Arrays.asList(texts);
		Harness.idleUntil(() -> child.getAdapter() != null && rows(child, R.id.tv).equals(want), 10000);
	}

	/** Taps the opener's row, then builds the picker it starts. */
	static PeopleChooseActivity openPicker(Activity opener, int rowId) {
		// The tap must start PeopleChooseActivity, which is checked by class name.
		opener.findViewById(rowId).performClick();
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertEquals(PeopleChooseActivity.class.getName(), intent.getComponent().getClassName());
		// The picker is built from that same intent, so it gets every extra the opener set, such
		// as the attention flag the search test checks.
		return Robolectric.buildActivity(PeopleChooseActivity.class, intent).setup().get();
	}

	/** Opens the opener's picker at the top of the tree and goes into 总部. */
	static PeopleChooseActivity openInHeadOffice(Activity opener, int rowId) {
		// Each level is awaited before the next tap, since row() fails on a text that is not yet
		// bound. Departments are listed before the person here, as the expected 总部 level shows.
		PeopleChooseActivity picker = openPicker(opener, rowId);
		shows(picker, "总部");
		tap(picker, "总部");
		shows(picker, "研发部", "市场部", "张三");
		return picker;
	}

	/**
	 * Reads the opener's grid cells by their tv_name text, in grid order.
	 */
	static List<String> grid(Activity opener, int gridId) {
		return rows((AdapterView<?>) opener.findViewById(gridId), R.id.tv_name);
	}

	static MeetingCreateActivity meetingCreate(String user) {
		// The login runs before setup, so the screen is built with this user already logged in.
		Harness.loginAs(RuntimeEnvironment.getApplication(), user, "123456");
		return Robolectric.buildActivity(MeetingCreateActivity.class).setup().get();
	}

	/**
	 * The members picker opens at the top of the tree, goes into departments, back by the
	 * breadcrumb, ticks a department and a person, and confirming fills the opener's grid.
	 */
	@Test
	public void treePickFillsTheOpenersGrid() {
		MeetingCreateActivity create = meetingCreate("zhangsan");
		PeopleChooseActivity picker = openInHeadOffice(create, R.id.ll_memberEmptyLayout);
		// 市场部 is ticked at the top level before leaving it, so the check after coming back shows
		// that ticks survive moving between levels.
		tick(picker, "市场部");
		tap(picker, "研发部");
		shows(picker, "测试组", "李四", "王五");
		// lv_parent is the breadcrumb, with one row per level entered: here 总部 and then 研发部.
		ListView parents = (ListView) picker.findViewById(R.id.lv_parent);
		assertEquals(Arrays.asList("总部", "研发部"), rows(parents, R.id.tv));
		tap(picker, "王五");
		assertTrue(ticked(picker, "王五"));

		// Clicking the 总部 crumb returns to that level and trims the breadcrumb back to it.
		row(parents, R.id.tv, "总部").findViewById(R.id.ll).performClick();
		shows(picker, "研发部", "市场部", "张三");
		assertEquals(Arrays.asList("总部"), rows(parents, R.id.tv));
		assertTrue(ticked(picker, "市场部"));
		// Entering 研发部 did not tick it; only its person 王五 was picked, so the department itself
		// stays unticked.
		assertFalse(ticked(picker, "研发部"));

		// R.id.right confirms, and the picker must finish with RESULT_OK before handBack passes
		// its result to the opener.
		picker.findViewById(R.id.right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Harness.handBack(create, picker);
		// The grid holds both picks, in the order they were ticked: 市场部 first, then 王五.
		assertEquals(Arrays.asList("市场部", "王五"), grid(create, R.id.meetingMemberGridview));
	}

	/**
	 * From an attention picker the search screen gets the picker's attention flag; an
	 * empty text is refused; a name part lists "dept-name" rows; confirming a ticked row closes
	 * both screens and the person joins the opener's grid.
	 */
	@Test
	public void searchByNameJoinsTheSelection() {
		MeetingCreateActivity create = meetingCreate("zhangsan");
		// The attention row opens this picker, which is why the search intent checked below
		// carries isAttention.
		PeopleChooseActivity picker = openPicker(create, R.id.ll_attentionEmptyLayout);
		shows(picker, "总部");
		picker.findViewById(R.id.search).performClick();
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(PeopleSearchActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is read with a default of false, so only an extra actually set to true passes.
		assertTrue(intent.getBooleanExtra("isAttention", false));
		PeopleSearchActivity search = Robolectric.buildActivity(PeopleSearchActivity.class, intent).setup().get();

		// With the text field still empty, the search only toasts.
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_search)).setText("王");
		search.findViewById(R.id.search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.lv_child);
		Harness.idleUntil(() -> list.getAdapter() != null, 10000);
		// Search rows read as department, hyphen, name. For the name part 王 that gives the single
		// row 研发部-王五.
		assertEquals(Arrays.asList("研发部-王五"), rows(list, R.id.tv));
		row(list, R.id.tv, "研发部-王五").findViewById(R.id.ll).performClick();
		// The row is rebound after the click, so isSelected reflects the selection held in the
		// adapter's data.
		assertTrue(row(list, R.id.tv, "研发部-王五").findViewById(R.id.select).isSelected());

		// Confirming finishes the search at once and the picker shortly after. handBack therefore
		// goes from the picker, whose RESULT_OK the opener receives.
		search.findViewById(R.id.right).performClick();
		assertTrue(search.isFinishing());
		Harness.idleUntil(picker::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Harness.handBack(create, picker);
		assertEquals(Arrays.asList("王五"), grid(create, R.id.meetingAttentionGridview));
	}

	/** Waits until a screen's request has answered: its loading dialog closes after it. */
	static void answered(BaseActivity screen) {
		long end = System.currentTimeMillis() + 10000;
		// Advances the main looper 100 ms at a time while the loading dialog is up, and asserts
		// once 10 s of wall-clock time have passed. It returns at once if the dialog is already
		// closed, so it must come after the tap that shows it.
		while (screen.customProgressDialog.isShowing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue("no answer", System.currentTimeMillis() < end);
		}
	}

	/**
	 * A work's receivers: the picker and the search ask getEmployeeAuth first; without
	 * company-wide authority both keep to the caller's department, with it the tree starts at
	 * the top.
	 */
	@Test
	public void workReceiversKeepToTheCallersAuthority() {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "wangwu", "123456");
		CreateWorkActivity work = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		PeopleChooseActivity picker = openPicker(work, R.id.ll_sendto);
		// Logged in as wangwu, the picker opens on the 研发部 level, not at 总部.
		shows(picker, "测试组", "李四", "王五");
		picker.findViewById(R.id.search).performClick();
		PeopleSearchActivity search = Robolectric.buildActivity(PeopleSearchActivity.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		EditText text = (EditText) search.findViewById(R.id.et_search);
		final ListView list = (ListView) search.findViewById(R.id.lv_child);
		text.setText("七");
		search.findViewById(R.id.search).performClick();
		Harness.idleUntil(() -> list.getAdapter() != null, 10000);
		// 孙七 is in 测试组, inside the caller's department, so the search finds him.
		assertEquals(Arrays.asList("测试组-孙七"), rows(list, R.id.tv));
		// The first search's dialog must close before the second one is typed, so its answer
		// cannot land after the next check.
		answered(search);
		text.setText("赵");
		search.findViewById(R.id.search).performClick();
		answered(search);
		// 赵六 is in 市场部, outside the caller's scope. After this search the adapter is null, so the
		// earlier 孙七 row is gone as well.
		assertNull(list.getAdapter());

		Harness.loginAs(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
		work = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		// zhangsan, who has company-wide authority, gets the tree from its top.
		shows(openPicker(work, R.id.ll_sendto), "总部");
	}

	/**
	 * The rules the picks rest on, as the screens apply them: a refused pick is toasted and
	 * stays unticked (a compere may not be a department; members may not overlap the comperes,
	 * by person or by a department holding them, while a sub-department of a compere's own
	 * department is fine), and the search screen refuses the same way.
	 */
	@Test
	public void refusedPicksAreToastedAndLeftOut() {
		MeetingCreateActivity create = meetingCreate("zhangsan");
		PeopleChooseActivity picker = openInHeadOffice(create, R.id.ll_compereEmptyLayout);
		// For the compere row, a department tick is refused. The toast text is matched exactly,
		// including its trailing space.
		tick(picker, "市场部");
		assertEquals("主持人不可选择部门，只能选择人员 ", ShadowToast.getTextOfLatestToast());
		assertFalse(ticked(picker, "市场部"));
		tap(picker, "研发部");
		shows(picker, "测试组", "李四", "王五");
		// 王五 becomes the compere, and handBack places him in the opener before the members picker
		// is opened.
		tap(picker, "王五");
		picker.findViewById(R.id.right).performClick();
		Harness.handBack(create, picker);

		picker = openInHeadOffice(create, R.id.ll_memberEmptyLayout);
		// Resetting before each refused pick means the toast read afterwards can only have come
		// from that pick.
		ShadowToast.reset();
		// 研发部 holds the compere 王五, so ticking it for members is refused.
		tick(picker, "研发部");
		assertEquals("主持人、参与人、关注人之间互斥，不能有包含关系", ShadowToast.getTextOfLatestToast());
		assertFalse(ticked(picker, "研发部"));
		tap(picker, "研发部");
		shows(picker, "测试组", "李四", "王五");
		ShadowToast.reset();
		tap(picker, "王五");
		assertEquals("主持人、参与人、关注人之间互斥，不能有包含关系", ShadowToast.getTextOfLatestToast());
		assertFalse(ticked(picker, "王五"));
		// 测试组 lies under 研发部 but does not hold 王五, so it is accepted.
		tick(picker, "测试组");
		assertTrue(ticked(picker, "测试组"));

		// The search opened from this picker refuses a person row with the same toast.
		picker.findViewById(R.id.search).performClick();
		PeopleSearchActivity search = Robolectric.buildActivity(PeopleSearchActivity.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("王");
		search.findViewById(R.id.search).performClick();
		final ListView list = (ListView) search.findViewById(R.id.lv_child);
		Harness.idleUntil(() -> list.getAdapter() != null, 10000);
		ShadowToast.reset();
		row(list, R.id.tv, "研发部-王五").findViewById(R.id.ll).performClick();
		assertEquals("主持人、参与人、关注人之间互斥，不能有包含关系", ShadowToast.getTextOfLatestToast());
		assertFalse(row(list, R.id.tv, "研发部-王五").findViewById(R.id.select).isSelected());
	}

	/**
	 * The hand-back: back leaves the opener's list as it was, and the next picker opens with the
	 * opener's list ticked, not with what the cancelled one left behind.
	 */
	@Test
	public void backKeepsTheOpenersListAndReopeningShowsItTicked() {
		MeetingCreateActivity create = meetingCreate("zhangsan");
		PeopleChooseActivity picker = openInHeadOffice(create, R.id.ll_memberEmptyLayout);
		// Tapping a person row ticks it, and confirming puts 张三 in the grid.
		tap(picker, "张三");
		picker.findViewById(R.id.right).performClick();
		Harness.handBack(create, picker);
		assertEquals(Arrays.asList("张三"), grid(create, R.id.meetingMemberGridview));

		picker = openInHeadOffice(create, R.id.ll_memberEmptyLayout);
		// The second picker opens with the opener's list ticked.
		assertTrue(ticked(picker, "张三"));
		tap(picker, "张三");
		tick(picker, "市场部");
		// iv_back leaves without confirming. The grid still lists only 张三, so neither the untick
		// of 张三 nor the tick of 市场部 reached it.
		picker.findViewById(R.id.iv_back).performClick();
		Harness.handBack(create, picker);
		assertEquals(Arrays.asList("张三"), grid(create, R.id.meetingMemberGridview));

		// The third picker takes its ticks from the opener's list again, not from what the
		// cancelled picker left behind.
		picker = openInHeadOffice(create, R.id.ll_memberEmptyLayout);
		assertTrue(ticked(picker, "张三"));
		assertFalse(ticked(picker, "市场部"));
	}

	/**
	 * An empty answer to the work receivers' authority, or to a name search, is toasted; the
	 * screens stay open.
	 */
	@Test
	public void emptyAnswersAreToasted() {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "wangwu", "123456");
		// seed is the server's shared JsonObject. The emptyAnswers key names the path whose answer
		// is empty, and the second addProperty replaces the first because the key is the same.
		JsonObject seed = Harness.server().store().seed;
		seed.addProperty("emptyAnswers", "/app/getEmployeeAuth.do");
		CreateWorkActivity work = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		PeopleChooseActivity picker = openPicker(work, R.id.ll_sendto);
		// The toast is awaited rather than read at once, because it follows the authority
		// request's answer.
		Harness.idleUntil(() -> "获取权限失败".equals(ShadowToast.getTextOfLatestToast()), 10000);

		seed.addProperty("emptyAnswers", "/app/searchEmployeeByRealname.do");
		picker.findViewById(R.id.search).performClick();
		PeopleSearchActivity search = Robolectric.buildActivity(PeopleSearchActivity.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("王");
		search.findViewById(R.id.search).performClick();
		Harness.idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// An empty answer finishes neither screen.
		assertFalse(picker.isFinishing() || search.isFinishing());
	}
}
