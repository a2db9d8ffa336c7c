/*
 * User profile record attached to meeting tasks, with 34 public fields covering account, contact,
 * department, job and status data, plus two token fields and a password field. Because every field
 * is public, the 34-argument constructor is one way to fill it and direct field writes are
 * another. toString prints all fields except the credential ones.
 */
package beans;

public class MeetingTaskUser {

  public String access_token;
  public String account;
  public String address;
  public String birth;
  public String card;
  public int companyId;
  public String company_id_qq;
  public long createTime;
  public int del;
  public String departLevel;
  /**
   * dept_id is a long while p_dept_id is a String, so comparing a department with its parent needs
   * a conversion.
   */
  public long dept_id;
  public String dept_name;
  public String email;
  public String face_url;
  public String folk;
  public int gender;
  public int hidden;
  public int id;
  public int jobId;
  public String job_name;
  public int leader;
  public String mobile;
  public int mobile_state;
  public int online;
  public String open_id;
  public String p_dept_id;
  public String p_open_id;
  public String password;
  public String qq;
  public String realname;
  public String refresh_token;
  public int role_id;
  public String title;
  public String username;

  public MeetingTaskUser(String access_token, String account, String address, String birth, String card, int companyId,
          String company_id_qq, long createTime, int del, String departLevel, long dept_id, String dept_name,
          String email, String face_url, String folk, int gender, int hidden, int id, int jobId, String job_name,
          int leader, String mobile, int mobile_state, int online, String open_id, String p_dept_id, String p_open_id,
          String password, String qq, String realname, String refresh_token, int role_id, String title,
          String username) {
    // Arguments follow field declaration order. With 34 positional values and many adjacent
    // Strings, such as open_id, p_dept_id and p_open_id, a swap compiles silently.
    super();
    this.access_token = access_token;
    this.account = account;
    this.address = address;
    this.birth = birth;
    this.card = card;
    this.companyId = companyId;
    this.company_id_qq = company_id_qq;
    this.createTime = createTime;
    this.del = del;
    this.departLevel = departLevel;
    this.dept_id = dept_id;
    this.dept_name = dept_name;
    this.email = email;
    this.face_url = face_url;
    this.folk = folk;
    this.gender = gender;
    this.hidden = hidden;
    this.id = id;
    this.jobId = jobId;
    this.job_name = job_name;
    this.leader = leader;
    this.mobile = mobile;
    this.mobile_state = mobile_state;
    this.online = online;
    this.open_id = open_id;
    this.p_dept_id = p_dept_id;
    this.p_open_id = p_open_id;
    this.password = password;
    this.qq = qq;
    this.realname = realname;
    this.refresh_token = refresh_token;
    this.role_id = role_id;
    this.title = title;
    this.username = username;
  }

  /**
   * A field added to the class is not printed until it is also added to this string by hand.
   */
  @Override
  public String toString() {
    // The password and the access and refresh tokens are left out: they must not reach a log.
    return "MeetingTaskUser [account=" + account + ", address=" + address
            + ", birth=" + birth + ", card=" + card + ", companyId=" + companyId + ", company_id_qq=" + company_id_qq
            + ", createTime=" + createTime + ", del=" + del + ", departLevel=" + departLevel + ", dept_id=" + dept_id
            + ", dept_name=" + dept_name + ", email=" + email + ", face_url=" + face_url + ", folk=" + folk
            + ", gender=" + gender + ", hidden=" + hidden + ", id=" + id + ", jobId=" + jobId + ", job_name="
            + job_name + ", leader=" + leader + ", mobile=" + mobile + ", mobile_state=" + mobile_state + ", online="
            + online + ", open_id=" + open_id + ", p_dept_id=" + p_dept_id + ", p_open_id=" + p_open_id
            + ", qq=" + qq + ", realname=" + realname + ", role_id="
            + role_id + ", title=" + title + ", username=" + username + "]";
  }
}
