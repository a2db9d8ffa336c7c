/*
 * Body of the new-work request, filled through setters only. Ints that are not set stay 0, and id
 * arrays that are not set stay null, which Gson leaves out by default. Who receives the work and
 * who follows it are each given three ways: person ids, department ids and group ids.
 */
package net;

/**
 * 新建工作请求的参数
 * The field names are the JSON keys; fileids stays null (left out) until set.
 */
public class Req_NewWork {
	private int companyId;
	private int empId;
	private String empName;
	private int deptId;
	private String deptName;
	private String content;
	private String remind;
	/**
	 * category, star and type are passed on as given; nothing here checks their values.
	 */
	private int category;
	private int star;
	private int type;
	private String theme;
	/**
	 * These are Integer arrays, not int arrays, so elements may be null. An empty array differs
	 * from null: Gson sends an empty array as [] but leaves a null one out.
	 */
	private Integer[] listenerIds;
	private Integer[] listenerDeptIds;
	private Integer[] listenerGroupIds;
	private Integer[] receiverIds;
	private Integer[] receiverDeptIds;
	private Integer[] receiverGroupIds;
	private String fileids;

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setEmpId(int empId) {
		this.empId = empId;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setListenerIds(Integer[] listenerIds) {
		this.listenerIds = listenerIds;
	}

	public void setListenerDeptIds(Integer[] listenerDeptIds) {
		this.listenerDeptIds = listenerDeptIds;
	}

	public void setListenerGroupIds(Integer[] listenerGroupIds) {
		this.listenerGroupIds = listenerGroupIds;
	}

	public void setReceiverIds(Integer[] receiverIds) {
		this.receiverIds = receiverIds;
	}

	public void setReceiverDeptIds(Integer[] receiverDeptIds) {
		this.receiverDeptIds = receiverDeptIds;
	}

	public void setReceiverGroupIds(Integer[] receiverGroupIds) {
		this.receiverGroupIds = receiverGroupIds;
	}

	public void setFileids(String fileids) {
		this.fileids = fileids;
	}
}
