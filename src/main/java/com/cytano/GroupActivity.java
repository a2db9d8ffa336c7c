/*
 * Shows the chat and praise thread for one work item passed in through the launching intent,
 * loading the full list from the server when the screen opens. Sending a message or a praise posts
 * it and gets back the whole updated list, which rebuilds the display the same way. The returned
 * list is split by type: type 1 goes to praises, which feed the count and the names line, and
 * everything else goes to messages, which back the list view. Long-pressing another user's message
 * sets replyTo, which changes the receiver id and the text sent by the next message.
 */
package com.cytano;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import beans.MessageBean;
import beans.MyResponse;
import beans.RequestParameter;
import beans.WorkToDoRespondItem;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.Json;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.Req_GroupMessageList;
import net.Req_SendMessage;

import org.json.JSONArray;
import org.json.JSONException;

import utils.CheckEmpty;
import utils.ToastUtils;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;

import xutils.view.annotation.event.OnClick;

/**
 * 交流群
 */
@ContentView(value = R.layout.activity_group)
public class GroupActivity extends BaseActivity {

	/**
	 * Message whose sender the next send replies to. It is set by a long press and cleared only
	 * after a successful send.
	 */
	private MessageBean replyTo = null;

	private ChatAdapter mAdapter;

	/**
	 * Read from the "WorkToDoRespondItem" intent extra; its record_id keys both the list request
	 * and the send request.
	 */
	private WorkToDoRespondItem mWorkToDoRespondItem;

	@ViewInject(R.id.lv_chat)
	private ListView mChatLV;

	@ViewInject(R.id.tv_praise_count)
	private TextView tv_praise_count;

	@ViewInject(R.id.tv_praise_names)
	private TextView tv_praise_names;

	@ViewInject(R.id.et_content)
	private EditText mContentET;

	@ViewInject(R.id.btn_send)
	private ImageButton mSendBT;

	@ViewInject(R.id.iv_praise)
	private TextView iv_praise;

	@ViewInject(R.id.right)
	private Button mRightBT;

	/**
	 * 消息数据
	 */
	private List<MessageBean> messages;

	/**
	 * 点赞消息
	 */
	private Set<MessageBean> praises;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setTouchDarkEffect(new int[] { R.id.right, R.id.iv_praise });
	}

	/**
	 * 控件事件点击
	 */
	@OnClick(value = { R.id.v_emp, R.id.btn_send, R.id.right, R.id.iv_praise })
	public void clickBtnInvoked(View v) {
		// Tapping v_emp or the right button simply closes the screen.
		switch (v.getId()) {
		case R.id.v_emp:
		case R.id.right:
			GroupActivity.this.finish();
			break;
		case R.id.btn_send:
			// Only when CheckEmpty accepts the field is the text checked again with the reply
			// prefix stripped. For example, with replyTo named Li, the text "@Li " becomes "", so
			// a toast is shown and nothing is sent.
			if (!CheckEmpty.checkEditText(mActivity, mContentET)) {
				if (TextUtils.isEmpty(replace(mContentET.getText().toString()))) {
					ToastUtils.showToast(mActivity, "请填写回复内容");
					return;
				}
				addItem(0);
			}
			break;
		case R.id.iv_praise:
			// This probe bean carries only the current user's id. When praises reports it as
			// present, nothing is sent; otherwise a praise (type 1) is posted, and an empty
			// praises set always posts.
			MessageBean mb = new MessageBean();
			mb.setSendId(user.UserId);
			if (praises != null && praises.size() > 0) {
				if (praises.contains(mb)) {
				} else {
					addItem(1);
				}
			} else {
				addItem(1);
			}
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setTouchDarkEffect(new View[] { iv_praise, mRightBT, mSendBT });
		messages = new ArrayList<MessageBean>();
		praises = new HashSet<MessageBean>();
		Bundle b = getIntent().getExtras();
		mWorkToDoRespondItem = (WorkToDoRespondItem) b.getSerializable("WorkToDoRespondItem");
		req = new Request("https://www.server.example/app/waitWork/message/list.do");
		// Asks for every message of this record, using the message_all mode, inside a
		// RequestParameter JSON body.
		Req_GroupMessageList messagelist = new Req_GroupMessageList(mWorkToDoRespondItem.record_id, Req_GroupMessageList.message_all);
		req.setHttpBody(new JsonBody(new RequestParameter(messagelist)));
		showCustomDialog();
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				if (api != null && api.ret == 0) {
					try {
						JSONArray array = new JSONArray(api.data.toString());
						if (array != null) {
							// Both collections are cleared before refilling, so each load replaces
							// the old data instead of adding to it.
							messages.clear();
							praises.clear();
							for (int i = 0; i < array.length(); i++) {
								MessageBean mb = Json.get().toObject(array.get(i).toString(), MessageBean.class);
								if (mb.getType() == 1) {
									praises.add(mb);
								} else {
									messages.add(mb);
								}
							}
							// A fresh adapter is set on each load, and the selection moves to the
							// last message so the newest one is in view.
							mAdapter = new ChatAdapter(mActivity, messages);
							mChatLV.setAdapter(mAdapter);
							mChatLV.setSelection(messages.size() - 1);
							initPrasie();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				toast("加载失败");
				dismissCustomDialog();
			}
		});

		// This runs straight after the request is queued, so it binds an adapter over the
		// still-empty list. The success callback then replaces this adapter.
		mAdapter = new ChatAdapter(GroupActivity.this.mActivity, messages);

		mChatLV.setAdapter(mAdapter);
		mChatLV.setSelection(messages.size() - 1);// 默认定在最下一个

		// 长按消息，在输入框中@发送者
		mChatLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly, because this list is what backs the adapter.
				MessageBean message = messages.get(position);
				if (message.getSendId() != user.UserId) {
					replyTo = message;
					mContentET.setText("@" + replyTo.getSendName() + " ");
					// The cursor goes to the trimmed length. For "@Li " that is 3, which puts it
					// just before the trailing space.
					mContentET.setSelection(mContentET.getText().toString().trim().length());
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	/**
	 * 添加一条聊天内容
	 * 
	 * @param type 0 为消息，1 为点赞
	 */
	private void addItem(int type) {
		req = new Request("https://www.server.example/app/waitWork/message/send.do");
		Req_SendMessage sendMessage;
		// A reply with no target, or one whose target sender id is 0, goes to receiver 0 with the
		// raw text. A real reply sends the target's id and the text with its "@name " prefix
		// removed.
		if (replyTo == null || replyTo.getSendId() == 0) {
			sendMessage = new Req_SendMessage(mWorkToDoRespondItem.record_id, user.UserId, 0, mContentET.getText()
					.toString(), type);
		} else {
			sendMessage = new Req_SendMessage(mWorkToDoRespondItem.record_id, user.UserId, replyTo.getSendId(),
					replace(mContentET.getText().toString()), type);
		}
		req.setHttpBody(new JsonBody(new RequestParameter(sendMessage)));
		asyncExcutor.execute(req, new HttpResponseHandler() {
			@Override
			protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
				dismissCustomDialog();
				MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
				// On success the server returns the full updated list, which is rebuilt exactly as
				// in initData. The input field and replyTo are reset only when ret is 0.
				if (api != null && api.ret == 0) {
					try {
						messages.clear();
						praises.clear();
						JSONArray array = new JSONArray(api.data.toString());
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								MessageBean mb = Json.get().toObject(array.get(i).toString(), MessageBean.class);
								if (mb.getType() == 1) {
									praises.add(mb);
								} else {
									messages.add(mb);
								}
							}
							mAdapter = new ChatAdapter(mActivity, messages);
							mChatLV.setAdapter(mAdapter);
							mChatLV.setSelection(messages.size() - 1);
							initPrasie();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mContentET.setText("");
					replyTo = null;
				}
			}

			@Override
			protected void onFailure(Response res, HttpException e) {
				dismissCustomDialog();
				toast("发送失败");
			}
		});
	}

	/**
	 * 点赞
	 */
	private void initPrasie() {
		// When praises is empty, both text views keep whatever they showed before.
		if (praises != null && praises.size() > 0) {
			// The count is wrapped in full-width parentheses, so 3 praises shows "（3）".
			tv_praise_count.setText("（" + praises.size() + "）");
			StringBuffer sb = new StringBuffer();
			for (MessageBean mb : praises) {
				// Each sender name is followed by two spaces, so the line ends with trailing
				// spaces.
				sb.append(mb.getSendName()).append("  ");
			}
			tv_praise_names.setText(sb.toString());
		}
	}

	/**
	 * Removes every occurrence of "@" + sender name + " " for the current replyTo. The string
	 * comes back unchanged when there is no reply target.
	 */
	private String replace(String old) {
		if (replyTo != null) {
			old = old.replace("@" + replyTo.getSendName() + " ", "");
		}
		return old;
	}
}
