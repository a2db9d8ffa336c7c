/*
 * Immutable body holding only the id of the task for another reminder.
 */
package net;

/**
 * 再次提醒工作的参数
 */
public class Req_Work_Opt_Remind {

	public Req_Work_Opt_Remind(int taskId) {
		super();
		this.taskId = taskId;
	}

	private int taskId;
}
