/*
 * Checks the attachment paths of the work screens, with native graphics so real JPEGs are encoded
 * and decoded: photos picked through a gallery intent are compressed into Constant.OUTPUTDIR and
 * shown as thumbnails, sent with UploadService, then downloaded into Constant.UPLOAD_DIR and
 * opened with an ACTION_VIEW intent. setUp signs in and makes both folders. Helpers create work
 * items over HTTP with the app's own request classes, so each test starts at the screen it
 * examines. Pickers are answered through the activity's shadow, and services a screen starts are
 * built and started by the test.
 */
package com.cytano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import beans.MyResponse;
import beans.People;
import beans.RequestParameter;
import beans.SelectData;
import beans.TrackWorkDetailBean;
import beans.WorkToDoRespondItem;

import com.google.gson.JsonObject;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;

import net.Req_NewWork;
import net.Req_TrackWorkDetail;
import utils.Constant;
import utils.file.AttachmentInfo;
import utils.file.UploadService;

/** Attachments picked in a form, uploaded, listed, downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {

	/**
	 * The application context, set in setUp and used for HTTP clients and intents.
	 */
	private Context app;

	@Rule
	public final TestRule standIn = Harness.standIn();

	@Before
	public void setUp() {
		// Every test starts signed in as zhangsan; some switch user later.
		app = RuntimeEnvironment.getApplication();
		Harness.loginAs(app, "zhangsan", "123456");
		// The folders MainActivity makes when the app starts.
		new File(Constant.OUTPUTDIR).mkdirs();
		new File(Constant.UPLOAD_DIR).mkdirs();
	}

	/** A photo in the phone's gallery. */
	private static File photo(String name) throws Exception {
		// A 64 x 48 JPEG of one solid colour at quality 90, written into the gallery folder under
		// name.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Answers the screen's last request for a result (a picker) with RESULT_OK and data. */
	private static ShadowActivity.IntentForResult answer(Activity a, Intent data) {
		// Takes the latest for-result start, answers it with RESULT_OK, then also takes that start
		// from the plain started-activity queue, so later getNextStartedActivity checks see only
		// activities started afterwards.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		shadowOf(a).getNextStartedActivity();
		return asked;
	}

	/** Taps "add attachment" and picks the photo in the gallery the app asks for. */
	private static void pick(Activity form, File photo) {
		form.findViewById(R.id.addAttachmentBtn).performClick();
		ShadowActivity.IntentForResult asked = answer(form, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals("image/*", asked.intent.getType());
		// The picker must be a get-content request for images with request code 105.
		assertEquals(105, asked.requestCode);
	}

	private static GridView waitCells(Activity form, int n) {
		GridView grid = (GridView) form.findViewById(R.id.attachmentGridView);
		// Waits for both the adapter count and the drawn children, since cells are then read with
		// getChildAt.
		Harness.idleUntil(() -> grid.getAdapter().getCount() == n && grid.getChildCount() == n, 10000);
		return grid;
	}

	private static void waitThumbnail(GridView grid, int cell) {
		Harness.idleUntil(() -> {
			Drawable d = ((ImageView) grid.getChildAt(cell).findViewById(R.id.image)).getDrawable();
			// The thumbnail counts as loaded once the image view holds a BitmapDrawable with a
			// bitmap.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		}, 10000);
	}

	private JsonObject post(String url, Object data) {
		Request req = new Request(url);
		// The body is the data wrapped in RequestParameter and sent as JSON through the Apache
		// client.
		req.setHttpBody(new JsonBody(new RequestParameter(data)));
		MyResponse.ApiResult api = LiteHttpClient.newApacheHttpClient(app).execute(req)
				.getObject(MyResponse.ApiResult.class);
		// Any ret other than 0 fails the test, with the server's msg as the message.
		assertEquals(api.msg, 0, api.ret);
		// Returns data only when it is a JSON object, otherwise null.
		return api.data.isJsonObject() ? api.data.getAsJsonObject() : null;
	}

	/** The first item of an employee's box ("getTask..." to-do, "myTask..." in progress). */
	private WorkToDoRespondItem firstOfBox(String path, int employeeId) {
		JsonObject q = new JsonObject();
		q.addProperty("employeeId", employeeId);
		// path is "get" or "my", which selects the endpoint of the to-do or the in-progress box.
		JsonObject data = post("http://www.server.example/app/" + path + "TaskAndProAndMetting.do", q);
		// Reads element 0 of the list, so the box must hold at least one item.
		return new com.google.gson.Gson().fromJson(data.getAsJsonArray("list").get(0), WorkToDoRespondItem.class);
	}

	/** zhangsan sends lisi a work item with one stored file; returns zhangsan's item of it. */
	private WorkToDoRespondItem itemWithFile(String name, byte[] bytes) {
		// Stores the file with the server first; its id is then tied to the work item through
		// fileids.
		int fileId = Harness.server().store().addFile(name, bytes).id;
		Req_NewWork w = new Req_NewWork();
		w.setCompanyId(1);
		w.setEmpId(50);
		w.setTheme("季度报告");
		w.setContent("请查看附件");
		w.setRemind("三天内");
		w.setReceiverIds(new Integer[] { 51 });
		w.setFileids(String.valueOf(fileId));
		post("http://server.example/app/newWork.do", w);
		// The sender's own box gives back the item just created, as the first entry of the
		// in-progress box.
		return firstOfBox("my", 50);
	}

	/** Opens the sender's detail screen and taps the first attachment. */
	private TrackWorkDetailActivity tapInTrack(WorkToDoRespondItem item) {
		Intent intent = new Intent(app, TrackWorkDetailActivity.class).putExtra("WorkToDoRespondItem", item);
		TrackWorkDetailActivity track = Robolectric.buildActivity(TrackWorkDetailActivity.class, intent).setup().get();
		tapFirst(track);
		return track;
	}

	private static void tapFirst(Activity detail) {
		ListView list = (ListView) detail.findViewById(R.id.attachmentList);
		Harness.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	/** The file the app asked the phone to open. */
	private static File opened(Activity a) {
		// Waits for the next started activity and expects a view intent whose data is a file URI.
		Intent view = Harness.nextStarted(a, 10000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return new File(view.getData().getPath());
	}

	/** A new-work form with its theme, content, reminder and one receiver (李四) filled in. */
	private CreateWorkActivity filledForm() {
		CreateWorkActivity form = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		((EditText) form.findViewById(R.id.et_theme)).setText("巡检");
		((EditText) form.findViewById(R.id.et_content)).setText("现场照片见附件");
		form.findViewById(R.id.sp_work_remind).performClick();
		// The reminder picker returns its choice in the "time" extra.
		answer(form, new Intent().putExtra("time", "一小时内"));
		form.findViewById(R.id.ll_sendto).performClick();
		// The receiver is placed in SelectData.people before the empty result arrives; the result
		// intent itself carries nothing.
		SelectData.people.put(51, new People(51, "研发部", "0-1-2-", "李四", 2));
		answer(form, new Intent());
		return form;
	}

	/**
	 * A photo picked in the new-work form is compressed, shown, uploaded on send and tied to the
	 * new item; the receiver sees it in the item's detail, and a tap downloads and opens it.
	 */
	@Test
	public void pickedImageBecomesDownloadableAttachment() throws Exception {
		CreateWorkActivity form = filledForm();

		pick(form, photo("site.jpg"));
		GridView grid = waitCells(form, 1);
		waitThumbnail(grid, 0);
		// The compressed copy keeps the picked file's name in the output folder.
		File compressed = new File(Constant.OUTPUTDIR + "site.jpg");
		assertTrue(compressed.length() > 0);

		form.findViewById(R.id.btn_send).performClick();
		// Sending starts UploadService; the test builds and starts it itself, with flags 0 and
		// start id 1.
		Intent upload = shadowOf(form).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		// A longer wait, since the upload and the send both have to be answered.
		Harness.idleUntil(form::isFinishing, 15000);

		Harness.loginAs(app, "lisi", "123456");
		Intent intent = new Intent(app, WorkDetailActivity.class)
				.putExtra("WorkToDoRespondItem", firstOfBox("get", 51));
		WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, intent).setup().get();
		tapFirst(detail);
		File got = opened(detail);
		// The download lands in the upload folder under the attachment's name.
		assertEquals(new File(Constant.UPLOAD_DIR + "site.jpg").getCanonicalPath(), got.getCanonicalPath());
		// The bytes received match the compressed copy, so what was uploaded is the compressed
		// file.
		assertArrayEquals(Files.readAllBytes(compressed.toPath()), Files.readAllBytes(got.toPath()));
	}

	/** A copy already in the upload folder is opened as it is, without downloading. */
	@Test
	public void downloadedCopyOpensWithoutDownload() throws Exception {
		WorkToDoRespondItem item = itemWithFile("plan.txt", "server".getBytes(StandardCharsets.UTF_8));
		File copy = new File(Constant.UPLOAD_DIR + "plan.txt");
		// The local copy differs from the server's content, so "local" left unchanged proves that
		// nothing was downloaded.
		Files.write(copy.toPath(), "local".getBytes(StandardCharsets.UTF_8));

		TrackWorkDetailActivity track = tapInTrack(item);
		assertEquals(copy.getCanonicalPath(), opened(track).getCanonicalPath());
		assertEquals("local", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	/** The main screen empties both folders as it starts, so a copy left there earlier is downloaded anew. */
	@Test
	public void mainScreenEmptiesBothFolders() throws Exception {
		WorkToDoRespondItem item = itemWithFile("plan.txt", "server".getBytes(StandardCharsets.UTF_8));
		for (String name : new String[] { "plan.txt", "old.jpg" }) {
			Files.write(new File(Constant.OUTPUTDIR + name).toPath(), "stale".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(Constant.UPLOAD_DIR + name).toPath(), "stale".getBytes(StandardCharsets.UTF_8));
		}

		Harness.openMain("zhangsan");
		// Both folders are empty after the main screen has started.
		assertEquals(0, new File(Constant.OUTPUTDIR).list().length);
		assertEquals(0, new File(Constant.UPLOAD_DIR).list().length);
		File got = opened(tapInTrack(item));
		// Content "server" shows that the file was fetched again rather than taken from the
		// deleted stale copy.
		assertEquals("server", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * In the edit form a server attachment shows its downloaded thumbnail; that leaves the
	 * attachment's own place free, so opening it later in the detail screen downloads the file.
	 */
	@Test
	public void thumbnailDoesNotBlockLaterDownload() throws Exception {
		// A real JPEG, so the edit form can decode it into a thumbnail.
		byte[] bytes = Files.readAllBytes(photo("report.jpg").toPath());
		WorkToDoRespondItem item = itemWithFile("report.jpg", bytes);
		EditWorkActivity edit = openEdit(item);
		waitThumbnail(waitCells(edit, 1), 0);

		File got = opened(tapInTrack(item));
		assertTrue(got.isFile());
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
	}

	private EditWorkActivity openEdit(WorkToDoRespondItem item) {
		// Fetches the item's detail as sender 50 and passes it to the edit screen as the
		// Serializable "WorkDetail" extra.
		JsonObject detail = post("http://www.taskhub.example/app/mine.do",
				new Req_TrackWorkDetail(50, item.record_id, item.id));
		Bundle extras = new Bundle();
		extras.putSerializable("WorkDetail", new com.google.gson.Gson().fromJson(detail, TrackWorkDetailBean.class));
		Intent intent = new Intent(app, EditWorkActivity.class).putExtras(extras);
		return Robolectric.buildActivity(EditWorkActivity.class, intent).setup().get();
	}

	/**
	 * Long-press turns on delete mode for every cell; a server attachment can't be deleted, a
	 * picked one is removed; a tap on a picture leaves delete mode.
	 */
	@Test
	public void deleteModeRemovesOnlyLocalAttachments() throws Exception {
		EditWorkActivity edit = openEdit(itemWithFile("old.jpg", Files.readAllBytes(photo("old.jpg").toPath())));
		waitCells(edit, 1);
		pick(edit, photo("new.jpg"));
		GridView grid = waitCells(edit, 2);

		// A long press on the picked cell puts both cells into delete mode.
		grid.getChildAt(1).findViewById(R.id.image).performLongClick();
		Harness.idleUntil(() -> grid.getChildAt(0).findViewById(R.id.deleteBtn).getVisibility() == View.VISIBLE
				&& grid.getChildAt(1).findViewById(R.id.deleteBtn).getVisibility() == View.VISIBLE, 5000);

		// Cell 0 is the server's attachment, loaded before the pick; its delete is refused and
		// both cells stay.
		grid.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		assertEquals("远程附件不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());

		// Deleting the picked cell leaves one cell, still in delete mode.
		grid.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
		waitCells(edit, 1);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.deleteBtn).getVisibility());
		// A tap on the picture only leaves delete mode; no activity is started to show it.
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		Harness.idleUntil(() -> grid.getChildAt(0).findViewById(R.id.deleteBtn).getVisibility() == View.GONE, 5000);
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	/** A large picked photo is saved within the 400 KB that its compression aims at. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void pickedPhotoIsSavedWithinItsTarget() throws Exception {
		// A 1080 x 1920 photo of noise, the screen's size: large at any quality.
		int[] pixels = new int[1080 * 1920];
		// A fixed seed gives the same noise on every run.
		java.util.Random random = new java.util.Random(1);
		for (int i = 0; i < pixels.length; i++) {
			// Every pixel is opaque, with random colour bits.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		File big = new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg");
		big.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(big)) {
			Bitmap.createBitmap(pixels, 1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		CreateWorkActivity form = Robolectric.buildActivity(CreateWorkActivity.class).setup().get();
		pick(form, big);
		waitThumbnail(waitCells(form, 1), 0);
		long saved = new File(Constant.OUTPUTDIR + "big.jpg").length();
		// Integer division: 409999 bytes gives 400 and passes, 410624 bytes gives 401 and fails.
		assertTrue(saved + " bytes", saved > 0 && saved / 1024 <= 400); // KB as the compression counts them
	}

	/** Runs the upload the form started and waits until the stand-in has answered it. */
	@SuppressWarnings("unchecked")
	private static void uploaded(Activity form) throws Exception {
		// Runs the service the form started, then polls the first AttachmentInfo of the intent's
		// attachmentList every 10 ms until it holds a non-empty response, failing after 10 seconds
		// of wall time.
		Intent upload = shadowOf(form).getNextStartedService();
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		AttachmentInfo sent = ((ArrayList<AttachmentInfo>) upload.getSerializableExtra("attachmentList")).get(0);
		long end = System.currentTimeMillis() + 10000;
		while (sent.getResponse() == null || sent.getResponse().isEmpty()) {
			assertTrue("no upload", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Sends, the upload runs, the send fails with the server stopped; a second tap sends without uploading. */
	private static void sendAgain(Activity form, int button, String failure) throws Exception {
		form.findViewById(button).performClick();
		uploaded(form);
		// The server stops only after the upload, so only the send itself fails.
		Harness.server().stop();
		Harness.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 10000);
		Harness.startServer();
		// The second tap with the server back must finish the form without starting another upload
		// service.
		form.findViewById(button).performClick();
		Harness.idleUntil(form::isFinishing, 10000);
		assertNull(shadowOf(form).getNextStartedService());
	}

	/**
	 * A finish or a new work that failed, the server out of reach, after its attachment was
	 * uploaded is sent again on the next tap, without uploading the file again.
	 */
	@Test
	public void sendAgainAfterUploadedAttachment() throws Exception {
		Harness.loginAs(app, "wangwu", "123456");
		// The finish screen is opened for task 311.
		Intent intent = new Intent(app, CompleteActivity.class).putExtra("taskId", 311);
		CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, intent).setup().get();
		((EditText) complete.findViewById(R.id.et_content)).setText("报表已交");
		// This button opens a picker, answered with a gallery photo.
		complete.findViewById(R.id.btn_time).performClick();
		answer(complete, new Intent().setData(Uri.fromFile(photo("sheet.jpg"))));
		waitCells(complete, 1);
		sendAgain(complete, R.id.bt_delay_ok, "获取数据失败");

		Harness.loginAs(app, "zhangsan", "123456");
		CreateWorkActivity form = filledForm();
		pick(form, photo("site.jpg"));
		waitCells(form, 1);
		sendAgain(form, R.id.btn_send, "新建工作失败");
		// The item created on the second tap is first in the sender's in-progress box.
		assertEquals("巡检", firstOfBox("my", 50).content);
	}

	/**
	 * A download that fails, for want of the upload folder or of an answer, closes its dialog
	 * and says so, in the sender's and in the receiver's detail screen.
	 */
	@Test
	public void failedDownloadClosesDialogAndSaysSo() throws Exception {
		WorkToDoRespondItem item = itemWithFile("plan.txt", "server".getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent(app, TrackWorkDetailActivity.class).putExtra("WorkToDoRespondItem", item);
		TrackWorkDetailActivity track = Robolectric.buildActivity(TrackWorkDetailActivity.class, intent).setup().get();
		Harness.loginAs(app, "lisi", "123456");
		intent = new Intent(app, WorkDetailActivity.class).putExtra("WorkToDoRespondItem", firstOfBox("get", 51));
		WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.attachmentList);
		Harness.idleUntil(() -> list.getChildCount() > 0, 10000);

		File folder = new File(Constant.UPLOAD_DIR);
		// With the upload folder deleted, the first download fails for lack of it, not for lack of
		// an answer.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		assertTrue(folder.delete());
		tapFirst(track);
		// The tap shows the download dialog at once; the failure toast must close it.
		assertTrue(track.mDialog.isShowing());
		Harness.idleUntil(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(track.mDialog.isShowing());

		// The folder is back and the server is stopped, so the second round fails for want of an
		// answer.
		folder.mkdirs();
		Harness.server().stop();
		for (BaseActivity screen : new BaseActivity[] { track, detail }) {
			// The sender's screen shows mDialog, the receiver's customProgressDialog.
			Dialog dialog = screen == track ? track.mDialog : detail.customProgressDialog;
			// Toasts are reset so the wait sees this tap's toast, not the earlier one with the
			// same text.
			ShadowToast.reset();
			tapFirst(screen);
			assertTrue(dialog.isShowing());
			Harness.idleUntil(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
			// 300 ms of looper time pass after the toast before the dialog is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertFalse(dialog.isShowing());
		}
	}
}
