/*
 * Holds three int ids that the constructor sets together and that setters can change later.
 */
package net;

/**
 * 公共类
 *
 */
public class Req_TrackWorkDetail {


    /**
     * All three parameters are int, so passing employeeId, record_id and taskId in the wrong order
     * still compiles; keep this order.
     */
    public Req_TrackWorkDetail(int employeeId, int record_id, int taskId) {
        super();
        this.employeeId = employeeId;
        this.record_id = record_id;
        this.taskId = taskId;
    }
    
    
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
