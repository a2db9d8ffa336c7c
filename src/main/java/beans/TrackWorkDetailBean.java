/*
 * Serializable holder for the detail of one tracked work item: receivers, manager names,
 * attachments, followers, auth type, edit flag, praise, state and task. The three lists and
 * managerNames are public fields, and the other values sit behind getters and setters.
 * getTask/setTask and getTasks/setTasks both read and write the same tasks field.
 * AttentionEmployee is a non-static inner class, so each instance is tied to an enclosing bean.
 */
package beans;

import java.io.Serializable;
import java.util.ArrayList;

import utils.file.AttachmentInfo;

public class TrackWorkDetailBean implements Serializable{
	/**
	 * The lists start empty so readers can loop over them without a null check, until a setter or
	 * the constructor puts in another reference.
	 */
	public ArrayList<RecevierInfo> recevierInfo = new ArrayList<RecevierInfo>();
	public String managerNames;
	public ArrayList<AttachmentInfo> listFiles = new ArrayList<AttachmentInfo>();
	public ArrayList<AttentionEmployee> attentionEmployees = new ArrayList<TrackWorkDetailBean.AttentionEmployee>();

	private String attentionNames;
	private String authType;
	private int edit;
	private PraiseBean praise;
	private String state;
	private TaskBean tasks;

	public TrackWorkDetailBean() {
		super();
	}

	/**
	 * Stores the given lists by reference in place of the empty defaults; attentionEmployees and
	 * managerNames are left at their defaults, an empty list and null.
	 */
	public TrackWorkDetailBean(String attentionNames, String authType, int edit,
									PraiseBean praise, String state, TaskBean task,
									ArrayList<RecevierInfo> recevierInfos,
									ArrayList<AttachmentInfo> listFiles) {
		super();
		this.attentionNames = attentionNames;
		this.authType = authType;
		this.edit = edit;
		this.praise = praise;
		this.state = state;
		this.tasks = task;
		this.recevierInfo = recevierInfos;
		this.listFiles = listFiles;
	}

	public ArrayList<RecevierInfo> getRecevierInfo() {
		return recevierInfo;
	}

	public void setRecevierInfo(ArrayList<RecevierInfo> recevierInfo) {
		this.recevierInfo = recevierInfo;
	}

	public String getAttentionNames() {
		return attentionNames;
	}

	public void setAttentionNames(String attentionNames) {
		this.attentionNames = attentionNames;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public int getEdit() {
		return edit;
	}

	public void setEdit(int edit) {
		this.edit = edit;
	}

	public PraiseBean getPraise() {
		return praise;
	}

	public void setPraise(PraiseBean praise) {
		this.praise = praise;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Same field as getTasks; either getter and setter pair can be used.
	 */
	public TaskBean getTask() {
		return tasks;
	}

	public void setTask(TaskBean task) {
		this.tasks = task;
	}

	public String getManagerNames() {
		return managerNames;
	}

	public void setManagerNames(String managerNames) {
		this.managerNames = managerNames;
	}

	public TaskBean getTasks() {
		return tasks;
	}

	public void setTasks(TaskBean tasks) {
		this.tasks = tasks;
	}

	public ArrayList<AttachmentInfo> getListFiles() {
		return listFiles;
	}

	public void setListFiles(ArrayList<AttachmentInfo> listFiles) {
		this.listFiles = listFiles;
	}

	public ArrayList<AttentionEmployee> getAttentionEmployees() {
		return attentionEmployees;
	}

	public void setAttentionEmployees(ArrayList<AttentionEmployee> attentionEmployees) {
		this.attentionEmployees = attentionEmployees;
	}

	/**
	 * Being an inner class, it needs an outer TrackWorkDetailBean instance to be constructed, and
	 * serializing one also writes that enclosing bean.
	 */
	public class AttentionEmployee implements Serializable{
		public String realname;
		public String face_url;
		public int employeeId;
		public int dept_id;
		public String departLevel;
		public int companyId;
	}
	
}
