/*
 * Meeting summary mirroring the sample JSON above, filled through one constructor and printed in
 * full by toString.
 */
package beans;

public class MeetingInfo {
  //"id": 121,
  //    "name": "23验收会议0822",
  //    "remark": "总代收代付表",
  //    "startDate": 1502992620000,
  //    "endDate": 1510075420000,
  //    "creatorId": 50,
  //    "deptId": 11,
  //    "companyId": 10,
  //    "createDate": 1502955040000,
  //    "status": 0
  public int companyId;
  /**
   * The time fields are long because sample values such as 1502992620000 exceed the int maximum of
   * 2147483647.
   */
  public long createDate;
  public int creatorId;
  public int deptId;
  public long endDate;
  public int id;
  public String name;
  public String remark;
  public long startDate;
  public int status;

  /**
   * Parameters are in alphabetical field order, not the sample's order, so callers must follow the
   * signature; for example, companyId comes first and id sixth.
   */
  public MeetingInfo(int companyId, long createDate, int creatorId, int deptId, long endDate, int id,
          String name, String remark, long startDate, int status) {
    this.companyId = companyId;
    this.createDate = createDate;
    this.creatorId = creatorId;
    this.deptId = deptId;
    this.endDate = endDate;
    this.id = id;
    this.name = name;
    this.remark = remark;
    this.startDate = startDate;
    this.status = status;
  }

  @Override
  public String toString() {
    return "MeetingInfo [companyId=" + companyId + ", createDate=" + createDate + ", creatorId=" + creatorId
            + ", deptId=" + deptId + ", endDate=" + endDate + ", id=" + id + ", name=" + name + ", remark=" + remark
            + ", startDate=" + startDate + ", status=" + status + "]";
  }
}
