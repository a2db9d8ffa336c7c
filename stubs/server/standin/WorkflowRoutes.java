/*
 * Stand-in for the app's backend (test code only): workflow applications. Workflow types and
 * templates (form fields, detail columns, how they are approved) come from the seed keys
 * "workflowTypes" and "workflowTemplates"; applications (instances) made while running keep their
 * values, attachments, detail lines and approval steps with their history. An application waits
 * in its current approver's to-do box and in its applicant's in-progress box; once handled it
 * moves to the done / finished boxes.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class WorkflowRoutes {

	/** The texts of the approval screen's two buttons, sent back as the result. */
	static final String PASS = "通过";
	static final String REJECT = "驳回";
	/** The way of approval whose approvers the applicant picks on the form. */
	static final String LEADER = "上级领导审批";
	static final String NODE = "审批";

	static final int WAITING = 0, REJECTED = 1, PASSED = 2, TERMINATED = 3, CANCELLED = 4;
	static final String[] STATUS = { "审批中", "已驳回", "已通过", "已终止", "已撤回" };

	static class Type {
		int id;
		String name;
	}

	static class Field {
		int id;
		String name;
		String type;
		String selectValue;
		int isneed;
		int isSelect;
		int limitTime;
		String unit;
	}

	static class Column {
		int id;
		String name;
		String elementName;
		int isneed;
		String selectValue;
	}

	static class Template {
		int id;
		int typeId;
		String name;
		int formId;
		int timelimit;
		int statuslimit;
		String examineType;
		/** The approvers in order, for templates not approved by leaders the applicant picks. */
		int[] approvers;
		List<Field> fields;
		List<Column> detail;
	}

	static class Hist {
		String employeeName;
		long createTime;
		String idea;
		String result;
	}

	static class Step {
		int id;
		int employeeId;
		String employeeName;
		int status = WAITING;
		/** When the step was reached; 0 while it is not. */
		long createTime;
		final List<Hist> hist = new ArrayList<Hist>();
	}

	static class Instance {
		int id;
		Template template;
		Store.Employee applicant;
		String deptName;
		long createTime;
		int status = WAITING;
		/** Per form field, in the template's order. */
		final List<String> values = new ArrayList<String>();
		final JsonArray files = new JsonArray();
		/** Detail lines, each a value per detail column. */
		final List<String[]> lines = new ArrayList<String[]>();
		String time;
		final List<Step> steps = new ArrayList<Step>();

		Step current() {
			for (Step st : steps) {
				if (st.status == WAITING && status == WAITING) {
					return st;
				}
			}
			return null;
		}

		boolean concerns(int employeeId) {
			if (applicant.id == employeeId) {
				return true;
			}
			for (Step st : steps) {
				if (st.employeeId == employeeId) {
					return true;
				}
			}
			return false;
		}

		boolean handledBy(int employeeId) {
			for (Step st : steps) {
				if (st.employeeId == employeeId && !st.hist.isEmpty()) {
					return true;
				}
			}
			return false;
		}
	}

	static void register(final StandInServer s) {
		final Store store = s.store();
		Gson gson = new Gson();
		final List<Type> types = new ArrayList<Type>(Arrays.asList(gson.fromJson(store.seed.get("workflowTypes"), Type[].class)));
		final List<Template> templates = new ArrayList<Template>(Arrays.asList(gson.fromJson(store.seed.get("workflowTemplates"), Template[].class)));
		final List<Instance> instances = new ArrayList<Instance>();
		// Applications under way when the stand-in starts (seed key "applications").
		for (JsonElement el : store.seed.getAsJsonArray("applications")) {
			JsonObject o = el.getAsJsonObject();
			Instance in = new Instance();
			in.id = o.get("id").getAsInt();
			in.template = template(templates, o.get("templateId").getAsInt());
			in.applicant = store.employee(o.get("applicantId").getAsInt());
			in.deptName = store.department(in.applicant.deptId).name;
			in.createTime = System.currentTimeMillis() - o.get("createdHoursAgo").getAsLong() * 3600000L;
			for (JsonElement v : o.getAsJsonArray("values")) {
				in.values.add(v.getAsString());
			}
			addSteps(store, in, Arrays.asList(gson.fromJson(o.get("approvers"), Integer[].class)));
			instances.add(in);
		}

		s.route("/app/getWorkflowType.do", new Route() {
			@Override
			public Object handle(Call c) {
				JsonObject data = new JsonObject();
				data.add("workflow_types", StandInServer.GSON.toJsonTree(types));
				return data;
			}
		});

		s.route("/app/getWorkflowTemplateList.do", new Route() {
			@Override
			public Object handle(Call c) {
				int typeId = c.num("typeId");
				JsonArray all = new JsonArray();
				for (Template t : templates) {
					if (typeId == 0 || t.typeId == typeId) {
						JsonObject o = new JsonObject();
						o.addProperty("id", t.id);
						o.addProperty("name", t.name);
						o.addProperty("typeId", t.typeId);
						all.add(o);
					}
				}
				return page(c, all);
			}
		});

		s.route("/app/apply.do", new Route() {
			@Override
			public Object handle(Call c) {
				Template t = template(templates, c.num("templateId"));
				JsonObject template = new JsonObject();
				template.addProperty("id", t.id);
				template.addProperty("name", t.name);
				template.addProperty("formId", t.formId);
				template.addProperty("timelimit", t.timelimit);
				template.addProperty("statuslimit", t.statuslimit);
				JsonArray fields = new JsonArray();
				for (Field f : t.fields) {
					JsonObject o = new JsonObject();
					o.addProperty("id", f.id);
					o.addProperty("name", f.name);
					o.addProperty("isneed", f.isneed);
					o.addProperty("isSelect", f.isSelect);
					o.addProperty("limitTime", f.limitTime);
					if (f.unit != null) {
						o.addProperty("unit", f.unit);
					}
					JsonObject element = new JsonObject();
					element.addProperty("name", f.type);
					element.addProperty("selectValue", f.selectValue == null ? "" : f.selectValue);
					o.add("element", element);
					fields.add(o);
				}
				JsonObject map = new JsonObject();
				map.addProperty("examineType", t.examineType);
				StringBuilder ids = new StringBuilder();
				StringBuilder names = new StringBuilder();
				if (LEADER.equals(t.examineType)) {
					Store.Employee leader = leader(store, store.employee(c.num("employeeId")));
					if (leader != null) {
						ids.append(leader.id);
						names.append(leader.realName);
					}
				}
				map.addProperty("employeeIds", ids.toString());
				map.addProperty("employeeNames", names.toString());
				JsonObject data = new JsonObject();
				data.add("template", template);
				data.add("listForm_field", fields);
				data.add("map", map);
				data.add("listDetail", StandInServer.GSON.toJsonTree(t.detail == null ? new ArrayList<Column>() : t.detail));
				return data;
			}
		});

		s.route("/app/saveApply.do", new Route() {
			@Override
			public Object handle(Call c) {
				Template t = template(templates, c.num("templateId"));
				Store.Employee applicant = store.employeeOrRefuse(c.num("employeeId"));
				Instance in = new Instance();
				in.template = t;
				in.applicant = applicant;
				Store.Department d = store.department(applicant.deptId);
				in.deptName = d == null ? "" : d.name;
				in.createTime = System.currentTimeMillis();
				in.time = c.str("time");

				List<Integer> approvers = new ArrayList<Integer>();
				if (LEADER.equals(t.examineType)) {
					for (String id : split(c.str("employeeIds"))) {
						approvers.add((int) Double.parseDouble(id));
					}
					if (approvers.isEmpty()) {
						throw new Refuse("审批人不能为空");
					}
				} else {
					for (int id : t.approvers) {
						approvers.add(id);
					}
				}
				addSteps(store, in, approvers);

				JsonArray fieldIds = array(c, "field_ids");
				JsonArray fieldNames = array(c, "field_names");
				for (Field f : t.fields) {
					String value = "";
					for (int i = 0; i < fieldIds.size() && i < fieldNames.size(); i++) {
						if ((int) fieldIds.get(i).getAsDouble() == f.id) {
							value = fieldNames.get(i).getAsString();
						}
					}
					if ("多选项".equals(f.type)) {
						value = c.str("checkbox" + f.id) == null ? "" : c.str("checkbox" + f.id);
					}
					in.values.add(value);
				}
				for (String id : split(c.str("fileids"))) {
					Store.StoredFile file = store.file((int) Double.parseDouble(id));
					if (file == null) {
						throw new Refuse("附件不存在");
					}
					JsonObject o = new JsonObject();
					o.addProperty("id", String.valueOf(file.id));
					o.addProperty("name", file.name);
					in.files.add(o);
				}
				if (c.num("detail") == 1 && t.detail != null && !t.detail.isEmpty()) {
					List<String[]> columns = new ArrayList<String[]>();
					for (Column col : t.detail) {
						String text = c.str("detail" + col.id);
						columns.add((text == null ? "" : text).split(",", -1));
					}
					for (int row = 0; row < columns.get(0).length; row++) {
						String[] line = new String[columns.size()];
						for (int j = 0; j < line.length; j++) {
							line[j] = row < columns.get(j).length ? columns.get(j)[row].trim() : "";
						}
						in.lines.add(line);
					}
				}
				in.id = store.nextId();
				instances.add(in);
				return new Ok("申请已提交", null);
			}
		});

		s.route("/app/showInstanceDetail.do", new Route() {
			@Override
			public Object handle(Call c) {
				return detail(instance(instances, c.num("instanceId")));
			}
		});

		s.route("/app/approvalHandlerPage.do", new Route() {
			@Override
			public Object handle(Call c) {
				Instance in = instance(instances, c.num("instanceId"));
				Step st = in.current();
				JsonObject data = detail(in);
				data.addProperty("workflowType", in.template.typeId);
				data.addProperty("isOperation", st != null && st.employeeId == c.num("employeeId") ? 0 : 1);
				return data;
			}
		});

		s.route("/app/handlerApproval.do", new Route() {
			@Override
			public Object handle(Call c) {
				Instance in = instance(instances, c.num("instanceId"));
				Step st = in.current();
				if (st == null || st.id != c.num("taskId") || st.employeeId != c.num("employeeId")) {
					throw new Refuse("该申请已处理或不由您审批");
				}
				String result = c.str("result");
				if (!PASS.equals(result) && !REJECT.equals(result)) {
					throw new Refuse("审批结果无效");
				}
				Hist h = new Hist();
				h.employeeName = st.employeeName;
				h.createTime = System.currentTimeMillis();
				h.idea = c.str("idea") == null ? "" : c.str("idea");
				h.result = result;
				st.hist.add(h);
				if (REJECT.equals(result)) {
					st.status = REJECTED;
					in.status = REJECTED;
					for (Step other : in.steps) {
						if (other.status == WAITING) {
							other.status = TERMINATED;
						}
					}
				} else {
					st.status = PASSED;
					int next = in.steps.indexOf(st) + 1;
					if (next < in.steps.size()) {
						in.steps.get(next).createTime = h.createTime;
					} else {
						in.status = PASSED;
					}
				}
				return new Ok("审批成功", null);
			}
		});

		s.route("/app/cancelApply.do", new Route() {
			@Override
			public Object handle(Call c) {
				Instance in = instance(instances, c.num("instanceId"));
				if (in.status != WAITING || !in.applicant.realName.equals(c.str("employeeName"))) {
					throw new Refuse("只能撤回本人审批中的申请");
				}
				in.status = CANCELLED;
				for (Step st : in.steps) {
					if (st.status == WAITING) {
						st.status = TERMINATED;
					}
				}
				return new Ok("申请已撤回", null);
			}
		});

		s.route("/app/getTotalApplyHist.do", new Route() {
			@Override
			public Object handle(Call c) {
				Set<Integer> typeIds = new HashSet<Integer>();
				for (String id : split(c.str("templateType"))) {
					typeIds.add((int) Double.parseDouble(id));
				}
				JsonArray rows = new JsonArray();
				for (Template t : templates) {
					if (!typeIds.isEmpty() && !typeIds.contains(t.typeId)) {
						continue;
					}
					int count = 0;
					for (Instance in : instances) {
						if (in.template == t && in.concerns(c.num("employeeId")) && inMonth(in, c.str("selectDate"))) {
							count++;
						}
					}
					if (count > 0) {
						JsonArray row = new JsonArray();
						row.add(t.name);
						row.add(String.valueOf(count));
						row.add(String.valueOf(t.typeId));
						row.add(String.valueOf(t.id));
						rows.add(row);
					}
				}
				return page(c, rows);
			}
		});

		s.route("/app/listInstanceHist.do", new Route() {
			@Override
			public Object handle(Call c) {
				JsonArray rows = new JsonArray();
				for (int i = instances.size() - 1; i >= 0; i--) {
					Instance in = instances.get(i);
					if (in.template.id == c.num("templateId") && in.template.typeId == c.num("workflowType")
							&& in.concerns(c.num("employeeId")) && inMonth(in, c.str("selectDate"))) {
						StringBuilder total = new StringBuilder();
						for (int j = 0; j < in.template.fields.size(); j++) {
							Field f = in.template.fields.get(j);
							if (f.unit != null && in.values.get(j).length() > 0) {
								total.append(f.name).append(in.values.get(j)).append(f.unit).append(' ');
							}
						}
						total.append(STATUS[in.status]);
						JsonObject o = new JsonObject();
						o.addProperty("templateName", in.template.name);
						o.addProperty("time", format(in.createTime, "yyyy-MM-dd HH:mm"));
						o.addProperty("totalFields", total.toString());
						rows.add(o);
					}
				}
				return page(c, rows);
			}
		});

		s.addBoxes(new Boxes() {
			@Override
			public void fill(int employeeId, String box, List<Object> out) {
				for (int i = instances.size() - 1; i >= 0; i--) {
					Instance in = instances.get(i);
					Step st = in.current();
					if ("todo".equals(box) && st != null && st.employeeId == employeeId) {
						JsonObject o = item(in, in.applicant.realName + "的" + in.template.name, st.createTime);
						o.addProperty("taskId", st.id);
						o.addProperty("noteType", NODE);
						o.addProperty("t", in.steps.indexOf(st) + 1);
						o.addProperty("end", in.steps.indexOf(st) == in.steps.size() - 1 ? 1 : 0);
						out.add(o);
					} else if ("doing".equals(box) && in.status == WAITING && in.applicant.id == employeeId) {
						out.add(item(in, in.template.name, in.createTime));
					} else if ("endTodo".equals(box) && in.handledBy(employeeId) && (st == null || st.employeeId != employeeId)) {
						out.add(item(in, in.applicant.realName + "的" + in.template.name, in.createTime));
					} else if ("endDoing".equals(box) && in.status != WAITING && in.applicant.id == employeeId) {
						out.add(item(in, in.template.name, in.createTime));
					}
				}
			}
		});
	}

	/** One waiting step per approver, in order; the first is reached when the application is made. */
	private static void addSteps(Store store, Instance in, List<Integer> approvers) {
		for (int id : approvers) {
			Store.Employee e = store.employeeOrRefuse(id);
			Step st = new Step();
			st.id = store.nextId();
			st.employeeId = e.id;
			st.employeeName = e.realName;
			in.steps.add(st);
		}
		in.steps.get(0).createTime = in.createTime;
	}

	/** A box item (WorkToDoRespondItem) of type 3 for an application; id is the instance. */
	private static JsonObject item(Instance in, String name, long createDate) {
		JsonObject o = new JsonObject();
		o.addProperty("id", in.id);
		o.addProperty("type", 3);
		o.addProperty("name", name);
		o.addProperty("realName", name);
		o.addProperty("sendName", in.applicant.realName);
		o.addProperty("createDate", createDate);
		o.addProperty("category", in.template.typeId);
		return o;
	}

	/** What the application screens show of an instance. */
	private static JsonObject detail(Instance in) {
		JsonArray steps = new JsonArray();
		for (Step st : in.steps) {
			JsonObject o = new JsonObject();
			o.addProperty("id", st.id);
			o.addProperty("status", st.status);
			if (st.createTime == 0) {
				o.addProperty("createTime", "");
			} else {
				o.addProperty("createTime", st.createTime);
			}
			o.addProperty("examineType", in.template.examineType);
			o.addProperty("employeeName", st.employeeName);
			o.addProperty("nodeType", NODE);
			o.add("listHist", StandInServer.GSON.toJsonTree(st.hist));
			steps.add(o);
		}
		JsonArray fields = new JsonArray();
		for (int i = 0; i < in.template.fields.size(); i++) {
			Field f = in.template.fields.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("name", f.name);
			o.addProperty("dataValue", "附件".equals(f.type) ? in.files.toString() : in.values.get(i));
			o.addProperty("unit", f.unit == null ? "" : f.unit);
			JsonObject element = new JsonObject();
			element.addProperty("name", f.type);
			o.add("element", element);
			fields.add(o);
		}
		JsonArray header = new JsonArray();
		JsonArray columns = new JsonArray();
		if (!in.lines.isEmpty()) {
			for (int j = 0; j < in.template.detail.size(); j++) {
				Column col = in.template.detail.get(j);
				JsonObject h = new JsonObject();
				h.addProperty("id", col.id);
				h.addProperty("name", col.name);
				header.add(h);
				JsonArray cells = new JsonArray();
				for (String[] line : in.lines) {
					JsonObject cell = new JsonObject();
					cell.addProperty("id", col.id);
					cell.addProperty("value", line[j]);
					cells.add(cell);
				}
				columns.add(cells);
			}
		}
		JsonObject instance = new JsonObject();
		instance.addProperty("id", in.id);
		instance.addProperty("status", in.status);
		instance.addProperty("templateId", in.template.id);
		instance.addProperty("createTime", in.createTime);
		JsonObject data = new JsonObject();
		data.addProperty("employeeName", in.applicant.realName);
		data.addProperty("deptName", in.deptName);
		data.add("instance", instance);
		data.add("workStepInfo", steps);
		data.add("listForm_field", fields);
		data.add("listDetail", header);
		data.add("list", columns);
		return data;
	}

	/** The leader who approves by default: a manager of the department or, failing that, above it. */
	private static Store.Employee leader(Store store, Store.Employee e) {
		if (e == null) {
			return null;
		}
		for (Store.Department d = store.department(e.deptId); d != null; d = store.department(d.parentId)) {
			for (Store.Employee m : store.employees) {
				if (m.deptId == d.id && m.roleId == 2 && m.id != e.id) {
					return m;
				}
			}
		}
		return null;
	}

	private static JsonObject page(Call c, JsonArray all) {
		JsonArray list = new JsonArray();
		for (JsonElement e : c.page(all.asList(), "pageSize")) {
			list.add(e);
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageNo", Math.max(1, c.num("pageNo")));
		page.addProperty("pageSize", c.num("pageSize") > 0 ? c.num("pageSize") : all.size());
		page.addProperty("totalCount", all.size());
		page.add("list", list);
		JsonObject data = new JsonObject();
		data.add("page", page);
		return data;
	}

	private static Template template(List<Template> templates, int id) {
		for (Template t : templates) {
			if (t.id == id) {
				return t;
			}
		}
		throw new Refuse("申请模板不存在");
	}

	private static Instance instance(List<Instance> instances, int id) {
		for (Instance in : instances) {
			if (in.id == id) {
				return in;
			}
		}
		throw new Refuse("申请不存在");
	}

	private static JsonArray array(Call c, String key) {
		JsonElement e = c.data().get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The non-empty pieces of a comma list. */
	private static List<String> split(String text) {
		List<String> out = new ArrayList<String>();
		if (text != null) {
			for (String piece : text.split(",")) {
				if (piece.trim().length() > 0) {
					out.add(piece.trim());
				}
			}
		}
		return out;
	}

	private static boolean inMonth(Instance in, String month) {
		return month == null || month.length() == 0 || format(in.createTime, "yyyy-MM").equals(month);
	}

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
