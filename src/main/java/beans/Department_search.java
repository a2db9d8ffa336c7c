/*
 * Search hit holding an employee id, department name, level, real name and department id, set in
 * constructor order; the fields match Employee_search one for one.
 */
package beans;

public class Department_search {

    public int employeeId;

    public String deptName;

    public String departLevel;

    public String realname;

    public int deptId;

    public Department_search(int employeeId, String deptName, String departLevel, String realname, int deptId) {
        this.employeeId = employeeId;
        this.deptName = deptName;
        this.departLevel = departLevel;
        this.realname = realname;
        this.deptId = deptId;
    }
}
