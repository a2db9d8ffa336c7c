/*
 * Department entry for choosing, with its own id, department id, level text, parent department id
 * and name, all set in the constructor.
 */
package beans;

public class Department_choose {
    public int id;
    public int dept_id;
    public String level;
    public int p_dept_id;
    public String dept_name;

    public Department_choose(int id, int dept_id, String level, int p_dept_id, String dept_name) {
        this.id = id;
        this.dept_id = dept_id;
        this.level = level;
        this.p_dept_id = p_dept_id;
        this.dept_name = dept_name;
    }
}
