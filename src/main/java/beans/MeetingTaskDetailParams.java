package beans;

//     "param": {
//        "taskId": "420",//会议任务 id
//        "employeeId": "50" //当前用户ID(发起人ID或参会人ID)【必传】

public class MeetingTaskDetailParams {
    public int taskId;//会议任务 id

    public int employeeId;//当前用户ID

    /**
     * Order is taskId then employeeId, the reverse of MeetingDetailParams; both are ints.
     */
    public MeetingTaskDetailParams(int taskId, int employeeId) {
        this.taskId = taskId;
        this.employeeId = employeeId;
    }
}
