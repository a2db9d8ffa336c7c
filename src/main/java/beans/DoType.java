package beans;

/**
 * Reordering constants changes their ordinal() values, so add new ones at the end.
 */
public enum DoType {
  NEW_WORK,//新建私有任务
  NEW_MEETING,//新建会议
  NEW_MEETINGWORK,//新建会议任务
  APPLY,//申请
  KNOWN,//知晓
}
