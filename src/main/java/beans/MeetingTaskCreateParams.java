/*
 * Request body for creating a task from a meeting. It has setters only, so its fields are read
 * reflectively, for example by Gson, which takes field names such as dept_name as keys. Int fields
 * default to 0 and id arrays that are never set stay null. People who act and people who watch are
 * each given as three id lists: persons, departments and groups.
 */
package beans;

/**
 * 创建会议任务参数
 *
 */
public class MeetingTaskCreateParams {
  /**
   * 当前用户id、公司id、部门id、部门名、姓名
   */
  private int empId;
  private int companyId;
  private int deptId;
  private String dept_name;
  private String employeeName;
  /**
   * 截止时间(yyyy-MM-dd HH:mm)
   */
  private String time;
  /**
   * 负责人 id
   */
  private Integer[] managerIds;
  /**
   * 任务主题、内容
   */
  private String name;
  private String content;
  /**
   * 接收人、接收部门、接收组织 id
   */
  private Integer[] workerIds;
  private Integer[] workerDeptIds;
  private Integer[] workerGroupIds;
  /**
   * 关注人、关注部门、关注组织 id
   */
  private Integer[] attentionIds;
  private Integer[] attentionDeptIds;
  private Integer[] attentionGroupIds;
  /**
   * 会议id
   */
  private int meetingId;

  public MeetingTaskCreateParams() {
    super();
  }

  public void setEmpId(int empId) {
    this.empId = empId;
  }

  public void setCompanyId(int companyId) {
    this.companyId = companyId;
  }

  public void setDeptId(int deptId) {
    this.deptId = deptId;
  }

  public void setDept_name(String dept_name) {
    this.dept_name = dept_name;
  }

  public void setEmployeeName(String employeeName) {
    this.employeeName = employeeName;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setManagerIds(Integer[] managerIds) {
    this.managerIds = managerIds;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setWorkerIds(Integer[] workerIds) {
    this.workerIds = workerIds;
  }

  public void setWorkerDeptIds(Integer[] workerDeptIds) {
    this.workerDeptIds = workerDeptIds;
  }

  public void setWorkerGroupIds(Integer[] workerGroupIds) {
    this.workerGroupIds = workerGroupIds;
  }

  public void setAttentionIds(Integer[] attentionIds) {
    this.attentionIds = attentionIds;
  }

  public void setAttentionDeptIds(Integer[] attentionDeptIds) {
    this.attentionDeptIds = attentionDeptIds;
  }

  public void setAttentionGroupIds(Integer[] attentionGroupIds) {
    this.attentionGroupIds = attentionGroupIds;
  }

  public void setMeetingId(int meetingId) {
    this.meetingId = meetingId;
  }
}
