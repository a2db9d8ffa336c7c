/*
 * Message or praise as read from the work item's chat data; sendId is the only field that can be
 * changed locally.
 */
package beans;

/**
 * One chat message of a work item. type 0 is a message, 1 a praise; replyId &lt;= 0 means it
 * replies to nobody. Two messages are equal when they have the same sender, so a set of praises
 * holds one per person.
 */
public class MessageBean {
	private int type;
	private int sendId;
	private String sendName;
	private int replyId;
	private String replyName;
	private String content;

	public int getType() {
		return type;
	}

	public int getSendId() {
		return sendId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public int getReplyId() {
		return replyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getContent() {
		return content;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MessageBean))
			return false;
		// Only the sender counts: type, reply target and content are ignored, so List.contains or
		// remove matches any message from that person.
		return sendId == ((MessageBean) o).sendId;
	}

	@Override
	public int hashCode() {
		// Returning sendId keeps hashCode in step with equals.
		return sendId;
	}
}
