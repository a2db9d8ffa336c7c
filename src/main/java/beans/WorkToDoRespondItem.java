/*
 * Serializable record for one entry in a work list, carrying ids, sender and person names,
 * reminder, star, type, content, creation, start, end and completion times, and category. Fields
 * are public and set directly or through one of the two value constructors. The fixed
 * serialVersionUID keeps stored or passed instances readable while this value stays the same.
 */
package beans;

import java.io.Serializable;

public class WorkToDoRespondItem implements Serializable {
	/**
	 * Serialized data written with this value can be read back only by a class declaring the same
	 * value.
	 */
	private static final long serialVersionUID = 6125535090222708055L;
	public int id;
	public String sendName;
	public String name;
	public String realName;
	public int record_id;
	public String remind;
	public long completeTime;
	public String star;
	public int type;
	public String content;
	public long createDate;
	public String noteType;
	public long startDate; // 开始时间
	public long endDate; // 结束时间
	/**
	 * Set only by the long constructor.
	 */
	public int category;
	public int taskId;
	/**
	 * Neither constructor sets t or end; they stay 0 unless assigned directly.
	 */
	public int t;
	public int end;

	public WorkToDoRespondItem() {

	}

	/**
	 * Leaves realName, noteType, createDate, startDate, endDate, taskId and category at null or 0.
	 */
	public WorkToDoRespondItem(int id, String sendName, String name,
			int record_id, String remind, long completeTime, String star,
			int type, String content) {
		this.id = id;
		this.sendName = sendName;
		this.name = name;
		this.record_id = record_id;
		this.remind = remind;
		this.completeTime = completeTime;
		this.star = star;
		this.type = type;
		this.content = content;
	}

	/**
	 * The nodeType parameter is stored in the noteType field.
	 */
	public WorkToDoRespondItem(int id, String sendName, String name,
			String realName, int record_id, String remind, long completeTime,
			String star, int type, String content, long createDate,
			long startDate, long endDate, int taskId, String nodeType,
			int category) {
		this.id = id;
		this.sendName = sendName;
		this.name = name;

		this.realName = realName;
		this.record_id = record_id;
		this.remind = remind;
		this.completeTime = completeTime;
		this.star = star;
		this.type = type;
		this.content = content;
		this.createDate = createDate;

		this.startDate = startDate;
		this.endDate = endDate;
		this.taskId = taskId;
		this.noteType = nodeType;
		this.category = category;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// Lists every field except content.
		return "WorkToDoRespondItem [id=" + id + ", sendName=" + sendName
				+ ", name=" + name + ", realName=" + realName + ", record_id="
				+ record_id + ", remind=" + remind + ", completeTime="
				+ completeTime + ", star=" + star + ", type=" + type
				+ ", createDate=" + createDate + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", taskId=" + taskId + ", noteType="
				+ noteType + ", category=" + category + ", t=" + t + ", end="
				+ end + "]";
	}

}
