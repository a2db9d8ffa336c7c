/*
 * Holds a login result as public fields; current starts as a new Login_Current, so it is non-null
 * until it is replaced.
 */
package beans;

/*
 * 登录
 */
public class Res_Login {
	public String						DepartmentName;
	public String						FaceUrl;
	public Login_Current				current					= new Login_Current();
	public int							UserId;
	public String						RealName;
	public int							DepartmentId;
	public int							CompanyId;
	public int							scoreGrade;
	public int							score;
	public int							IsLender;
	public String						departLevel;
	public String						UserName;
}
