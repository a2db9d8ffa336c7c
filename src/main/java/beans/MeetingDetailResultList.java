/*
 * Meeting detail response: a create-task flag, false by default, plus the meeting details object.
 */
package beans;

public class MeetingDetailResultList {

  public boolean canCreateTask;
  public MeetingDetailResult metting;//会议详情
}
