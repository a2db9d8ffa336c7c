/*
 * Immutable body for one chat message or praise: the constructor sets every field, no setter
 * exists, and nothing in the class reads the fields.
 */
package net;

/**
 * 发送交流消息的参数
 * type 0 is a message, 1 a praise; replyId 0 means the message replies to nobody.
 */
public class Req_SendMessage {

	public Req_SendMessage(int taskId, int sendId, int replyId, String content, int type) {
		super();
		this.taskId = taskId;
		this.sendId = sendId;
		this.replyId = replyId;
		this.content = content;
		this.type = type;
	}

	private int taskId;
	private int sendId;
	private int replyId;
	private String content;
	private int type;
}
