/*
 * One row of a meeting task list, with 25 private fields, a getter and setter for each, a
 * constructor taking all of them and a toString printing them all. The class is Serializable, so
 * Java serialization can write instances, and they must be read back by a class with a matching
 * serialVersionUID. Time fields are mixed: createTime, finishTime and completeTime are long, while
 * updateTime is a String.
 */
package beans;

import java.io.Serializable;

/**
 * 会议任务列表
 *
 */
public class MeetingTaskListResult implements Serializable{

  /**
   * A fixed id keeps already serialized objects readable after compatible edits, such as adding a
   * field; changing it makes those objects fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -591380452191521287L;

  /**
   * Field order here matches the constructor parameters and the toString output, which keeps the
   * three easy to check against each other.
   */
  private long createTime;
  private String send_face_url;
  private int type;
  private int msgStatus;
  private int id;
  private String level;
  private String send_dept;
  private String receiveIds;
  private long finishTime;
  private int del;
  private int mettingId;
  private String sendName;
  /**
   * Stored as text, unlike the long createTime and finishTime, so it cannot be compared
   * numerically without parsing.
   */
  private String updateTime;
  private int status;
  private String theme;
  private int star;
  private String receiveFaceUrls;
  private String remind;
  private String message;
  private String content;
  private int sendId;
  private int mettingTask;
  /**
   * This is the only boolean field; its getter is named isJoinTask, following JavaBeans naming for
   * booleans.
   */
  private boolean joinTask;
  private String receiveNames;
  private long completeTime;

  public MeetingTaskListResult(long createTime, String send_face_url, int type, int msgStatus, int id, String level,
          String send_dept, String receiveIds, long finishTime, int del, int mettingId, String sendName,
          String updateTime, int status, String theme, int star, String receiveFaceUrls, String remind,
          String message, String content, int sendId, int mettingTask, boolean joinTask, String receiveNames,
          long completeTime) {
    // All 25 values are positional, and neighbours often share a type: sendName and updateTime are
    // both String, as are remind, message and content. A swapped pair therefore compiles and only
    // shows up in the data.
    super();
    this.createTime = createTime;
    this.send_face_url = send_face_url;
    this.type = type;
    this.msgStatus = msgStatus;
    this.id = id;
    this.level = level;
    this.send_dept = send_dept;
    this.receiveIds = receiveIds;
    this.finishTime = finishTime;
    this.del = del;
    this.mettingId = mettingId;
    this.sendName = sendName;
    this.updateTime = updateTime;
    this.status = status;
    this.theme = theme;
    this.star = star;
    this.receiveFaceUrls = receiveFaceUrls;
    this.remind = remind;
    this.message = message;
    this.content = content;
    this.sendId = sendId;
    this.mettingTask = mettingTask;
    this.joinTask = joinTask;
    this.receiveNames = receiveNames;
    this.completeTime = completeTime;
  }

  /**
   * The accessors below are plain pass-throughs; setters accept any value, including null strings
   * and negative ints.
   */
  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public String getSend_face_url() {
    return send_face_url;
  }

  public void setSend_face_url(String send_face_url) {
    this.send_face_url = send_face_url;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getMsgStatus() {
    return msgStatus;
  }

  public void setMsgStatus(int msgStatus) {
    this.msgStatus = msgStatus;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getSend_dept() {
    return send_dept;
  }

  public void setSend_dept(String send_dept) {
    this.send_dept = send_dept;
  }

  public String getReceiveIds() {
    return receiveIds;
  }

  public void setReceiveIds(String receiveIds) {
    this.receiveIds = receiveIds;
  }

  public long getFinishTime() {
    return finishTime;
  }

  public void setFinishTime(long finishTime) {
    this.finishTime = finishTime;
  }

  public int getDel() {
    return del;
  }

  public void setDel(int del) {
    this.del = del;
  }

  public int getMettingId() {
    return mettingId;
  }

  public void setMettingId(int mettingId) {
    this.mettingId = mettingId;
  }

  public String getSendName() {
    return sendName;
  }

  public void setSendName(String sendName) {
    this.sendName = sendName;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getTheme() {
    return theme;
  }

  public void setTheme(String theme) {
    this.theme = theme;
  }

  public int getStar() {
    return star;
  }

  public void setStar(int star) {
    this.star = star;
  }

  public String getReceiveFaceUrls() {
    return receiveFaceUrls;
  }

  public void setReceiveFaceUrls(String receiveFaceUrls) {
    this.receiveFaceUrls = receiveFaceUrls;
  }

  public String getRemind() {
    return remind;
  }

  public void setRemind(String remind) {
    this.remind = remind;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public int getSendId() {
    return sendId;
  }

  public void setSendId(int sendId) {
    this.sendId = sendId;
  }

  public int getMettingTask() {
    return mettingTask;
  }

  public void setMettingTask(int mettingTask) {
    this.mettingTask = mettingTask;
  }

  public boolean isJoinTask() {
    return joinTask;
  }

  public void setJoinTask(boolean joinTask) {
    this.joinTask = joinTask;
  }

  public String getReceiveNames() {
    return receiveNames;
  }

  public void setReceiveNames(String receiveNames) {
    this.receiveNames = receiveNames;
  }

  public long getCompleteTime() {
    return completeTime;
  }

  public void setCompleteTime(long completeTime) {
    this.completeTime = completeTime;
  }

  @Override
  public String toString() {
    // Prints every field, including message and content in full, so long texts produce long log
    // lines.
    return "MeetingTaskListResult [createTime=" + createTime + ", send_face_url=" + send_face_url + ", type=" + type
            + ", msgStatus=" + msgStatus + ", id=" + id + ", level=" + level + ", send_dept=" + send_dept
            + ", receiveIds=" + receiveIds + ", finishTime=" + finishTime + ", del=" + del + ", mettingId="
            + mettingId + ", sendName=" + sendName + ", updateTime=" + updateTime + ", status=" + status
            + ", theme=" + theme + ", star=" + star + ", receiveFaceUrls=" + receiveFaceUrls + ", remind=" + remind
            + ", message=" + message + ", content=" + content + ", sendId=" + sendId + ", mettingTask="
            + mettingTask + ", joinTask=" + joinTask + ", receiveNames=" + receiveNames + ", completeTime="
            + completeTime + "]";
  }
}
