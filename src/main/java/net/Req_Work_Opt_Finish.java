/*
 * Immutable body holding only the id of the task to finish.
 */
package net;

/**
 * 完成工作的参数
 */
public class Req_Work_Opt_Finish {

	public Req_Work_Opt_Finish(int taskId) {
		super();
		this.taskId = taskId;
	}

	private int taskId;
}
