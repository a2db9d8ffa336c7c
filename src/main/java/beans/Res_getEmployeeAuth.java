/*
 * Pairs an item name with an auth type, both set once by the constructor.
 */
package beans;

/*
 * 获取权限
 */
public class Res_getEmployeeAuth {
	public String						itemName;
	public int							authType;

	public Res_getEmployeeAuth(String itemName, int authType) {
		super();
		this.itemName = itemName;
		this.authType = authType;
	}

}
