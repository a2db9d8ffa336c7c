package beans;

/**
 * 获取可查看的权限列表
 *
 */
public class Req_getEmployeeAuth {
    /**
     * Package-private fields set only by the constructor; type and employeeId are not checked.
     */
    String label;
    int type;
    int employeeId;

    /**
     * @param label 标签[更多，会议，待办](为null时，不设置label)
     * @param type 用户类型
     * @param employeeId 员工id
     */
    // "param": {"label"："", "type": 2, "employeeId": 52 }
    public Req_getEmployeeAuth(String label, int type, int employeeId) {
        super();
        this.label = label;
        this.type = type;
        this.employeeId = employeeId;
    }
}
