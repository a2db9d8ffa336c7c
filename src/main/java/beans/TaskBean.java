/*
 * Work item record that mixes public fields with private, getter-only ones; being Serializable, it
 * can go into an Intent or Bundle.
 */
package beans;

import java.io.Serializable;

/**
 * The work item itself (JSON "task" in the waiting-work detail, "tasks" in the tracked detail).
 * status: 1 doing, 2 done by the receivers, 3 overtime, 4 finished by the sender, 5 paused,
 * 6 cancelled. Times are epoch milliseconds.
 */
public class TaskBean implements Serializable {
	public int id;
	public int status;
	/**
	 * mettingId is public and has no getter, so it is read directly.
	 */
	public int mettingId;
	public int sendId;
	public String remind;
	public String content;
	public String theme;
	private long createTime;
	private long completeTime;
	private String sendName;
	private int del;
	/**
	 * Comma-separated departLevel of each receiver, in recevierInfo order.
	 */
	private String receiveDepartLevels;

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * setStatus is the only setter, so status is the one value that outside code can change after
	 * loading.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getTheme() {
		return theme;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCompleteTime() {
		return completeTime;
	}

	public String getSendName() {
		return sendName;
	}

	public int getDel() {
		return del;
	}

	public String getReceiveDepartLevels() {
		return receiveDepartLevels;
	}
}
