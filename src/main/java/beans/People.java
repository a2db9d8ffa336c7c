/*
 * Person entry whose constructor stores its employeeId argument in the id field, alongside
 * department name, level, real name and department id.
 */
package beans;

public class People {
    public int id;

    public String deptName;

    public String departLevel;

    public String realname;

    public int deptId;

    public People(int employeeId, String deptName, String departLevel, String realname, int deptId) {
        this.id = employeeId;
        this.deptName = deptName;
        this.departLevel = departLevel;
        this.realname = realname;
        this.deptId = deptId;
    }
}
