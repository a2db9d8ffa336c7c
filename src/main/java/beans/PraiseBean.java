/*
 * Praise entry linking an id, task id, employee id and real name; it has no constructor.
 */
package beans;

public class PraiseBean {
    public int id;

    public int taskId;

    public int employeeId;

    public String realname;
}
