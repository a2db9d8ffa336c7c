package beans;

/*
 * 获取权限
 */
public class Res_getEmployeeAuth {
	public String						itemName;
	public int							authType;

	public Res_getEmployeeAuth(String uNmae, int key) {
		super();
		this.itemName = uNmae;
		this.authType = key;
	}

}
