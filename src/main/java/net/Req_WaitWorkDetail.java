/*
 * Holds two int ids with plain accessors; both read 0 until their setters are called.
 */
package net;

/**
 * 公共类
 *
 */
public class Req_WaitWorkDetail {

	
	private int empId;
	private int teId;
	
	public int getEmpId() {
		return empId;
	}
	
	public void setEmpId(int empId) {
		this.empId = empId;
	}
	
	public int getTeId() {
		return teId;
	}
	
	public void setTeId(int teId) {
		this.teId = teId;
	}
	
}
