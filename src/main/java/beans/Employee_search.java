/*
 * Employee search hit whose constructor takes its five values in field order; its fields are
 * identical to Department_search.
 */
package beans;

public class Employee_search {

    public int employeeId;

    public String deptName;

    public String departLevel;

    public String realname;

    public int deptId;

    public Employee_search(int employeeId, String deptName, String departLevel, String realname, int deptId) {
        this.employeeId = employeeId;
        this.deptName = deptName;
        this.departLevel = departLevel;
        this.realname = realname;
        this.deptId = deptId;
    }
}
