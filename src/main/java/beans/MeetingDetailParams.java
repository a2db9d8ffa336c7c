/*
 * Request parameters for a meeting detail lookup, holding the current user id and the meeting id.
 */
package beans;

//    "param": {
//            "employeeId": "50", //当前用户ID(发起人ID或参会人ID)【必传】
//            "mettingId": "121" //会议ID【必传】

public class MeetingDetailParams {
    public int employeeId;
    public int mettingId;//会议ID
    /**
     * Both arguments are ints, so swapping them compiles without warning.
     */
    public MeetingDetailParams(int employeeId, int mettingId) {
        this.employeeId = employeeId;
        this.mettingId = mettingId;
    }
}
