/*
 * Drives workflow applications end to end through the app's screens under Robolectric, with
 * Harness supplying logins, a local server behind a rule, looper idling and the activity each tap
 * starts. A typical test signs in as one user and submits a form, then signs in as an approver who
 * passes or rejects it from the to-do box, then reopens the result from the applicant's past
 * screen. The static helpers find views by their shown text, page through the ViewPager boxes, and
 * hand activity results over the way the system does. main and submit call Harness.resetStatics
 * before signing in, so every switch of user starts from reset static state.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import beans.RequestParameter;
import utils.Constant;
import view.PullToRefreshListView;

/** Workflow applications, each job driven through its screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	/**
	 * Time limit given to every Harness.idleUntil wait in this class.
	 */
	static final long WAIT = 10000;

	/**
	 * Rule from Harness around each test; the tests reach the server through Harness.server() and
	 * stop and restart it mid-test.
	 */
	@Rule
	public final TestRule standIn = Harness.standIn();

	@Test
	public void applicationMadeByOneIsApprovedByAnotherAndEndsPassed() {
		MainActivity main = main("wangwu");
		main.findViewById(R.id.apply).performClick();
		ApplyListActivity list = Harness.next(main, ApplyListActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_apply_list);
		// rows() leaves out two non-template rows, so 10 is a full first page; the next test shows
		// 12 templates split as 10 and 2.
		Harness.idleUntil(() -> rows(lv) == 10, WAIT);
		// text() matches only shown views, so the list must draw its rows before one can be found
		// by its label.
		Harness.frames(list, 100);
		View row = text(lv, "外出申请");
		// The position comes from the row view itself, so the click reaches the item listener with
		// the list's own numbering.
		lv.performItemClick(row, lv.getPositionForView(row), 0);

		NewApplyActivity form = Harness.next(list, NewApplyActivity.class);
		// The submit button appears only after the form has been built from its template, so its
		// presence marks a loaded form.
		Harness.idleUntil(() -> form.findViewById(R.id.btn_apply) != null, WAIT);
		// The leader of 研发部 is proposed as approver.
		assertNotNull(text(form, "李四"));
		edit(form, "外出事由").setText("拜访客户");
		form.findViewById(R.id.btn_apply).performClick();
		// The form finishes itself once the submit has been answered; the toast is checked only
		// after that.
		Harness.idleUntil(form::isFinishing, WAIT);
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
		// The main screen reloads its boxes: the application is in my in-progress box.
		Harness.idleUntil(() -> !main.showingTodo && !main.showingDoing, WAIT);
		assertNotNull(cell(main, R.id.doing, "外出申请"));

		// Switching user goes through main(), which resets statics and signs in again; the
		// applicant's screen stays open but is no longer used.
		MainActivity boss = main("lisi");
		// A to-do entry is titled with the applicant's name followed by the template name.
		cell(boss, R.id.nead_todo, "王五的外出申请").performClick();
		CheckApplyActivity check = Harness.next(boss, CheckApplyActivity.class);
		Harness.idleUntil(() -> check.findViewById(R.id.btn_pass) != null, WAIT);
		assertNotNull(text(check, "拜访客户"));
		((EditText) check.findViewById(R.id.et_check_opinion)).setText("同意");
		check.findViewById(R.id.btn_pass).performClick();
		Harness.idleUntil(check::isFinishing, WAIT);
		Harness.idleUntil(() -> !boss.showingTodo && !boss.showingDoing, WAIT);
		// After the pass the item has left the approver's box: cell() goes through every page and
		// returns null.
		assertNull(cell(boss, R.id.nead_todo, "王五的外出申请"));

		// fromPast also asserts that the finished application is no longer in the in-progress box.
		MyApplyActivity mine = fromPast("wangwu", "外出申请");
		View approver = text(mine, "李四");
		// The approver's name and status sit in the same parent row, so the status is looked for
		// under the name's parent.
		assertNotNull(text((View) approver.getParent(), "已通过"));
		// A finished application shows no withdraw button.
		assertNull(mine.findViewById(R.id.btn_cancel));
		((View) approver.getParent()).performClick();
		// Tapping the approver's row opens a dialog holding the opinion written at approval.
		Dialog opinion = ShadowDialog.getLatestDialog();
		assertNotNull(text(opinion.getWindow().getDecorView(), "同意"));
		// Each endpoint this flow used must appear in the server's secured() record; the path
		// doubles as the failure message.
		for (String path : new String[] { "/app/getWorkflowType.do", "/app/getWorkflowTemplateList.do",
				"/app/apply.do", "/app/saveApply.do", "/app/approvalHandlerPage.do", "/app/handlerApproval.do",
				"/app/showInstanceDetail.do" }) {
			assertTrue(path, Harness.server().secured().contains(path));
		}
	}

	@Test
	public void templatesPageByPageRetryAndFilterByType() {
		// Signs in without the main screen and opens the template list directly.
		Harness.loginAs(RuntimeEnvironment.getApplication(), "wangwu", "123456");
		ApplyListActivity list = open(ApplyListActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_apply_list);
		TextView footer = (TextView) list.findViewById(R.id.listview_foot_more);
		// Both the first page and MyApplication.listMap must be in place before the footer text
		// and the later type filter are checked.
		Harness.idleUntil(() -> rows(lv) == 10 && MyApplication.listMap != null, WAIT);
		assertEquals(list.getString(R.string.load_more), footer.getText().toString());

		// A pull to refresh that gets no answer; the retry loads page 1 again.
		Harness.server().stop();
		// The list must be laid out before the drag, since pull() starts at the top of the drawn
		// list.
		Harness.frames(list, 100);
		// With the server stopped the refresh gets no answer, and the list screen shows
		// view_load_fail.
		pull(lv);
		View failed = list.findViewById(R.id.view_load_fail);
		Harness.idleUntil(() -> failed.getVisibility() == View.VISIBLE, WAIT);
		// The server must be back before the retry, or the retry fails too.
		Harness.startServer();
		list.findViewById(R.id.btn_refresh).performClick();
		// The retry shows a progress dialog; frames are drawn on each check so the dialog and list
		// can update until it has closed.
		Harness.idleUntil(() -> {
			Harness.frames(list, 50);
			return !ShadowDialog.getLatestDialog().isShowing();
		}, WAIT);
		assertEquals(10, rows(lv));
		// The item at position 1 is a template map, read by its "name" key.
		assertEquals("请假申请", ((java.util.Map<?, ?>) lv.getItemAtPosition(1)).get("name"));

		// Scrolled to the footer, the list loads page 2: the last 2 of 12 templates.
		lv.setSelection(lv.getCount() - 1);
		Harness.frames(list, 100);
		// The idle scroll state is handed straight to the list's scroll listener; with the footer
		// shown, this call starts the page-2 load.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Harness.idleUntil(() -> rows(lv) == 12, WAIT);
		// 10 + 2 = 12 templates loaded: nothing is left, so the footer switches to load_full.
		assertEquals(list.getString(R.string.load_full), footer.getText().toString());

		// Picking a type reloads the list: 行政类 has 4 templates, fewer than a page, so the footer
		// again says load_full.
		pickType(list, "行政类");
		Harness.idleUntil(() -> rows(lv) == 4, WAIT);
		assertEquals("行政类", ((EditText) list.findViewById(R.id.et_type)).getText().toString());
		assertEquals(list.getString(R.string.load_full), footer.getText().toString());
		// A type with no templates empties the list and the footer says load_empty.
		pickType(list, "其他类");
		Harness.idleUntil(() -> rows(lv) == 0, WAIT);
		assertEquals(list.getString(R.string.load_empty), footer.getText().toString());
	}

	@Test
	public void reimbursementWithDetailLinesPassesTheFirstApproverAndIsRejectedByTheSecond() {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "zhaoliu", "123456");
		// Template ids go in as strings ending in ".0", the same form submit() builds from an int.
		NewApplyActivity form = open(NewApplyActivity.class, new Intent().putExtra("id", "2.0"));
		Harness.idleUntil(() -> form.findViewById(R.id.btn_apply) != null, WAIT);
		edit(form, "报销事由").setText("北京出差");
		// field() climbs from the label 支付方式 to the row holding the multi-choice grid; the click
		// picks the option at position 1.
		AdapterView<?> pay = field(form, "支付方式", R.id.gv_multi_choice);
		pay.performItemClick(pay.getChildAt(1), 1, 1);

		// A detail line through the add-detail screen; its result travels in a parcel.
		View add = text(form, form.getString(R.string.flow_add_detail));
		((View) add.getParent()).findViewById(R.id.btn_get_data).performClick();
		// The form started the add-detail screen for a result; the test builds that screen itself
		// from the same intent.
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		AddDetailActivity detail = open(AddDetailActivity.class, asked);
		edit(detail, "项目").setText("机票");
		edit(detail, "金额").setText("1200");
		detail.findViewById(R.id.btn_sure).performClick();
		assertTrue(detail.isFinishing());
		// The result goes through a Parcel, so the form receives only what survives parcelling, as
		// it would from the system.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, parcelled(shadowOf(detail).getResultIntent()));
		assertNotNull(text(form, "机票"));
		form.findViewById(R.id.btn_apply).performClick();
		Harness.idleUntil(form::isFinishing, WAIT);

		// lisi passes with an empty opinion; the second call then rejects as zhangsan with a
		// written opinion.
		approve("lisi", "赵六的费用报销", R.id.btn_pass, "");
		CheckApplyActivity check = approve("zhangsan", "赵六的费用报销", R.id.btn_reject, "超出标准");
		// The returned check screen still shows the payment choice made on the form.
		assertNotNull(text(check, "转账"));

		MyApplyActivity mine = fromPast("zhaoliu", "费用报销");
		assertNotNull(text((View) text(mine, "李四").getParent(), "已通过"));
		assertNotNull(text((View) text(mine, "张三").getParent(), "已驳回"));
		assertNotNull(text(mine, "1200"));
		// Five entries (applicant, department and three fields) show without a "more" button.
		assertEquals(0, count(mine.getWindow().getDecorView(), R.id.iv_shrink));
	}

	@Test
	public void withdrawnApplicationLeavesTheApproversToDoBox() {
		// Submits template 12 with its one text field, so an application is pending before the
		// main screen opens.
		submit("wangwu", 12, "用章事由", "合同盖章");
		MainActivity main = main("wangwu");
		cell(main, R.id.doing, "用章申请").performClick();
		MyApplyActivity mine = Harness.next(main, MyApplyActivity.class);
		// The withdraw button exists only while the application is pending, so the wait also marks
		// a loaded detail screen.
		Harness.idleUntil(() -> mine.findViewById(R.id.btn_cancel) != null, WAIT);
		assertNotNull(text((View) text(mine, "李四").getParent(), "待审批"));
		mine.findViewById(R.id.btn_cancel).performClick();
		// After the withdrawal the status turns to 已终止 and the withdraw button goes away.
		Harness.idleUntil(() -> text(mine, "已终止") != null, WAIT);
		assertEquals("申请已撤回", ShadowToast.getTextOfLatestToast());
		assertNull(mine.findViewById(R.id.btn_cancel));
		// The approver's box, reloaded through main(), no longer holds the withdrawn application.
		assertNull(cell(main("lisi"), R.id.nead_todo, "王五的用章申请"));
		assertTrue(Harness.server().secured().contains("/app/cancelApply.do"));
	}

	@Test
	public void historyByTypeAndMonthOpensTheApplicationsOfATemplate() {
		// Two applications of different types, so the type filter below has something to tell
		// apart.
		submit("wangwu", 5, "外出事由", "拜访客户");
		submit("wangwu", 12, "用章事由", "合同盖章");
		MainActivity boss = main("lisi");
		cell(boss, R.id.nead_todo, "王五的外出申请").performClick();
		CheckApplyActivity check = Harness.next(boss, CheckApplyActivity.class);
		// The record button shows only once the check screen has loaded the application.
		Harness.idleUntil(() -> check.findViewById(R.id.btn_come_and_go_apply_record) != null, WAIT);
		check.findViewById(R.id.btn_come_and_go_apply_record).performClick();
		ComeAndGoApplyRecordActivity record = Harness.next(check, ComeAndGoApplyRecordActivity.class);
		View search = record.findViewById(R.id.btn_search);
		// The search button is enabled again once a query has finished, so every wait pairs it
		// with the rows expected from that query.
		Harness.idleUntil(() -> search.isEnabled() && MyApplication.listMap != null, WAIT);
		// Only the type of the application at hand: 外出申请 (人事类), not 用章申请 (行政类).
		assertNotNull(text(record, "外出申请"));
		assertNull(text(record, "用章申请"));

		record.findViewById(R.id.btn_type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) types.findViewById(R.id.lv_multi_choice);
		// Ticks the choice at position 2; after the search 用章申请 is among the rows, so this choice
		// adds its type.
		choices.performItemClick(null, 2, 2);
		types.findViewById(R.id.btn_sure).performClick();
		search.performClick();
		Harness.idleUntil(() -> search.isEnabled() && text(record, "用章申请") != null, WAIT);

		// The month picker is started for a result; its answer is given twice, each time through
		// the same intent.
		record.findViewById(R.id.btn_month).performClick();
		Intent month = shadowOf(record).getNextStartedActivityForResult().intent;
		// A month long past holds no applications, so the search empties the list.
		shadowOf(record).receiveResult(month, Activity.RESULT_OK, new Intent().putExtra("time", "2000-01"));
		search.performClick();
		Harness.idleUntil(() -> search.isEnabled() && text(record, "外出申请") == null, WAIT);
		// The current month brings the application back.
		shadowOf(record).receiveResult(month, Activity.RESULT_OK,
				new Intent().putExtra("time", new SimpleDateFormat("yyyy-MM").format(new Date())));
		search.performClick();
		Harness.idleUntil(() -> search.isEnabled() && text(record, "外出申请") != null, WAIT);

		((View) text(record, "外出申请").getParent().getParent().getParent()).performClick();
		ComeAndGoApplyRecordInfoActivity info = Harness.next(record, ComeAndGoApplyRecordInfoActivity.class);
		Harness.idleUntil(() -> text(info, "审批中") != null, WAIT);
		assertNotNull(text(info, "外出申请"));
		// Matched by prefix: the shown text begins with today's date in yyyy-MM-dd and may
		// continue after it.
		assertNotNull(text(info.getWindow().getDecorView(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), true));
		assertTrue(Harness.server().secured().contains("/app/getTotalApplyHist.do"));
		assertTrue(Harness.server().secured().contains("/app/listInstanceHist.do"));
	}

	// ---- the user's part ----

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs in and opens the main screen with both boxes loaded. */
	static MainActivity main(String user) {
		// Resets static state before signing in; Harness.openMain returns once both boxes are
		// loaded.
		Harness.resetStatics();
		return Harness.openMain(user).get();
	}

	/** Makes an application with one filled text field, as the new-application screen does. */
	static void submit(String user, int templateId, String label, String value) {
		// Uses no main screen: it signs in, opens the form directly and waits until the submit has
		// finished the form.
		Harness.resetStatics();
		Harness.loginAs(RuntimeEnvironment.getApplication(), user, "123456");
		// For example templateId 12 gives the extra "12.0".
		NewApplyActivity form = open(NewApplyActivity.class, new Intent().putExtra("id", templateId + ".0"));
		Harness.idleUntil(() -> form.findViewById(R.id.btn_apply) != null, WAIT);
		edit(form, label).setText(value);
		form.findViewById(R.id.btn_apply).performClick();
		Harness.idleUntil(form::isFinishing, WAIT);
	}
	/** An approver opens an application from the to-do box and passes or rejects it. */
	static CheckApplyActivity approve(String user, String item, int button, String opinion) {
		MainActivity main = main(user);
		cell(main, R.id.nead_todo, item).performClick();
		CheckApplyActivity check = Harness.next(main, CheckApplyActivity.class);
		Harness.idleUntil(() -> check.findViewById(button) != null, WAIT);
		((EditText) check.findViewById(R.id.et_check_opinion)).setText(opinion);
		check.findViewById(button).performClick();
		Harness.idleUntil(check::isFinishing, WAIT);
		return check;
	}

	/** Opens an application from the applicant's "finished" list of the past screen. */
	static MyApplyActivity fromPast(String user, String item) {
		MainActivity main = main(user);
		// A finished application must have left the in-progress box before the past screen is
		// opened.
		assertNull(cell(main, R.id.doing, item));
		main.findViewById(R.id.tb_doing).performClick();
		PastActivity past = Harness.next(main, PastActivity.class);
		// Frames are drawn on each check so the past screen's pager can fill in.
		Harness.idleUntil(() -> {
			Harness.frames(past, 50);
			return text(past, item) != null;
		}, WAIT);
		cell(past, R.id.vp, item).performClick();
		MyApplyActivity mine = Harness.next(past, MyApplyActivity.class);
		Harness.idleUntil(() -> text(mine, "申请人") != null, WAIT);
		return mine;
	}

	/** The cell (its clickable part) of a box that shows name, looked for page by page; or null. */
	static View cell(Activity activity, int pagerId, String name) {
		ViewPager vp = (ViewPager) activity.findViewById(pagerId);
		// The box must be drawn before its adapter and pages are read.
		Harness.frames(activity, 300);
		for (int page = 0; vp.getAdapter() != null && page < vp.getAdapter().getCount(); page++) {
			vp.setCurrentItem(page, false);
			Harness.frames(activity, 100);
			View v = text(vp, name);
			if (v != null) {
				while (v.getId() != R.id.rl) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		return null;
	}

	static View text(Activity activity, String s) {
		return text(activity.getWindow().getDecorView(), s);
	}

	static View text(View root, String s) {
		return text(root, s, false);
	}

	/** The first shown TextView whose text is s (or starts with it); null when none. */
	static View text(View root, String s, boolean prefix) {
		// Hidden views are skipped; the search is depth first, so the earliest match in child
		// order wins.
		if (root instanceof TextView && root.isShown()) {
			String t = ((TextView) root).getText().toString();
			if (prefix ? t.startsWith(s) : t.equals(s)) {
				return root;
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = text(((ViewGroup) root).getChildAt(i), s, prefix);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static int count(View root, int id) {
		// Counts only shown views, so a view with the id that is hidden adds nothing.
		int n = root.getId() == id && root.isShown() ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				n += count(((ViewGroup) root).getChildAt(i), id);
			}
		}
		return n;
	}

	/** The view with id in the form row labelled label. */
	@SuppressWarnings("unchecked")
	static <T extends View> T field(Activity activity, String label, int id) {
		// Climbs from the label until an ancestor holds a view with id; the label must be shown
		// for text() to find it.
		View v = text(activity, label);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return (T) v.findViewById(id);
	}

	static EditText edit(Activity activity, String label) {
		return field(activity, label, R.id.et_value);
	}

	static int rows(ListView lv) {
		// Leaves out the two adapter rows that are not templates.
		return lv.getAdapter().getCount() - 2;
	}

	/** Drags the list down from its top and lets go. */
	static void pull(ListView lv) {
		// Down at y 10, then 49 moves from y 30 to 990 in steps of 20 with event times t + y, then
		// up at y 1000 at t + 1100: a long downward drag.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 1000; y += 20) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	static void pickType(ApplyListActivity list, String name) {
		// Opens the type dialog and clicks the entry whose "name" matches; with no match nothing
		// is clicked and the dialog stays open.
		list.findViewById(R.id.et_type).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_radio);
		for (int i = 0; i < choices.getCount(); i++) {
			if (name.equals(((java.util.Map<?, ?>) choices.getItemAtPosition(i)).get("name"))) {
				choices.performItemClick(null, i, i);
				return;
			}
		}
	}

	/** An activity result as the system hands it over: through a parcel. */
	static Intent parcelled(Intent intent) {
		// The parcel is rewound to position 0 before reading, and recycled in finally even when
		// reading throws.
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The overtime form has two attachment fields, one marked isSelect: it opens; a picked photo is listed once. */
	@Test
	public void formWithTwoAttachmentFieldsListsAPickedPhotoOnce() throws Exception {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "wangwu", "123456");
		// The form is opened without the main screen, so the output folder is made here.
		new File(Constant.OUTPUTDIR).mkdirs();
		NewApplyActivity form = open(NewApplyActivity.class, new Intent().putExtra("id", "4.0"));
		Harness.idleUntil(() -> form.findViewById(R.id.btn_apply) != null, WAIT);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/overtime.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64 x 48 JPEG at quality 90 in the gallery folder serves as the picked photo.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// field() finds the first shown 附件 label and climbs to the row that holds its button.
		field(form, "附件", R.id.btn_accessory).performClick();
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		GridView files = field(form, "附件", R.id.gv_accessory);
		// The grid fills later; once it has any cell the count must be exactly 1, not one per
		// attachment field.
		Harness.idleUntil(() -> files.getAdapter().getCount() > 0, WAIT);
		assertEquals(1, files.getAdapter().getCount());
	}

	/** An attachment download that breaks off, or gets no answer, ends with a message and keeps no part of the file. */
	@Test
	public void failedAttachmentDownloadSaysSoAndKeepsNoPartOfTheFile() throws Exception {
		Harness.loginAs(RuntimeEnvironment.getApplication(), "wangwu", "123456");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("templateId", 1);
		data.put("employeeId", 52);
		data.put("employeeIds", "51");
		data.put("field_ids", new int[] { 101 });
		data.put("field_names", new String[] { "家中有事" });
		// The store's new file gets an id, and that id goes into fileids as a string.
		data.put("fileids", String.valueOf(Harness.server().store().addFile("行程.txt", new byte[4096]).id));
		// Saved as the new-application screen saves it, the file already uploaded.
		String saved = ((MyApplication) RuntimeEnvironment.getApplication())
				.saveApplyData(new RequestParameter<Map<String, Object>>(data).toString());
		assertTrue(saved, saved.contains("\"ret\":0"));
		MainActivity main = main("wangwu");
		cell(main, R.id.doing, "请假申请").performClick();
		MyApplyActivity mine = Harness.next(main, MyApplyActivity.class);
		MainActivity boss = main("lisi");
		cell(boss, R.id.nead_todo, "王五的请假申请").performClick();
		CheckApplyActivity check = Harness.next(boss, CheckApplyActivity.class);
		// The download folder must exist, so that only the broken transfer can make the download
		// fail.
		new File(Constant.UPLOAD_DIR).mkdirs();
		// The same two failures are run in the applicant's and in the approver's screen.
		for (BaseActivity screen : new BaseActivity[] { mine, check }) {
			Harness.idleUntil(() -> screen.findViewById(R.id.lvsv_accessory) != null, WAIT);
			ListView files = (ListView) screen.findViewById(R.id.lvsv_accessory);
			// The first download passes through the one-shot proxy that breaks off mid-file.
			dropsMidFile();
			downloadFails(screen, files);
			// No partial file may be left in the download folder after the broken transfer.
			assertFalse(new File(Constant.UPLOAD_DIR + "行程.txt").exists());
			// The proxy has gone: the next try gets no answer at all.
			downloadFails(screen, files);
		}
	}

	/** Taps the first attachment; the download fails: a message, and the screen's dialog closes. */
	static void downloadFails(BaseActivity screen, ListView files) {
		// The count taken before the tap tells a new toast apart from an earlier one with the same
		// text.
		int toasts = ShadowToast.shownToastCount();
		files.performItemClick(null, 0, 0);
		Harness.idleUntil(() -> {
			Harness.frames(screen, 50);
			// Frames are drawn on each check so the progress dialog can be dismissed.
			return ShadowToast.shownToastCount() > toasts && !screen.customProgressDialog.isShowing();
		}, WAIT);
		assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	/** Points http at a proxy that sends the head and first bytes of a file, then drops the connection. */
	static void dropsMidFile() throws IOException {
		// Port 0 takes a free port; backlog 1 on the loopback address; the socket accepts one
		// connection only.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Only the port is set; after the one connection the socket is closed, and the next
		// request finds nothing listening there.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		new Thread(() -> {
			try (ServerSocket p = proxy; Socket c = p.accept()) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads lines up to the blank line that ends the request head; a closed stream
				// makes readLine return null and the catch takes it.
				while (!in.readLine().isEmpty()) {
					// the request's head
				}
				// Declares 4096 bytes but sends only the 11 bytes of "first bytes", so the body
				// stays short.
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nfirst bytes"
						.getBytes(StandardCharsets.ISO_8859_1));
				// Gives the client time to read the head and the first bytes before the cut.
				Thread.sleep(200);
				// Linger with timeout 0 makes the close send a reset instead of an orderly end, so
				// the client sees the stream break rather than end.
				c.setSoLinger(true, 0);
			} catch (Exception e) {
				// what the app makes of it is the test's concern
			}
		}).start();
	}
}
