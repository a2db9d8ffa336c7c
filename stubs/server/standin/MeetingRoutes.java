/*
 * Stand-in for the app's backend (test code only): meetings. createMeeting stores one,
 * getMettingDetail shows it, and the boxes list it as type 2: in the to-do box of the people it
 * concerns (comperes, members and attention people, departments expanded into their employees),
 * in the doing box of its creator, and in the matching past box once its end time has passed.
 * Seed key "meetings" holds meetings that exist from the start.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps meetings in a list per server, seeded from the seed's "meetings" (created at their start
 * time) and added to by createMeeting with the next Store id. Times are parsed as "yyyy-MM-dd
 * HH:mm" in the JVM's default zone, and id lists from comma-joined text. The Boxes hook puts a
 * meeting in an end box once its end time is before now, else in the live one: the doing boxes by
 * creator, the to-do boxes by the people concerned, with departments expanded through
 * Store.people. getMettingDetail answers names joined with commas, and canCreateTask for the
 * creator or a compere.
 */
class MeetingRoutes {

	static class Meeting {
		int id;
		int creatorId;
		int companyId;
		String name;
		long startDate;
		long endDate;
		long createDate;
		List<Integer> principals = new ArrayList<Integer>();
		List<Integer> members = new ArrayList<Integer>();
		List<Integer> memberDepts = new ArrayList<Integer>();
		List<Integer> attentions = new ArrayList<Integer>();
		List<Integer> attentionDepts = new ArrayList<Integer>();
		String remark;
	}

	/** The fields of the app's WorkToDoRespondItem that a meeting fills. */
	static class Item {
		int id;
		String sendName;
		String name;
		String realName;
		String remind = "";
		String star = "";
		int type = 2;
		String content;
		long createDate;
		long startDate;
		long endDate;
		long completeTime;
	}

	static void register(final StandInServer s) {
		final Store store = s.store();
		final List<Meeting> meetings = new ArrayList<Meeting>();
		JsonElement seeded = store.seed.get("meetings");
		if (seeded != null) {
			for (JsonElement e : seeded.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				Meeting m = read(o);
				m.id = o.get("id").getAsInt();
				m.creatorId = o.get("creatorId").getAsInt();
				m.companyId = store.employee(m.creatorId).companyId;
				m.createDate = m.startDate;
				meetings.add(m);
			}
		}

		s.route("/app/createMeeting.do", new Route() {
			@Override
			public Object handle(Call c) {
				Store.Employee creator = store.employeeOrRefuse(c.num("creatorId"));
				Meeting m = read(c.data());
				m.id = store.nextId();
				m.creatorId = creator.id;
				m.companyId = creator.companyId;
				m.createDate = System.currentTimeMillis();
				meetings.add(m);
				JsonObject data = new JsonObject();
				data.addProperty("id", m.id);
				return data;
			}
		});

		s.route("/app/getMettingDetail.do", new Route() {
			@Override
			public Object handle(Call c) {
				Meeting m = find(meetings, c.num("mettingId"));
				if (m == null) {
					throw new Refuse("会议不存在");
				}
				int employeeId = c.num("employeeId");
				JsonObject metting = new JsonObject();
				metting.addProperty("id", m.id);
				metting.addProperty("creatorId", m.creatorId);
				metting.addProperty("companyId", m.companyId);
				metting.addProperty("name", m.name);
				metting.addProperty("startDate", m.startDate);
				metting.addProperty("endDate", m.endDate);
				metting.addProperty("createDate", m.createDate);
				metting.addProperty("principals", names(store, m.principals, null));
				metting.addProperty("memberships", names(store, m.members, m.memberDepts));
				metting.addProperty("attentions", names(store, m.attentions, m.attentionDepts));
				metting.addProperty("remark", m.remark);
				JsonObject data = new JsonObject();
				data.addProperty("canCreateTask", employeeId == m.creatorId || m.principals.contains(employeeId));
				data.add("metting", metting);
				return data;
			}
		});

		s.addBoxes(new Boxes() {
			@Override
			public void fill(int employeeId, String box, List<Object> out) {
				long now = System.currentTimeMillis();
				for (Meeting m : meetings) {
					boolean past = m.endDate < now;
					boolean mine = "doing".equals(box) || "endDoing".equals(box);
					if (past != box.startsWith("end")) {
						continue;
					}
					if (mine ? m.creatorId == employeeId : concerned(store, m).contains(employeeId)) {
						out.add(item(store, m));
					}
				}
			}
		});
	}

	/** The fields a createMeeting request (or a seeded meeting) carries. */
	private static Meeting read(JsonObject o) {
		Meeting m = new Meeting();
		m.name = text(o, "name");
		m.remark = text(o, "remark");
		m.startDate = time(text(o, "startDateStr"));
		m.endDate = time(text(o, "endDateStr"));
		ids(text(o, "principals"), m.principals);
		ids(text(o, "memberships"), m.members);
		ids(text(o, "membershipDepts"), m.memberDepts);
		ids(text(o, "attentions"), m.attentions);
		ids(text(o, "attentionDepts"), m.attentionDepts);
		return m;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long time(String text) {
		if (text == null) {
			throw new Refuse("请选择会议时间");
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
		} catch (ParseException e) {
			throw new Refuse("时间格式错误");
		}
	}

	/** "1,2,3" into ids; empty parts are skipped. */
	private static void ids(String joined, List<Integer> into) {
		if (joined == null) {
			return;
		}
		for (String part : joined.split(",")) {
			if (part.trim().length() > 0) {
				into.add((int) Double.parseDouble(part.trim()));
			}
		}
	}

	private static Meeting find(List<Meeting> meetings, int id) {
		for (Meeting m : meetings) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** The comperes, members and attention people, departments expanded into their employees. */
	private static List<Integer> concerned(Store store, Meeting m) {
		List<Integer> people = new ArrayList<Integer>(m.principals);
		people.addAll(m.members);
		people.addAll(m.attentions);
		List<Integer> depts = new ArrayList<Integer>(m.memberDepts);
		depts.addAll(m.attentionDepts);
		return store.people(people, depts);
	}

	/** People's then departments' names, joined with ",". */
	private static String names(Store store, List<Integer> people, List<Integer> depts) {
		StringBuilder b = new StringBuilder();
		for (int id : people) {
			Store.Employee e = store.employee(id);
			if (e != null) {
				b.append(b.length() > 0 ? "," : "").append(e.realName);
			}
		}
		if (depts != null) {
			for (int id : depts) {
				Store.Department d = store.department(id);
				if (d != null) {
					b.append(b.length() > 0 ? "," : "").append(d.name);
				}
			}
		}
		return b.toString();
	}

	private static Item item(Store store, Meeting m) {
		Store.Employee creator = store.employee(m.creatorId);
		Item i = new Item();
		i.id = m.id;
		i.sendName = creator.realName;
		i.realName = creator.realName;
		i.name = m.name;
		i.content = m.remark;
		i.createDate = m.createDate;
		i.startDate = m.startDate;
		i.endDate = m.endDate;
		i.completeTime = m.endDate;
		return i;
	}
}
