/*
 * Paging and filter values for a meeting's task list, filled through setters. Fields left unset
 * keep 0, or null for onlyTop.
 */
package beans;

/**
 * 会议任务列表参数
 *
 */
public class MeetingTaskListParams {
  private int employeeId;
  /**
   * pageNo and size together choose the page; nothing here checks their range.
   */
  private int pageNo;
  private int size;
  /**
   * 0 全部，1 执行中，4 已完成
   */
  private int taskStatus;
  private int taskType;
  private int meetingId;
  private String onlyTop;

  public MeetingTaskListParams() {
    super();
  }

  public void setEmployeeId(int employeeId) {
    this.employeeId = employeeId;
  }

  public void setPageNo(int pageNo) {
    this.pageNo = pageNo;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setTaskStatus(int taskStatus) {
    this.taskStatus = taskStatus;
  }

  public void setTaskType(int taskType) {
    this.taskType = taskType;
  }

  public void setMeetingId(int meetingId) {
    this.meetingId = meetingId;
  }

  public void setOnlyTop(String onlyTop) {
    this.onlyTop = onlyTop;
  }
}
