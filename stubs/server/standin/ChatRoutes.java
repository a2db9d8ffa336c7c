/*
 * Stand-in for the app's backend (test code only): the chat on a work item. Messages are kept per
 * item under the item's record id (the requests' "taskId"), oldest first; a praise is a message of
 * type 1. Both calls answer with the item's whole list in the MessageBean shape.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatRoutes {

	/** One chat message as the app reads it (beans.MessageBean). */
	static class Message {
		int type;
		int sendId;
		String sendName;
		int replyId;
		String replyName;
		String content;
	}

	static void register(StandInServer s) {
		final Store store = s.store();
		final Map<Integer, List<Message>> chats = new HashMap<Integer, List<Message>>();

		s.route("/app/waitWork/message/list.do", new Route() {
			@Override
			public Object handle(Call c) {
				return list(chats, c.num("taskId"));
			}
		});

		s.route("/app/waitWork/message/send.do", new Route() {
			@Override
			public Object handle(Call c) {
				Store.Employee sender = store.employee(c.num("sendId"));
				if (sender == null) {
					throw new Refuse("发送失败");
				}
				Message m = new Message();
				m.type = c.num("type");
				m.sendId = sender.id;
				m.sendName = sender.realName;
				m.content = c.str("content");
				Store.Employee target = store.employee(c.num("replyId"));
				if (target != null) {
					m.replyId = target.id;
					m.replyName = target.realName;
				}
				List<Message> chat = list(chats, c.num("taskId"));
				chat.add(m);
				return chat;
			}
		});
	}

	private static List<Message> list(Map<Integer, List<Message>> chats, int recordId) {
		List<Message> chat = chats.get(recordId);
		if (chat == null) {
			chat = new ArrayList<Message>();
			chats.put(recordId, chat);
		}
		return chat;
	}
}
