/*
 * Mutable bean of request fields: task and record ids, company, department and employee ids,
 * recipient and watcher id arrays, classification numbers, and text and file details. It has no
 * logic. Each getter returns its field and each setter assigns it directly, so arrays are shared
 * by reference rather than copied.
 */
package net;

public class Req_EditWork {
	/**
	 * taskId and record_id are primitive int and read 0 when unset. The boxed Integer fields below
	 * read null until set, so callers that unbox them must set them first.
	 */
	int taskId;
	int record_id;
	Integer companyId;
	Integer dept_id;
	Integer employeeId;
	String employeeName;
	String dept_name;
	/**
	 * These id arrays have type Integer[], the same shape that CreateUtil.getUserIDs and
	 * getDepartmentIDs build from the current people and department selection.
	 */
	Integer[] employee;
	Integer[] attentionEmployee;
	Integer[] deptIds;
	Integer[] attentionDept;
	Integer[] receiverGroupIds;
	Integer[] listenerGroupIds;
	/**
	 * Category, Star and Type in this package each hold one constant, with values 0, 1 and 1,
	 * named after these fields.
	 */
	Integer category;
	Integer star;
	Integer type;
	Integer fileStatus;
	String remind;
	String theme;
	String content;
	/**
	 * fileids and upfilesizes are Strings, while upfileSize below is a separate Integer whose name
	 * differs only in letter case, so keep them apart when mapping.
	 */
	String fileids;
	String upfilesizes;
	Integer upfileSize;
	
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public Integer getCompanyId() {
		return companyId;
	}
	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}
	public Integer getDept_id() {
		return dept_id;
	}
	public void setDept_id(Integer dept_id) {
		this.dept_id = dept_id;
	}
	public Integer getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public Integer[] getEmployee() {
		return employee;
	}
	/**
	 * Stores the caller's array itself, so later changes to that array show up in this request.
	 */
	public void setEmployee(Integer[] employee) {
		this.employee = employee;
	}
	public Integer[] getAttentionEmployee() {
		return attentionEmployee;
	}
	public void setAttentionEmployee(Integer[] attentionEmployee) {
		this.attentionEmployee = attentionEmployee;
	}
	public Integer[] getDeptIds() {
		return deptIds;
	}
	public void setDeptIds(Integer[] deptIds) {
		this.deptIds = deptIds;
	}
	public Integer[] getAttentionDept() {
		return attentionDept;
	}
	public void setAttentionDept(Integer[] attentionDept) {
		this.attentionDept = attentionDept;
	}
	public Integer[] getReceiverGroupIds() {
		return receiverGroupIds;
	}
	public void setReceiverGroupIds(Integer[] receiverGroupIds) {
		this.receiverGroupIds = receiverGroupIds;
	}
	public Integer[] getListenerGroupIds() {
		return listenerGroupIds;
	}
	public void setListenerGroupIds(Integer[] listenerGroupIds) {
		this.listenerGroupIds = listenerGroupIds;
	}
	public Integer getCategory() {
		return category;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	public Integer getStar() {
		return star;
	}
	public void setStar(Integer star) {
		this.star = star;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getFileStatus() {
		return fileStatus;
	}
	public void setFileStatus(Integer fileStatus) {
		this.fileStatus = fileStatus;
	}
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}

	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFileids() {
		return fileids;
	}
	public void setFileids(String fileids) {
		this.fileids = fileids;
	}
	public String getUpfilesizes() {
		return upfilesizes;
	}
	public void setUpfilesizes(String upfilesizes) {
		this.upfilesizes = upfilesizes;
	}
	public Integer getUpfileSize() {
		return upfileSize;
	}
	public void setUpfileSize(Integer upfileSize) {
		this.upfileSize = upfileSize;
	}

}
