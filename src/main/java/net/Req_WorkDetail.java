/*
 * Holds the same three int ids as Req_TrackWorkDetail but has no constructor, so each reads 0
 * until its setter is called.
 */
package net;

/**
 * 公共类
 *
 */
public class Req_WorkDetail {



	private int employeeId;
	private int record_id;
	private int taskId;



    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

}
