/*
 * Serializable holder for a work item's detail: followers' names, auth type, receivers, manager
 * names, edit flag, praise, state, task, a TeBean value and attachments. Unlike
 * TrackWorkDetailBean, it has only the default constructor, one task accessor pair and no follower
 * list. The receiver and attachment lists and managerNames are public, and the rest go through
 * getters and setters.
 */
package beans;

import java.io.Serializable;
import java.util.ArrayList;

import utils.file.AttachmentInfo;

public class WorkDetailBean implements Serializable{
	private String attentionNames;
	private String authType;
	/**
	 * Starts empty so callers can loop over it without a null check, unless setRecevierInfo puts
	 * in null.
	 */
	public ArrayList<RecevierInfo> recevierInfo = new ArrayList<RecevierInfo>();
	public String managerNames;
	private int edit;
	private PraiseBean praise;
	private String state;
	private TaskBean task;
	/**
	 * The only value not found in TrackWorkDetailBean.
	 */
	private TeBean te;
	/**
	 * Starts empty, like recevierInfo.
	 */
	public ArrayList<AttachmentInfo> listFiles = new ArrayList<AttachmentInfo>();

	public ArrayList<RecevierInfo> getRecevierInfo() {
		return recevierInfo;
	}

	public void setRecevierInfo(ArrayList<RecevierInfo> recevierInfo) {
		this.recevierInfo = recevierInfo;
	}

	public TeBean getTe() {
		return te;
	}

	public void setTe(TeBean te) {
		this.te = te;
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

	public TaskBean getTask() {
		return task;
	}

	public void setTask(TaskBean task) {
		this.task = task;
	}

	public String getManagerNames() {
		return managerNames;
	}

	public void setManagerNames(String managerNames) {
		this.managerNames = managerNames;
	}

	public ArrayList<AttachmentInfo> getListFiles() {
		return listFiles;
	}

	public void setListFiles(ArrayList<AttachmentInfo> listFiles) {
		this.listFiles = listFiles;
	}

}
