/*
 * Immutable body for a delay request: the constructor sets the employee's id, name and department,
 * the task id and the two texts, and there are no setters.
 */
package net;

/**
 * 延时申请的参数
 */
public class Req_Work_Opt_Delay {

	public Req_Work_Opt_Delay(int empId, String empName, String deptName, int taskId,
			String remind, String content) {
		super();
		this.empId = empId;
		this.empName = empName;
		this.deptName = deptName;
		this.taskId = taskId;
		this.remind = remind;
		this.content = content;
	}

	private int empId;
	private String empName;
	private String deptName;
	private int taskId;
	private String remind;
	private String content;
}
