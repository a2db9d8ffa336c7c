/*
 * Stand-in for the app's backend (test code only): work items (tasks). A task has a sender,
 * receivers (each with a per-person record "te" and its own status), attention people, managers
 * (meeting tasks), a reminder and its deadline, a status and attached Store files; a meeting task
 * carries its meeting's id. Status: 1 doing, 2 done by every receiver, 3 overtime (a doing task
 * past its deadline, worked out when read), 4 finished by the sender, 5 paused, 6 cancelled.
 * Tasks feed the boxes: type 1 in each receiver's to-do box (item id = te id) and in the sender's
 * in-progress box, type 4 in the attention people's (item id = task id); what is finished goes
 * to the end boxes. Seeded from the seed key "tasks".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class WorkRoutes {

	static final int DOING = 1, DONE = 2, OVERTIME = 3, FINISHED = 4, PAUSED = 5, CANCELLED = 6;

	/** One receiver's record of a task; status 1 doing, 2 done (3 overtime when read). */
	static class Te {
		int id;
		int empId;
		int status = DOING;
	}

	static class Task {
		int id;
		int sendId;
		int mettingId;
		String theme;
		String content;
		String remind;
		long createTime;
		long completeTime;
		long finishTime;
		/** Never OVERTIME: that is worked out when read (status()). */
		int status = DOING;
		List<Te> tes = new ArrayList<Te>();
		List<Integer> attention = new ArrayList<Integer>();
		List<Integer> managers = new ArrayList<Integer>();
		List<Integer> files = new ArrayList<Integer>();

		int status() {
			return status == DOING && completeTime < System.currentTimeMillis() ? OVERTIME : status;
		}

		int status(Te te) {
			return te.status == DOING && status() == OVERTIME ? OVERTIME : te.status;
		}

		boolean open() {
			int s = status();
			return s == DOING || s == OVERTIME || s == PAUSED;
		}

		Te te(int empId) {
			for (Te te : tes) {
				if (te.empId == empId) {
					return te;
				}
			}
			return null;
		}
	}

	static void register(final StandInServer s) {
		final Store store = s.store();
		final List<Task> tasks = new ArrayList<Task>();
		seed(store, tasks);

		s.route("/app/newWork.do", new Route() {
			@Override
			public Object handle(Call c) {
				Store.Employee sender = store.employeeOrRefuse(c.num("empId"));
				Task t = new Task();
				t.id = store.nextId();
				t.sendId = sender.id;
				t.createTime = System.currentTimeMillis();
				fill(store, t, c, "receiverIds", "receiverDeptIds", "listenerIds", "listenerDeptIds");
				t.files = files(store, c.str("fileids"), t.files);
				tasks.add(t);
				return new Ok("新建工作成功", id(t.id));
			}
		});

		s.route("/app/editWork.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (t.sendId != c.num("employeeId")) {
					throw new Refuse("只有发起人可以编辑");
				}
				if (!t.open()) {
					throw new Refuse("工作已结束");
				}
				fill(store, t, c, "employee", "deptIds", "attentionEmployee", "attentionDept");
				t.files = files(store, c.str("fileids"), t.files);
				return new Ok("编辑成功", id(t.id));
			}
		});

		s.route("/app/waitWork/detail.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = taskOfTe(tasks, c.num("teId"));
				Te te = te(t, c.num("teId"));
				if (te.empId != c.num("empId")) {
					throw new Refuse("无权查看");
				}
				JsonObject o = detail(store, t);
				o.add("task", task(store, t));
				JsonObject teJson = new JsonObject();
				teJson.addProperty("id", te.id);
				teJson.addProperty("status", t.status(te));
				teJson.addProperty("del", 0);
				o.add("te", teJson);
				o.addProperty("edit", 1);
				return o;
			}
		});

		s.route("/app/mine.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				JsonObject o = detail(store, t);
				o.add("tasks", task(store, t));
				JsonArray attention = new JsonArray();
				for (int id : t.attention) {
					Store.Employee e = store.employee(id);
					JsonObject a = new JsonObject();
					a.addProperty("employeeId", e.id);
					a.addProperty("realname", e.realName);
					a.addProperty("departLevel", store.department(e.deptId).level);
					a.addProperty("dept_id", e.deptId);
					a.addProperty("face_url", e.faceUrl);
					a.addProperty("companyId", e.companyId);
					attention.add(a);
				}
				o.add("attentionEmployees", attention);
				// 0: the caller may edit (the sender).
				o.addProperty("edit", t.sendId == c.num("employeeId") ? 0 : 1);
				return o;
			}
		});

		// Reached over https (CompleteActivity and MeetingTaskDetailActivity).
		s.route("/app/waitWork/complete.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = taskOfTe(tasks, c.num("teId"));
				Te te = te(t, c.num("teId"));
				if (te.empId != c.num("empId")) {
					throw new Refuse("无权操作");
				}
				if (te.status == DONE) {
					throw new Refuse("已经完成过了");
				}
				if (t.status() == PAUSED) {
					throw new Refuse("工作已暂停");
				}
				if (!t.open()) {
					throw new Refuse("工作已结束");
				}
				te.status = DONE;
				t.files = files(store, c.str("fileids"), t.files);
				boolean all = true;
				for (Te other : t.tes) {
					all &= other.status == DONE;
				}
				if (all) {
					t.status = DONE;
					t.finishTime = System.currentTimeMillis();
				}
				return new Ok("提交成功", new JsonObject());
			}
		});

		s.route("/app/finishTask.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (!t.open()) {
					throw new Refuse("工作已结束");
				}
				t.status = FINISHED;
				t.finishTime = System.currentTimeMillis();
				return new Ok("工作已完成", new JsonObject());
			}
		});

		s.route("/app/endTask.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (!t.open()) {
					throw new Refuse("工作已结束");
				}
				t.status = CANCELLED;
				t.finishTime = System.currentTimeMillis();
				return new Ok("工作已取消", new JsonObject());
			}
		});

		s.route("/app/pauseTask.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (t.status != DOING) {
					throw new Refuse("只有进行中的工作可以暂停");
				}
				t.status = PAUSED;
				return new Ok("工作已暂停", new JsonObject());
			}
		});

		s.route("/app/restartTask.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (t.status != PAUSED) {
					throw new Refuse("只有暂停的工作可以重启");
				}
				t.status = DOING;
				return new Ok("工作已重启", new JsonObject());
			}
		});

		// Tells the receivers who have not finished their part.
		s.route("/app/remind.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (t.status != DOING) {
					throw new Refuse("工作不在进行中");
				}
				StringBuilder names = new StringBuilder();
				for (Te te : t.tes) {
					if (te.status != DONE) {
						names.append(names.length() > 0 ? "、" : "").append(store.employee(te.empId).realName);
					}
				}
				return new Ok("已提醒" + names, new JsonObject());
			}
		});

		// A receiver asks for a later deadline.
		s.route("/app/waitWork/delay.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				if (t.te(c.num("empId")) == null) {
					throw new Refuse("无权操作");
				}
				if (!t.open()) {
					throw new Refuse("工作已结束");
				}
				t.completeTime = deadline(c.str("remind"), System.currentTimeMillis());
				t.remind = c.str("remind");
				return new Ok("已延时", new JsonObject());
			}
		});

		s.route("/app/createMeetingTask.do", new Route() {
			@Override
			public Object handle(Call c) {
				Store.Employee sender = store.employeeOrRefuse(c.num("empId"));
				if (c.num("meetingId") <= 0) {
					throw new Refuse("会议不存在");
				}
				Task t = new Task();
				t.id = store.nextId();
				t.sendId = sender.id;
				t.mettingId = c.num("meetingId");
				t.createTime = System.currentTimeMillis();
				t.theme = required(c.str("name"), "主题不能为空");
				t.content = required(c.str("content"), "内容不能为空");
				t.remind = required(c.str("time"), "请选择完成时间");
				t.completeTime = deadline(t.remind, t.createTime);
				t.managers = store.people(ids(c, "managerIds"), new ArrayList<Integer>());
				if (t.managers.isEmpty()) {
					throw new Refuse("负责人不能为空");
				}
				receivers(store, t, store.people(ids(c, "workerIds"), ids(c, "workerDeptIds")));
				t.attention = store.people(ids(c, "attentionIds"), ids(c, "attentionDeptIds"));
				tasks.add(t);
				return new Ok("创建成功", id(t.id));
			}
		});

		// A meeting's tasks, newest first; taskStatus 1 the running ones, 4 the finished ones.
		// An unknown employee is refused.
		s.route("/app/getTaskOfMeeting.do", new Route() {
			@Override
			public Object handle(Call c) {
				int filter = c.num("taskStatus");
				int employeeId = store.employeeOrRefuse(c.num("employeeId")).id;
				List<JsonObject> all = new ArrayList<JsonObject>();
				for (int i = tasks.size() - 1; i >= 0; i--) {
					Task t = tasks.get(i);
					int st = t.status();
					if (t.mettingId != c.num("meetingId") || filter == DOING && st != DOING && st != OVERTIME
							|| filter == FINISHED && st != FINISHED && st != DONE
							|| filter != 0 && filter != DOING && filter != FINISHED && st != filter) {
						continue;
					}
					JsonObject o = taskInfo(store, t);
					o.addProperty("joinTask", t.te(employeeId) != null);
					all.add(o);
				}
				JsonArray page = new JsonArray();
				for (JsonObject o : c.page(all, "size")) {
					page.add(o);
				}
				return page;
			}
		});

		s.route("/app/showTaskDetail.do", new Route() {
			@Override
			public Object handle(Call c) {
				Task t = task(tasks, c.num("taskId"));
				List<Integer> join = new ArrayList<Integer>();
				for (Te te : t.tes) {
					join.add(te.empId);
				}
				JsonObject o = new JsonObject();
				o.add("creator", user(store, t.sendId));
				o.add("mrgIdSet", StandInServer.GSON.toJsonTree(t.managers));
				o.add("joinIdSet", StandInServer.GSON.toJsonTree(join));
				o.add("attendSet", StandInServer.GSON.toJsonTree(t.attention));
				o.add("mgrList", users(store, t.managers));
				o.add("joinList", users(store, join));
				o.add("attendList", users(store, t.attention));
				o.add("rootTask", taskInfo(store, t));
				o.add("taskInfo", taskInfo(store, t));
				Te mine = t.te(c.num("employeeId"));
				o.addProperty("myTaskStatus", mine == null ? 0 : t.status(mine));
				o.add("myTaskId", mine == null ? JsonNull.INSTANCE : new JsonPrimitive(mine.id));
				return o;
			}
		});

		s.addBoxes(new Boxes() {
			@Override
			public void fill(int employeeId, String box, List<Object> out) {
				boolean end = box.startsWith("end");
				for (int i = tasks.size() - 1; i >= 0; i--) {
					Task t = tasks.get(i);
					if ("todo".equals(box) || "endTodo".equals(box)) {
						Te te = t.te(employeeId);
						if (te != null && end == (te.status == DONE || !t.open())) {
							out.add(item(store, t, te.id, 1));
						}
					} else if (end != t.open()) {
						if (t.sendId == employeeId) {
							out.add(item(store, t, t.id, 1));
						}
						if (t.attention.contains(employeeId)) {
							out.add(item(store, t, t.id, 4));
						}
					}
				}
			}
		});
	}

	/** Seed tasks: times in hours from the start of the server. */
	private static void seed(Store store, List<Task> tasks) {
		JsonElement seeded = store.seed.get("tasks");
		if (seeded == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : seeded.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Task t = new Task();
			t.id = o.get("id").getAsInt();
			t.sendId = o.get("sendId").getAsInt();
			t.mettingId = o.has("mettingId") ? o.get("mettingId").getAsInt() : 0;
			t.theme = o.get("theme").getAsString();
			t.content = o.get("content").getAsString();
			t.remind = o.get("remind").getAsString();
			t.createTime = now - o.get("createdHoursAgo").getAsLong() * 3600000L;
			t.completeTime = now + o.get("dueInHours").getAsLong() * 3600000L;
			t.status = o.has("status") ? o.get("status").getAsInt() : DOING;
			for (JsonElement r : o.getAsJsonArray("receivers")) {
				JsonObject ro = r.getAsJsonObject();
				Te te = new Te();
				te.id = ro.get("teId").getAsInt();
				te.empId = ro.get("empId").getAsInt();
				te.status = ro.has("status") ? ro.get("status").getAsInt() : DOING;
				t.tes.add(te);
			}
			for (String key : new String[] { "attention", "managers" }) {
				if (o.has(key)) {
					for (JsonElement id : o.getAsJsonArray(key)) {
						(key.equals("attention") ? t.attention : t.managers).add(id.getAsInt());
					}
				}
			}
			tasks.add(t);
		}
	}

	/** Theme, content, reminder, receivers and attention people of a new or edited work item. */
	private static void fill(Store store, Task t, Call c, String receivers, String receiverDepts,
			String attention, String attentionDepts) {
		String theme = required(c.str("theme"), "主题不能为空");
		String content = required(c.str("content"), "内容不能为空");
		String remind = required(c.str("remind"), "请选择提醒时间");
		List<Integer> people = store.people(ids(c, receivers), ids(c, receiverDepts));
		if (people.isEmpty()) {
			throw new Refuse("请添加接收人员");
		}
		if (!remind.equals(t.remind)) {
			t.completeTime = deadline(remind, System.currentTimeMillis());
			t.remind = remind;
		}
		t.theme = theme;
		t.content = content;
		receivers(store, t, people);
		t.attention = store.people(ids(c, attention), ids(c, attentionDepts));
	}

	/** The receivers in the given order, keeping the records (and states) of those who stay. */
	private static void receivers(Store store, Task t, List<Integer> people) {
		List<Te> tes = new ArrayList<Te>();
		for (int id : people) {
			Te te = t.te(id);
			if (te == null) {
				te = new Te();
				te.id = store.nextId();
				te.empId = id;
			}
			tes.add(te);
		}
		t.tes = tes;
	}

	private static String required(String text, String refusal) {
		if (text == null || text.trim().length() == 0) {
			throw new Refuse(refusal);
		}
		return text.trim();
	}

	/** A deadline from a reminder: a "yyyy-MM-dd HH:mm" time or one of the interval labels. */
	static long deadline(String remind, long from) {
		String[] labels = { "半小时内", "一小时内", "二小时内", "四小时内", "明天此刻前", "三天内", "七天内", "十天内" };
		long[] minutes = { 30, 60, 120, 240, 1440, 3 * 1440, 7 * 1440, 10 * 1440 };
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(remind)) {
				return from + minutes[i] * 60000L;
			}
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(remind).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new Refuse("提醒时间不对");
		}
	}

	private static List<Integer> ids(Call c, String key) {
		List<Integer> out = new ArrayList<Integer>();
		JsonElement e = c.data().get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement id : e.getAsJsonArray()) {
				if (!id.isJsonNull()) {
					out.add(id.getAsInt());
				}
			}
		}
		return out;
	}

	/**
	 * The files of fileids: an uploaded file's id, or "before_<id><.ext>" for a file the item
	 * already had (edit); files not listed are dropped. Null fileids keep the files as they are.
	 */
	private static List<Integer> files(Store store, String fileids, List<Integer> had) {
		if (fileids == null) {
			return had;
		}
		List<Integer> out = new ArrayList<Integer>();
		for (String token : fileids.split(",")) {
			token = token.trim();
			boolean before = token.startsWith("before_");
			String digits = token.replaceFirst("^before_", "").replaceFirst("\\..*$", "");
			if (!digits.matches("\\d+")) {
				continue;
			}
			int id = Integer.parseInt(digits);
			if (before ? had.contains(id) : store.file(id) != null) {
				if (!out.contains(id)) {
					out.add(id);
				}
			}
		}
		// A completion adds files; it does not replace the item's own.
		if (!fileids.contains("before_")) {
			for (int i = had.size() - 1; i >= 0; i--) {
				if (!out.contains(had.get(i))) {
					out.add(0, had.get(i));
				}
			}
		}
		return out;
	}

	private static Task task(List<Task> tasks, int id) {
		for (Task t : tasks) {
			if (t.id == id) {
				return t;
			}
		}
		throw new Refuse("工作不存在");
	}

	private static Task taskOfTe(List<Task> tasks, int teId) {
		for (Task t : tasks) {
			for (Te te : t.tes) {
				if (te.id == teId) {
					return t;
				}
			}
		}
		throw new Refuse("工作不存在");
	}

	private static Te te(Task t, int teId) {
		for (Te te : t.tes) {
			if (te.id == teId) {
				return te;
			}
		}
		throw new Refuse("工作不存在");
	}

	private static JsonObject id(int id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return o;
	}

	private static String names(Store store, List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(b.length() > 0 ? "," : "").append(store.employee(id).realName);
		}
		return b.toString();
	}

	/** What the detail replies share: receivers, files, attention and manager names. */
	private static JsonObject detail(Store store, Task t) {
		JsonObject o = new JsonObject();
		JsonArray receivers = new JsonArray();
		for (Te te : t.tes) {
			JsonObject r = new JsonObject();
			r.addProperty("empId", String.valueOf(te.empId));
			r.addProperty("name", store.employee(te.empId).realName);
			String status = "Waitting";
			if (te.status == DONE) {
				status = "completed";
			} else if (t.status == FINISHED) {
				status = "setComplete";
			} else if (t.status == CANCELLED) {
				status = "Cancel";
			}
			r.addProperty("status", status);
			receivers.add(r);
		}
		o.add("recevierInfo", receivers);
		JsonArray files = new JsonArray();
		for (int id : t.files) {
			Store.StoredFile f = store.file(id);
			int dot = f.name.lastIndexOf('.');
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(f.id));
			a.addProperty("fileName", f.name);
			a.addProperty("filePath", "/upload/" + f.id + (dot >= 0 ? f.name.substring(dot) : ".dat"));
			a.addProperty("filesize", String.valueOf(f.size()));
			files.add(a);
		}
		o.add("listFiles", files);
		o.addProperty("attentionNames", names(store, t.attention));
		o.addProperty("managerNames", names(store, t.managers));
		o.addProperty("state", String.valueOf(t.status()));
		return o;
	}

	/** The task as TaskBean reads it. */
	private static JsonObject task(Store store, Task t) {
		StringBuilder levels = new StringBuilder();
		for (Te te : t.tes) {
			levels.append(levels.length() > 0 ? "," : "")
					.append(store.department(store.employee(te.empId).deptId).level);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("theme", t.theme);
		o.addProperty("content", t.content);
		o.addProperty("createTime", t.createTime);
		o.addProperty("completeTime", t.completeTime);
		o.addProperty("sendName", store.employee(t.sendId).realName);
		o.addProperty("sendId", t.sendId);
		o.addProperty("status", t.status());
		o.addProperty("del", 0);
		o.addProperty("mettingId", t.mettingId);
		o.addProperty("remind", t.remind);
		o.addProperty("receiveDepartLevels", levels.toString());
		return o;
	}

	/** The task as the meeting screens read it (TaskInfo, MeetingTaskListResult). */
	private static JsonObject taskInfo(Store store, Task t) {
		Store.Employee sender = store.employee(t.sendId);
		StringBuilder ids = new StringBuilder();
		List<Integer> join = new ArrayList<Integer>();
		for (Te te : t.tes) {
			ids.append(ids.length() > 0 ? "," : "").append(te.empId);
			join.add(te.empId);
		}
		JsonObject o = task(store, t);
		o.addProperty("finishTime", t.finishTime);
		o.addProperty("type", 1);
		o.addProperty("mettingTask", t.mettingId > 0 ? 1 : 0);
		o.addProperty("send_dept", store.department(sender.deptId).name);
		o.addProperty("send_face_url", sender.faceUrl);
		o.addProperty("receiveIds", ids.toString());
		o.addProperty("receiveNames", names(store, join));
		o.addProperty("star", 0);
		return o;
	}

	private static JsonObject user(Store store, int id) {
		Store.Employee e = store.employee(id);
		Store.Department d = store.department(e.deptId);
		JsonObject o = new JsonObject();
		o.addProperty("id", e.id);
		o.addProperty("realname", e.realName);
		o.addProperty("username", e.userName);
		o.addProperty("companyId", e.companyId);
		o.addProperty("dept_id", d.id);
		o.addProperty("dept_name", d.name);
		o.addProperty("departLevel", d.level);
		o.addProperty("face_url", e.faceUrl);
		return o;
	}

	private static JsonArray users(Store store, List<Integer> ids) {
		JsonArray a = new JsonArray();
		for (int id : ids) {
			a.add(user(store, id));
		}
		return a;
	}

	/** A box item as WorkToDoRespondItem reads it; record_id is the task (its chat). */
	private static JsonObject item(Store store, Task t, int id, int type) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("record_id", t.id);
		o.addProperty("taskId", t.id);
		o.addProperty("type", type);
		o.addProperty("sendName", store.employee(t.sendId).realName);
		o.addProperty("name", t.theme);
		o.addProperty("content", t.theme);
		o.addProperty("remind", t.remind);
		o.addProperty("createDate", t.createTime);
		o.addProperty("completeTime", t.completeTime);
		o.addProperty("star", "0");
		return o;
	}
}
