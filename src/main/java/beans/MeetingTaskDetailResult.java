/*
 * Meeting task detail response that groups the creator, managers, participants and followers with
 * the root task, task info and meeting.
 */
package beans;

import java.util.ArrayList;

public class MeetingTaskDetailResult {

  public MeetingTaskUser creator;//创建人
  /**
   * The Integer arrays and the boxed myTaskId may be null, so unboxing or indexing them needs a
   * null check first.
   */
  public Integer[] mrgIdSet;//我是管理者的情况下，n/a为我创建的任务
  public Integer[] joinIdSet;//我是参与者的情况下，好像返回的是自己的任务id
  public Integer[] attendSet;
  public ArrayList<MeetingTaskUser> mgrList;//管理者信息
  public ArrayList<MeetingTaskUser> joinList;//参与者信息
  public ArrayList<MeetingTaskUser> attendList;//关注者信息
  public RootTask rootTask;
  public TaskInfo taskInfo;//会议任务详情
  public int myTaskStatus;//我的会议任务状态
  public Integer myTaskId;//0为我没有任务
  public MeetingInfo meeting;//会议信息
}
