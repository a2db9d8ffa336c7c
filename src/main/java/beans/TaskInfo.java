/*
 * Holds task data using exactly the same fields, order and constructor shape as RootTask, so one
 * can be built from the other by passing each field straight across. Everything is public and set
 * positionally, and toString is the only behaviour.
 */
package beans;

/*
 * 新建会议任务，新建工作任务
 */
public class TaskInfo {
	public long		completeTime;
	public String	content;
	public long		createTime;
	public int		del;
	public long		finishTime;
	public int		id;
	public String	level;
	public String	message;
	public int		mettingId;
	public int		mettingTask;
	public int		msgStatus;
	public int		pid;
	public String	receiveDepartLevels;
	public String	receiveFaceUrls;
	public String	receiveIds;
	public String	receiveNames;
	public String	remind;
	public int		sendId;
	public String	sendName;
	public String	send_dept;
	public String	send_face_url;
	public int		star;
	public int		status;
	public String	theme;
	public int		type;
	public String	updateTime;

	/**
	 * Parameters mirror field order. Runs of same-typed neighbours, such as sendName, send_dept
	 * and send_face_url or star, status and type, let a swapped argument compile unnoticed, so
	 * match arguments by name, not by position.
	 */
	public TaskInfo(long completeTime, String content, long createTime,
			int del, long finishTime, int id, String level, String message,
			int mettingId, int mettingTask, int msgStatus, int pid,
			String receiveDepartLevels, String receiveFaceUrls,
			String receiveIds, String receiveNames, String remind, int sendId,
			String sendName, String send_dept, String send_face_url, int star,
			int status, String theme, int type, String updateTime) {
		super();
		this.completeTime = completeTime;
		this.content = content;
		this.createTime = createTime;
		this.del = del;
		this.finishTime = finishTime;
		this.id = id;
		this.level = level;
		this.message = message;
		this.mettingId = mettingId;
		this.mettingTask = mettingTask;
		this.msgStatus = msgStatus;
		this.pid = pid;
		this.receiveDepartLevels = receiveDepartLevels;
		this.receiveFaceUrls = receiveFaceUrls;
		this.receiveIds = receiveIds;
		this.receiveNames = receiveNames;
		this.remind = remind;
		this.sendId = sendId;
		this.sendName = sendName;
		this.send_dept = send_dept;
		this.send_face_url = send_face_url;
		this.star = star;
		this.status = status;
		this.theme = theme;
		this.type = type;
		this.updateTime = updateTime;
	}

	/**
	 * Prints each field in declaration order, prefixed with TaskInfo rather than RootTask so the
	 * output shows which type produced it. Update it by hand with any new field.
	 */
	@Override public String toString() {
		return "TaskInfo [completeTime=" + completeTime + ", content="
				+ content + ", createTime=" + createTime + ", del=" + del
				+ ", finishTime=" + finishTime + ", id=" + id + ", level="
				+ level + ", message=" + message + ", mettingId=" + mettingId
				+ ", mettingTask=" + mettingTask + ", msgStatus=" + msgStatus
				+ ", pid=" + pid + ", receiveDepartLevels="
				+ receiveDepartLevels + ", receiveFaceUrls=" + receiveFaceUrls
				+ ", receiveIds=" + receiveIds + ", receiveNames="
				+ receiveNames + ", remind=" + remind + ", sendId=" + sendId
				+ ", sendName=" + sendName + ", send_dept=" + send_dept
				+ ", send_face_url=" + send_face_url + ", star=" + star
				+ ", status=" + status + ", theme=" + theme + ", type=" + type
				+ ", updateTime=" + updateTime + "]";
	}

}
