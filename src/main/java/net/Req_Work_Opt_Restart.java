/*
 * Immutable body holding only the id of the task to restart.
 */
package net;

/**
 * 重启工作的参数
 */
public class Req_Work_Opt_Restart {

	public Req_Work_Opt_Restart(int taskId) {
		super();
		this.taskId = taskId;
	}

	private int taskId;
}
