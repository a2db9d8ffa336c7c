/*
 * Tests MainActivity's two boxes, to do (nead_todo) and in progress (doing), against the
 * StandInServer seed. Each test signs in through Harness.openMain, which waits for both box
 * requests and draws frames. The static helpers then read the cells: cells flattens a pager's
 * pages, shown renders each cell as name|time|icon resource id, and cellNamed finds one cell by
 * name. Some tests change the server first, by creating a meeting or editing the seeded version
 * entry, and then open a fresh screen. The version-check tests drive frames for a fixed wall-clock
 * time, because they expect no dialog and so have nothing to wait on.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beans.MeetingCreateRequestParams;
import beans.MyResponse;
import beans.RequestParameter;
import beans.WorkToDoRespondItem;

import cn.jpush.android.api.JPushInterface;

import com.cytano.meeting.MeetingDetailActivity;

import com.google.gson.JsonObject;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;

import utils.IntentUtils;

/**
 * The main screen's jobs (MainActivity) against the stand-in and its seed: the two boxes, the
 * placeholder of an empty box and its drag to refresh, opening an item, the version check and
 * Back. The seed gives zhangsan nothing to do, and in progress: the task he sent (type 1), the
 * task he follows (type 4, from 李四) and the meeting he called (type 2, 2099-01-05 09:00).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * This rule starts a fresh server with an unchanged seed, so edits to store().seed in one test
	 * never reach another.
	 */
	@Rule
	public final TestRule standIn = Harness.standIn();

	/** An empty box shows pane 0 of its HorizontalSliddingMenu, the placeholder. */
	static boolean placeholderShown(Activity a, int hsmId) {
		// Pane 0 sits at scroll 0; any other pane leaves a positive scrollX.
		return a.findViewById(hsmId).getScrollX() == 0;
	}

	/** The cells of a pager's pages (a page is a HorizontalListView or a GridView of cells). */
	static List<View> cells(Activity a, int pagerId) {
		List<View> out = new ArrayList<View>();
		ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
		// Only the pages the pager currently holds as children are read, so cells on pages it has
		// not attached are missed.
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				out.add(page.getChildAt(i));
			}
		}
		return out;
	}

	/** name | time | icon resource id of each cell. */
	static List<String> shown(Activity a, int pagerId) {
		List<String> out = new ArrayList<String>();
		for (View cell : cells(a, pagerId)) {
			// A cell becomes, for example, "name|01-05 09:00|" followed by the resource id its
			// icon drawable was loaded from.
			out.add(((TextView) cell.findViewById(R.id.name)).getText() + "|"
					+ ((TextView) cell.findViewById(R.id.time)).getText() + "|"
					+ shadowOf(((ImageView) cell.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
		}
		return out;
	}

	static View cellNamed(Activity a, int pagerId, String name) {
		for (View cell : cells(a, pagerId)) {
			if (name.equals(((TextView) cell.findViewById(R.id.name)).getText().toString())) {
				return cell;
			}
		}
		// The error lists every cell, so a failure shows what the box actually held.
		throw new AssertionError(name + " not in " + shown(a, pagerId));
	}

	/** A finger drag across a view from x to x, in steps. */
	static void drag(View v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		// The drag is sent as ACTION_DOWN at half the view's height, ten ACTION_MOVE events 16 ms
		// apart, and ACTION_UP at 200 ms. For 900 to 600 the moves fall at 870, 840 and so on down
		// to 600 (integer division).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void boxesShowTheUsersWorkAndStars() throws Exception {
		MainActivity main = Harness.openMain("zhangsan").get();

		assertTrue(placeholderShown(main, R.id.hsm_nead_todo));
		assertTrue(main.findViewById(R.id.tv_nothing_nead_todo).isShown());
		// The adapter is also empty, so the placeholder is not just covering rows.
		assertEquals(0, main.nead_todo.getAdapter().getCount());

		assertFalse(placeholderShown(main, R.id.hsm_doing));
		List<String> doing = shown(main, R.id.doing);
		// The seeded time is formatted with the same default time zone as the screen, which gives
		// "01-05 09:00".
		String meetingTime = new SimpleDateFormat("MM-dd HH:mm").format(
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-01-05 09:00"));
		assertTrue(doing.toString(), doing.contains("张三|" + meetingTime + "|" + R.drawable.main_wdhy_selecter));
		// The sent task's time is not fixed by this test, so its cell is matched on name and icon
		// only.
		boolean sentTask = false;
		for (String cell : doing) {
			sentTask |= cell.startsWith("张三|") && cell.endsWith("|" + R.drawable.main_wdgzzz_selecter);
		}
		assertTrue(doing.toString(), sentTask);
		View followed = cellNamed(main, R.id.doing, "李四");
		// The followed task shares the icon family but uses the "doing" variant.
		assertEquals(R.drawable.main_wdgzzz_doing_selecter,
				shadowOf(((ImageView) followed.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());

		// Star level 6 and progress (180 - 100) * 100 / (300 - 100) = 40 %, from the login reply.
		assertEquals(R.drawable.integral_6,
				shadowOf(main.findViewById(R.id.level_num).getBackground()).getCreatedFromResId());
		ViewGroup stars = (ViewGroup) main.findViewById(R.id.level_star_content);
		// The star count is the 40 % share of the container width minus 20, divided by one star's
		// bitmap width. For a width of 520 and a 40-pixel star: (500 × 0.4) / 40 = 5 children.
		int star = BitmapFactory.decodeResource(main.getResources(), R.drawable.main_integral2).getWidth();
		assertEquals((int) ((stars.getWidth() - 20) * 0.4f) / star, stars.getChildCount());
	}

	/** Nothing answers: "fail" is toasted and both boxes stay on their placeholders. */
	@Test
	public void unreachableServerToastsFail() {
		// The login happens while the server is still up, so only the box requests meet the closed
		// port.
		Harness.loginAs(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
		int port = Harness.server().httpPort();
		// stopServer clears the proxies, so the loop below sets them again to the closed port.
		Harness.stopServer();
		// The proxies stay pointed at the closed port, so requests are refused at once.
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		try {
			// The try/finally clears the proxy properties even if the wait fails, so later tests
			// are unaffected.
			Harness.boxesLoaded(c.get());
		} finally {
			for (String scheme : new String[] { "http", "https" }) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
		// Only one toast is checked. Both boxes failing shows the same fail string.
		assertEquals(c.get().getString(R.string.fail), ShadowToast.getTextOfLatestToast());
		assertTrue(placeholderShown(c.get(), R.id.hsm_nead_todo));
		assertTrue(placeholderShown(c.get(), R.id.hsm_doing));
	}

	/**
	 * Dragging an empty box's placeholder left past half its width reloads that box only; a
	 * shorter drag snaps back and sends nothing.
	 */
	@Test
	public void draggingPlaceholderRefreshesThatBox() throws Exception {
		MainActivity main = Harness.openMain("zhangsan").get();
		View todo = main.findViewById(R.id.hsm_nead_todo);
		// The width is read after openMain has drawn frames, so layout has given the box its real
		// size.
		int w = todo.getWidth();

		// 李四 calls a meeting with 张三 as a member, as MeetingCreateActivity sends it.
		MeetingCreateRequestParams p = new MeetingCreateRequestParams();
		p.setCreatorId(51);
		p.setCompanyId(1);
		p.setDeptId(2);
		p.setDept_name("研发部");
		p.setName("评审会");
		p.setStartDateStr("2099-02-01 10:00");
		p.setEndDateStr("2099-02-01 11:00");
		p.setPrincipals("51");
		p.setMemberships("50");
		p.setMembershipDepts("");
		p.setMembershipGroups("");
		p.setAttentions("");
		p.setAttentionDepts("");
		p.setAttentionGroups("");
		p.setRemark("评审设计");
		Request req = new Request("http://meeting.example/app/createMeeting.do");
		req.setHttpBody(new JsonBody(new RequestParameter(p)));
		assertEquals(0, LiteHttpClient.newApacheHttpClient(main).execute(req)
				.getObject(MyResponse.ApiResult.class).ret);

		// For w = 1000 the drag is 900 to 600, which is 300 pixels. That is under half the width
		// (500), so the box snaps back and no request starts.
		drag(todo, w * 9 / 10, w * 6 / 10);
		assertFalse(main.showingTodo);
		// Drawn frames let the snap-back finish before scrollX is read.
		Harness.frames(main, 600);
		assertTrue(placeholderShown(main, R.id.hsm_nead_todo));

		// For w = 1000 the drag is 900 to 100, which is 800 pixels. That passes half the width and
		// reloads the box.
		drag(todo, w * 9 / 10, w / 10);
		assertTrue(main.showingTodo);
		// Only the to-do box's flag is raised, so the in-progress box was not reloaded.
		assertFalse(main.showingDoing);
		Harness.boxesLoaded(main);
		assertFalse(placeholderShown(main, R.id.hsm_nead_todo));
		View meeting = cellNamed(main, R.id.nead_todo, "李四");
		// The new meeting appears under its creator's name with the icon for meetings the user
		// attends.
		assertEquals(R.drawable.main_wcydhy_selecter,
				shadowOf(((ImageView) meeting.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
	}

	/** A tap on a cell opens the screen of its type and box, with the item. */
	@Test
	public void tappingItemsOpensTheirScreens() {
		MainActivity main = Harness.openMain("zhangsan").get();

		cellNamed(main, R.id.doing, "李四").performClick();
		Intent followed = shadowOf(main).getNextStartedActivity();
		assertEquals(TrackWorkDetailActivity.class.getName(), followed.getComponent().getClassName());
		WorkToDoRespondItem item = (WorkToDoRespondItem) followed.getSerializableExtra("WorkToDoRespondItem");
		assertEquals(4, item.type);
		assertEquals(301, item.id);
		// KEY_If_zhuizong is TRUE for items opened from the in-progress box.
		assertEquals(Boolean.TRUE, followed.getSerializableExtra("KEY_If_zhuizong"));
		// wangwu is a member of the seeded meeting, called by 张三: a to-do meeting cell.
		MainActivity wangwu = Harness.openMain("wangwu").get();
		cellNamed(wangwu, R.id.nead_todo, "张三").performClick();
		Intent meeting = shadowOf(wangwu).getNextStartedActivity();
		assertEquals(MeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals(900, ((WorkToDoRespondItem) meeting.getSerializableExtra("WorkToDoRespondItem")).id);
		assertEquals(Boolean.FALSE, meeting.getSerializableExtra("KEY_If_zhuizong"));
	}

	/**
	 * The type-to-screen rule (IntentUtils.mainDoItemClick): per box, each type's screen and its
	 * "apply" extra; types a box doesn't know open nothing.
	 */
	@Test
	public void itemTypeAndBoxPickTheScreen() {
		// Each row is one box and each column one type from 1 to 6. An entry is the short screen
		// name plus the apply extra, and null means nothing opens.
		String[][] screens = {
				// type 1, 2, 3, 4, 5, 6
				{ "WorkDetail", "MeetingDetail", "CheckApply", "MyApply3", null, null }, // to do
				{ "TrackWorkDetail", "MeetingDetail", "MyApply1", "TrackWorkDetail", "MyApply3", null }, // doing
				{ "WorkDetail", "MeetingDetail", "MyApply2", "MyApply3", null, null }, // past: done
				{ "TrackWorkDetail", "MeetingDetail", "MyApply1", "TrackWorkDetail", "MyApply3", null } }; // finished
		// Each pair holds the two boolean arguments given to mainDoItemClick for that row of
		// screens. The first one decides KEY_If_zhuizong, as the last assert shows.
		boolean[][] boxes = { { true, false }, { false, false }, { true, true }, { false, true } };
		// A plain Activity is enough to start from. getNextStartedActivity removes each intent it
		// returns, so every loop pass sees only its own start.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		for (int b = 0; b < boxes.length; b++) {
			for (int type = 1; type <= 6; type++) {
				WorkToDoRespondItem item = new WorkToDoRespondItem();
				item.id = 7;
				item.type = type;
				IntentUtils.mainDoItemClick(from, item, boxes[b][0], boxes[b][1]);
				Intent next = shadowOf(from).getNextStartedActivity();
				String expected = screens[b][type - 1];
				String where = "box " + b + " type " + type;
				if (expected == null) {
					assertNull(where, next);
					continue;
				}
				String name = next.getComponent().getShortClassName();
				Object apply = next.getSerializableExtra("apply");
				// The package and "Activity" are stripped from the class name, and any apply extra
				// is added. For example MyApplyActivity with apply 3 gives "MyApply3".
				assertEquals(where, expected, name.substring(name.lastIndexOf('.') + 1).replace("Activity", "")
						+ (apply == null ? "" : apply));
				assertEquals(where, 7, ((WorkToDoRespondItem) next.getSerializableExtra("WorkToDoRespondItem")).id);
				// The flag equals the negation of the first boolean: FALSE in the to-do and
				// past-done rows, TRUE in the other two.
				assertEquals(where, !boxes[b][0], next.getSerializableExtra("KEY_If_zhuizong"));
			}
		}
	}

	/** version.json with a higher versionCode than the manifest's (1) shows the update dialog. */
	@Test
	public void higherVersionShowsUpdateDialog() {
		// The first screen runs with the seed's version unchanged, so no dialog may appear.
		ActivityController<MainActivity> same = Harness.openMain("zhangsan");
		same.windowFocusChanged(true); // focus comes back when the loading dialog closes
		Harness.frames(same.get(), 400); // the check starts 300 ms after focus
		// The answer comes from a background thread and the test expects no dialog, so it waits
		// out the whole window instead of waiting for a condition.
		long end = System.currentTimeMillis() + 1500; // time for its answer to come back
		while (System.currentTimeMillis() < end) {
			Harness.frames(same.get(), 16);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The seed is edited in place. The next version check reads the raised code, while the
		// first screen has already finished its check.
		Harness.server().store().seed.getAsJsonObject("version").addProperty("versionCode", 2);
		ActivityController<MainActivity> c = Harness.openMain("zhangsan");
		c.windowFocusChanged(true);
		Harness.frames(c.get(), 400); // the check starts 300 ms after focus
		Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getMessage().toString());
		// The positive button starts an ACTION_VIEW intent for the https download address.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.app-server.example/app/version/app.apk", view.getDataString());
		// secured() lists paths requested over TLS, so this shows the version check itself used
		// https.
		assertTrue(Harness.server().secured().contains("/app/version/version.json"));
	}

	/** Back asks "确定退出应用？": 取消 keeps the app, 确定 stops push and ends the process. */
	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = Harness.openMain("zhangsan").get();
		// Only ACTION_DOWN is sent, and that alone brings up the question dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出应用？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// Cancelling leaves the process running and the activity open.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming stops JPush for this context before the process is killed.
		assertTrue(JPushInterface.isPushStopped(main));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** A newer version whose download address is not https is not offered. */
	@Test
	public void plainDownloadAddressIsNotOffered() {
		JsonObject version = Harness.server().store().seed.getAsJsonObject("version");
		version.addProperty("versionCode", 2);
		// Only the scheme is changed; the version code is raised as in the dialog test, so the
		// http address alone blocks the offer.
		version.addProperty("downloadUrl", "http://www.app-server.example/app/version/app.apk");
		ActivityController<MainActivity> c = Harness.openMain("zhangsan");
		c.windowFocusChanged(true);
		Harness.frames(c.get(), 400); // the check starts 300 ms after focus
		long end = System.currentTimeMillis() + 1500; // time for its answer to come back
		while (System.currentTimeMillis() < end) {
			Harness.frames(c.get(), 16);
		}
		// The check did run over TLS, so the missing dialog comes from the plain download address
		// and not from a missed request.
		assertTrue(Harness.server().secured().contains("/app/version/version.json"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
