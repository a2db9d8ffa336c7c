/*
 * Endpoint addresses for the server API, each built by joining IP, a slash and a path. Every field
 * is a compile-time constant, so code using these values embeds them when compiled. Changing IP or
 * a path therefore needs those callers rebuilt too.
 */
package beans;

public class URLs {
	private final static String URL_SPLITTER = "/";
	public final static String IP = "http://www.teamtasks.example";
	/**
	 * Ends with the splitter, so each path below is appended without a leading slash; Login
	 * becomes IP, then "/", then "app/login.do".
	 */
	public final static String URL_API_HOST = URLs.IP + URLs.URL_SPLITTER;
	public final static String Login = URLs.URL_API_HOST + "app/login.do";
	public final static String TRACK_WORK_DETAIL = URLs.URL_API_HOST + "app/mine.do";
	public final static String SearchPeople = URLs.URL_API_HOST + "app/searchEmployeeByRealname.do";
	public final static String GetPeople = URLs.URL_API_HOST + "app/getSubDepartmentTree.do";
	public final static String NEW_MEETING = URLs.URL_API_HOST + "app/createMeeting.do";
	public final static String MEETING_DETAIL = URLs.URL_API_HOST + "app/getMettingDetail.do";
	public final static String NEW_WORK = URLs.URL_API_HOST + "app/newWork.do";
	public final static String DOING = URLs.URL_API_HOST + "app/myTaskAndProAndMetting.do";
	public final static String END_DOING = URLs.URL_API_HOST + "app/myEndTaskAndProAndMetting.do";
	public final static String NEW_WORK_TO_DO = URLs.URL_API_HOST + "app/getTaskAndProAndMetting.do";
	public final static String END_TO_DO = URLs.URL_API_HOST + "app/getEndTaskAndProAndMetting.do";
	public final static String WAIT_WORK_DETAIL = URLs.URL_API_HOST + "app/waitWork/detail.do";
	public final static String WORK_OPT_DELAY = URLs.URL_API_HOST + "app/waitWork/delay.do";
	public final static String WORK_OPT_END = URLs.URL_API_HOST + "app/endTask.do";
	public final static String WORK_OPT_FINISHE = URLs.URL_API_HOST + "app/finishTask.do";
	public final static String WORK_OPT_PAUSE = URLs.URL_API_HOST + "app/pauseTask.do";
	public final static String EDIT_WORK = URLs.URL_API_HOST + "app/editWork.do";
	/**
	 * Unlike most endpoints, this one has no "app/" prefix and no ".do" suffix.
	 */
	public final static String UPLOAD = URLs.URL_API_HOST + "FileUploadServlet";
	public final static String WORK_OPT_RESTART = URLs.URL_API_HOST + "app/restartTask.do";
	public final static String MEETING_TASK_LIST = URLs.URL_API_HOST + "app/getTaskOfMeeting.do";
	public final static String MEETING_TASK_DETAIL = URLs.URL_API_HOST + "app/showTaskDetail.do";
	public final static String MEETING_TASK_CREATE = URLs.URL_API_HOST + "app/createMeetingTask.do";
	public final static String MESSAGE_LIST = URLs.URL_API_HOST + "app/waitWork/message/list.do";
	public final static String SEND_MESSAGE = URLs.URL_API_HOST + "app/waitWork/message/send.do";
	public final static String WORK_OPT_REMIND = URLs.URL_API_HOST + "app/remind.do";
	public final static String FINISH_PERSONAL_TASK = URLs.URL_API_HOST + "app/waitWork/complete.do";
	public final static String getEmployeeAuth = URLs.URL_API_HOST + "app/getEmployeeAuth.do";
	/**
	 * Also sits outside the "app/" prefix.
	 */
	public final static String ATTACHMENT_DELETE = URLs.URL_API_HOST + "removeServiceFile.do";
	/**
	 * Ends with "fileId=", so callers append the id directly; id 42 gives
	 * "...files.do?method=download&fileId=42". The id is not encoded here.
	 */
	public final static String DOWNLOAD = URLs.URL_API_HOST + "files.do?method=download&fileId=";
	public final static String VOICE_SEARCH = URLs.URL_API_HOST + "app/search.do";
}
