/*
 * Immutable body holding only the id of the task to pause.
 */
package net;

/**
 * 暂停工作的参数
 */
public class Req_Work_Opt_Pause {

	public Req_Work_Opt_Pause(int taskId) {
		super();
		this.taskId = taskId;
	}

	private int taskId;
}
