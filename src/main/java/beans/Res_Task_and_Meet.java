/*
 * Paging request for one employee; the constructor's id argument becomes employeeId.
 */
package beans;

public class Res_Task_and_Meet {
	public int	pageNo;
	public int	pageSize;
	public int	employeeId;

	public Res_Task_and_Meet(int pageNo, int pageSize, int id) {
		super();
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.employeeId = id;
	}
}
