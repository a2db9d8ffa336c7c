/*
 * Holds the values of a meeting-creation request in private fields behind getters and setters. A
 * caller either uses the no-argument constructor and then the setters, or passes all fifteen
 * values at once. Nothing is checked or parsed: dates stay as strings and each id set stays one
 * comma-joined string, so forming them correctly is up to the caller. toString dumps every field
 * for logging.
 */
package beans;

/**
 * 创建会议参数
 *
 */
public class MeetingCreateRequestParams {
  /**
   * 当前用户id
   */
  private int creatorId;
  /**
   * 选择当前用户的 公司id
   */
  private int companyId;
  /**
   * 选择当前用户的 部门id
   */
  private int deptId;
  /**
   * 选择当前用户的 部门名
   */
  private String dept_name;
  /**
   * 会议主题
   */
  private String name;
  /**
   * 开始日期(yyyy-MM-dd)
   */
  private String startDateStr;
  /**
   * 结束日期(yyyy-MM-dd)
   */
  private String endDateStr;
  /**
   * 领导 id 集合，格式为：1,2,3,4,5
   */
  private String principals;
  /**
   * 参会人 id 集合，格式为：1,2,3,4,5
   */
  private String memberships;
  /**
   * 参会部门 id 集合，格式为：1,2,3,4,5
   */
  private String membershipDepts;
  /**
   * 参会组织 id 集合，格式为：1,2,3,4,5
   */
  private String membershipGroups;
  /**
   * 关注人 id 集合，格式为：1,2,3,4,5
   */
  private String attentions;
  /**
   * 关注部门 id 集合，格式为：1,2,3,4,5
   */
  private String attentionDepts;
  /**
   * 关注组织 id 集合，格式为：1,2,3,4,5
   */
  private String attentionGroups;

  /**
   * 会议备注
   */
  private String remark;

  /**
   * Leaves the ints at zero and the strings at null until setters run.
   */
  public MeetingCreateRequestParams() {
    super();
  }

  /**
   * @param creatorId 当前用户id
   * @param companyId 选择当前用户的 公司id
   * @param deptId 选择当前用户的 部门id
   * @param dept_name 选择当前用户的 部门名
   * @param name 会议主题
   * @param startDateStr 开始日期(yyyy-MM-dd)
   * @param endDateStr 结束日期(yyyy-MM-dd)
   * @param principals 领导 id 集合，格式为：1,2,3,4,5
   * @param memberships 参会人 id 集合，格式为：1,2,3,4,5
   * @param membershipDepts 参会部门 id 集合，格式为：1,2,3,4,5
   * @param membershipGroups 参会组织 id 集合，格式为：1,2,3,4,5
   * @param attentions 关注人 id 集合，格式为：1,2,3,4,5
   * @param attentionDepts 关注部门 id 集合，格式为：1,2,3,4,5
   * @param attentionGroups 关注组织 id 集合，格式为：1,2,3,4,5
   * @param remark 会议备注
   */
  public MeetingCreateRequestParams(int creatorId, int companyId, int deptId, String dept_name, String name,
          String startDateStr, String endDateStr, String principals, String memberships, String membershipDepts,
          String membershipGroups, String attentions, String attentionDepts, String attentionGroups, String remark) {
    // Arguments are positional, and the twelve String parameters can be swapped without a compile
    // error. For example, passing memberships where principals belongs silently puts attendees in
    // the leader set.
    super();
    this.creatorId = creatorId;
    this.companyId = companyId;
    this.deptId = deptId;
    this.dept_name = dept_name;
    this.name = name;
    // Both dates are stored exactly as given; nothing here checks their format or that the end is
    // not before the start.
    this.startDateStr = startDateStr;
    this.endDateStr = endDateStr;
    // Each id set is kept as one string, such as "3,7"; no list is built or split here.
    this.principals = principals;
    this.memberships = memberships;
    this.membershipDepts = membershipDepts;
    this.membershipGroups = membershipGroups;
    this.attentions = attentions;
    this.attentionDepts = attentionDepts;
    this.attentionGroups = attentionGroups;
    this.remark = remark;
  }

  /**
   * The getters and setters below are plain pass-throughs, one pair per field, with no copying or
   * validation.
   */
  public int getCreatorId() {
    return creatorId;
  }

  public void setCreatorId(int creatorId) {
    this.creatorId = creatorId;
  }

  public int getCompanyId() {
    return companyId;
  }

  public void setCompanyId(int companyId) {
    this.companyId = companyId;
  }

  public int getDeptId() {
    return deptId;
  }

  public void setDeptId(int deptId) {
    this.deptId = deptId;
  }

  public String getDept_name() {
    return dept_name;
  }

  public void setDept_name(String dept_name) {
    this.dept_name = dept_name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStartDateStr() {
    return startDateStr;
  }

  public void setStartDateStr(String startDateStr) {
    this.startDateStr = startDateStr;
  }

  public String getEndDateStr() {
    return endDateStr;
  }

  public void setEndDateStr(String endDateStr) {
    this.endDateStr = endDateStr;
  }

  public String getPrincipals() {
    return principals;
  }

  /**
   * Replaces the whole leader id string; to add one id, the caller must append it to the existing
   * comma-joined value.
   */
  public void setPrincipals(String principals) {
    this.principals = principals;
  }

  public String getMemberships() {
    return memberships;
  }

  public void setMemberships(String memberships) {
    this.memberships = memberships;
  }

  public String getMembershipDepts() {
    return membershipDepts;
  }

  public void setMembershipDepts(String membershipDepts) {
    this.membershipDepts = membershipDepts;
  }

  public String getMembershipGroups() {
    return membershipGroups;
  }

  public void setMembershipGroups(String membershipGroups) {
    this.membershipGroups = membershipGroups;
  }

  public String getAttentions() {
    return attentions;
  }

  public void setAttentions(String attentions) {
    this.attentions = attentions;
  }

  public String getAttentionDepts() {
    return attentionDepts;
  }

  public void setAttentionDepts(String attentionDepts) {
    this.attentionDepts = attentionDepts;
  }

  public String getAttentionGroups() {
    return attentionGroups;
  }

  public void setAttentionGroups(String attentionGroups) {
    this.attentionGroups = attentionGroups;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  @Override
  public String toString() {
    // Output starts with the label MeetingCreateRequestBean, which is the text to search for in
    // logs; every field is printed, including remark and all id sets.
    return "MeetingCreateRequestBean [creatorId=" + creatorId + ", companyId=" + companyId + ", deptId=" + deptId
            + ", dept_name=" + dept_name + ", name=" + name + ", startDateStr=" + startDateStr + ", endDateStr="
            + endDateStr + ", principals=" + principals + ", memberships=" + memberships + ", membershipDepts="
            + membershipDepts + ", membershipGroups=" + membershipGroups + ", attentions=" + attentions
            + ", attentionDepts=" + attentionDepts + ", attentionGroups=" + attentionGroups + ", remark=" + remark
            + "]";
  }

}
