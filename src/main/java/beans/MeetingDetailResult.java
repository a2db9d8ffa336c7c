/*
 * Read-only holder for one meeting's details. Nothing in the class sets its fields, so they come
 * only from deserialization, and screens just read them through the getters.
 */
package beans;

/**
 * 会议详情（getMettingDetail.do 返回的 metting）
 *
 */
public class MeetingDetailResult {
  private String name;
  /**
   * 开始、结束时间（毫秒）
   */
  private long startDate;
  private long endDate;
  /**
   * 主持人、参会人、关注人（显示用的名字）
   */
  private String principals;
  private String memberships;
  private String attentions;
  private String remark;

  public String getName() {
    return name;
  }

  public long getStartDate() {
    return startDate;
  }

  public long getEndDate() {
    return endDate;
  }

  public String getPrincipals() {
    return principals;
  }

  public String getMemberships() {
    return memberships;
  }

  public String getAttentions() {
    return attentions;
  }

  public String getRemark() {
    return remark;
  }
}
