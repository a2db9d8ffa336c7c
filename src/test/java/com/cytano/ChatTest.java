/*
 * Tests the chat screen of one work item, GroupActivity for record 7, under Robolectric while a
 * StandInServer answers its requests. Each test first writes messages to the server directly
 * through chat(). It then opens the screen, waits for the list to fill, and acts on rows or the
 * input field. Finally it checks both the views and the chat the server now holds. The standIn
 * rule clears static state and starts the server before setUp logs the test user in, so the screen
 * and the direct requests use one stored session.
 */
package com.cytano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import beans.MessageBean;
import beans.MyResponse;
import beans.RequestParameter;
import beans.WorkToDoRespondItem;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;

import net.Req_GroupMessageList;
import net.Req_SendMessage;

/** The chat on a work item (GroupActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The work item's record id, which keys its chat. */
	private static final int RECORD = 7;

	/**
	 * Application context from Robolectric, set again in setUp for every test; the helpers use it
	 * for the HTTP client and for intents.
	 */
	private Context app;

	@Rule
	public final TestRule standIn = Harness.standIn();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// loginAs fails the test at once if the server refuses, so no test starts without a stored
		// login.
		Harness.loginAs(app, "zhangsan", "123456");
	}

	/** The item's chat as the stand-in keeps it, optionally after sending one message. */
	private List<MessageBean> chat(Object send) {
		// A null argument only lists the chat. Anything else is posted to send.do. Both replies
		// carry the chat as a JSON array in data, so the same parse loop below serves either.
		String path = send == null ? "list" : "send";
		Request req = new Request("http://www.server.example/app/waitWork/message/" + path + ".do");
		req.setHttpBody(new JsonBody(new RequestParameter(send == null ? new Req_GroupMessageList(RECORD, 1) : send)));
		// The URL is plain http. Harness routes both http and https through the server as a proxy,
		// so this still reaches it.
		MyResponse.ApiResult api = LiteHttpClient.newApacheHttpClient(app).execute(req)
				.getObject(MyResponse.ApiResult.class);
		// Any ret other than 0 fails here, so a bad seed shows up at the seeding call rather than
		// in a later assertion.
		assertEquals(0, api.ret);
		List<MessageBean> out = new ArrayList<MessageBean>();
		// getAsJsonArray throws if data is not an array, which stops the test with that exception.
		for (JsonElement e : api.data.getAsJsonArray()) {
			out.add(new Gson().fromJson(e, MessageBean.class));
		}
		return out;
	}

	private MessageBean last() {
		List<MessageBean> all = chat(null);
		// This assumes the server lists messages oldest first. An empty chat throws
		// IndexOutOfBoundsException, so callers use it only after a send.
		return all.get(all.size() - 1);
	}

	/** Opens the chat as the detail screens' "right" button does. */
	private GroupActivity open() {
		WorkToDoRespondItem item = new WorkToDoRespondItem();
		item.id = 3;
		// The seeded messages are keyed by record_id, so this must equal RECORD for the screen to
		// show them.
		item.record_id = RECORD;
		Intent intent = new Intent(app, GroupActivity.class);
		intent.putExtra("WorkToDoRespondItem", item);
		// setup() runs create, start and resume, which is where the screen starts its first load;
		// the reply arrives later on the looper.
		return Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
	}

	/** Waits until the chat lists that many messages (at least one: the list starts empty). */
	private static void waitRows(GroupActivity chat, final int rows) {
		final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// The row count alone is not enough, because getChildAt needs laid-out child views. As a
		// result, rows = 0 could never pass here.
		Harness.idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0, 10000);
	}

	private static void longPress(GroupActivity chat, int row) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// The listener is called directly instead of through a touch. Row serves as both position
		// and id, and getChildAt(row) only matches while the first visible row is row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
	}

	private static void send(GroupActivity chat, String text) {
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		// The text is appended rather than replaced, so an "@name " prefix left by a long press
		// stays in front of the new text.
		input.setText(input.getText() + text);
		// The click only starts the request; callers wait for the new row with waitRows.
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Another's message is listed; a long-press replies to its sender, and the reply is listed. */
	@Test
	public void replyToAnotherMessage() {
		// Seeding shows the order of the arguments: record, sender id, reply-to id, content and
		// type. Here user 51 posts a plain message (type 0) that replies to nobody (0).
		chat(new Req_SendMessage(RECORD, 51, 0, "下午三点开会", 0));
		GroupActivity chat = open();
		waitRows(chat, 1);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// The sender's name is shown in head_imageView, which the screen treats as a TextView.
		assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.head_imageView)).getText().toString());
		assertEquals("下午三点开会", ((TextView) list.getChildAt(0).findViewById(R.id.reply_textView)).getText().toString());

		longPress(chat, 0);
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		// A long press on someone else's row puts "@" plus their name and a space into the field.
		assertEquals("@李四 ", input.getText().toString());
		// The field now holds the prefix plus the new text. The server still stores only the new
		// text, with reply id 51, as the asserts below show.
		send(chat, "收到");
		waitRows(chat, 2);

		MessageBean sent = last();
		assertEquals(50, sent.getSendId());
		assertEquals(51, sent.getReplyId());
		assertEquals("收到", sent.getContent());
		View row = list.getChildAt(1);
		assertEquals("张三", ((TextView) row.findViewById(R.id.head_imageView)).getText().toString());
		// replayName is shown on this row because it is a reply, and it holds the name of the
		// person replied to.
		assertEquals(View.VISIBLE, row.findViewById(R.id.replayName).getVisibility());
		assertEquals("李四", ((TextView) row.findViewById(R.id.replayName)).getText().toString());
		// The input is emptied once the send succeeds.
		assertEquals("", input.getText().toString());
		// The helper's own requests use plain http. These entries therefore show that the screen
		// itself sent both list and send over TLS.
		assertTrue(Harness.server().secured().contains("/app/waitWork/message/list.do"));
		assertTrue(Harness.server().secured().contains("/app/waitWork/message/send.do"));
	}

	/** One praise per person: a second tap sends nothing; praises show in the header, not the list. */
	@Test
	public void praiseOncePerPerson() {
		// Type 1 marks a praise, as the count below confirms.
		chat(new Req_SendMessage(RECORD, 51, 0, "赞", 1));
		GroupActivity chat = open();
		final TextView count = (TextView) chat.findViewById(R.id.tv_praise_count);
		// Praises never become rows, so the test waits on the header counter, written inside
		// full-width brackets, instead of using waitRows.
		Harness.idleUntil(() -> "（1）".equals(count.getText().toString()), 10000);

		chat.findViewById(R.id.iv_praise).performClick();
		Harness.idleUntil(() -> "（2）".equals(count.getText().toString()), 10000);
		assertTrue(((TextView) chat.findViewById(R.id.tv_praise_names)).getText().toString().contains("张三"));

		// chat.req holds the screen's latest request object. If the same instance is still there
		// after the second tap, no new request was built.
		Request praised = chat.req;
		chat.findViewById(R.id.iv_praise).performClick();
		assertSame(praised, chat.req);
		// Only type 1 entries are counted: one from the seed and one from the first tap, so a
		// duplicate praise would make this 3.
		int praises = 0;
		for (MessageBean m : chat(null)) {
			praises += m.getType() == 1 ? 1 : 0;
		}
		assertEquals(2, praises);
		// The list is empty because praises are kept out of it.
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
	}

	/** An empty message shakes the field; a bare "@name " toasts; neither is sent. */
	@Test
	public void emptyMessagesAreNotSent() {
		chat(new Req_SendMessage(RECORD, 51, 0, "在吗", 0));
		GroupActivity chat = open();
		waitRows(chat, 1);
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		// This records the load request, so the test can later show that neither empty attempt
		// replaced it.
		Request loaded = chat.req;

		// A blank text counts as empty. The field gets a shake animation and no toast is shown.
		send(chat, "  ");
		assertNotNull(input.getAnimation());
		assertNull(ShadowToast.getLatestToast());

		longPress(chat, 0);
		// The field holds only the "@name " prefix. Appending nothing leaves no reply text, which
		// produces a toast instead of the shake.
		send(chat, "");
		assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
		assertSame(loaded, chat.req);
		// The server still holds only the seeded message.
		assertEquals(1, chat(null).size());
	}

	/** Long-pressing one's own message picks no reply target, and a reply target lasts one message. */
	@Test
	public void replyTargetLastsOneMessage() {
		// Sender 50 is the logged-in user, so row 0 is the user's own message and row 1 is someone
		// else's.
		chat(new Req_SendMessage(RECORD, 50, 0, "我先说", 0));
		chat(new Req_SendMessage(RECORD, 51, 0, "我后说", 0));
		GroupActivity chat = open();
		waitRows(chat, 2);
		EditText input = (EditText) chat.findViewById(R.id.et_content);

		// A long press on the user's own row adds no prefix and sets no reply target.
		longPress(chat, 0);
		assertEquals("", input.getText().toString());
		send(chat, "补充一句");
		waitRows(chat, 3);
		assertEquals(0, last().getReplyId());

		// Long-pressing row 1 targets user 51 for the next message only.
		longPress(chat, 1);
		send(chat, "好的");
		waitRows(chat, 4);
		assertEquals(51, last().getReplyId());

		send(chat, "大家辛苦");
		waitRows(chat, 5);
		// A plain send after the reply carries reply id 0 again, so the target was cleared by the
		// previous send.
		assertEquals(0, last().getReplyId());
		assertEquals("大家辛苦", last().getContent());
	}
}
