/*
 * Immutable body holding only the id of the task to end.
 */
package net;

/**
 * 结束工作的参数
 */
public class Req_Work_Opt_End {

	public Req_Work_Opt_End(int taskId) {
		super();
		this.taskId = taskId;
	}

	private int taskId;
}
