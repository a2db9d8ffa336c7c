/*
 * Stand-in for the app's backend (test code only): the people picker's calls, answered from the
 * Store's departments and employees: the caller's authority (getEmployeeAuth), one level of the
 * department tree (getSubDepartmentTree), people by a part of their name
 * (searchEmployeeByRealname) and the voice search (search.do: the employees whose name occurs in
 * the heard text). The authority and the name search answer an empty body, as a failing backend
 * does, while a test has the seed's "emptyAnswers" name their path.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PeopleRoutes {

	static void register(final StandInServer s) {
		final Store store = s.store();

		// Leaders (IsLender 1) see the whole company (3), everyone else their own department (1).
		s.route("/app/getEmployeeAuth.do", new Route() {
			@Override
			public Object handle(Call c) {
				if (answersEmpty(store, "/app/getEmployeeAuth.do")) {
					return EMPTY;
				}
				Store.Employee e = store.employeeOrRefuse(c.num("employeeId"));
				JsonObject o = new JsonObject();
				o.addProperty("itemName", c.str("label"));
				o.addProperty("authType", authType(e));
				return o;
			}
		});

		// The direct child departments and the employees directly in departId (0: the top).
		s.route("/app/getSubDepartmentTree.do", new Route() {
			@Override
			public Object handle(Call c) {
				int companyId = c.num("companyId");
				int departId = c.num("departId");
				String scope = scope(store, c);
				List<JsonObject> departments = new ArrayList<JsonObject>();
				List<JsonObject> employees = new ArrayList<JsonObject>();
				for (Store.Department d : store.departments) {
					if (d.companyId == companyId && d.parentId == departId && within(d, scope)) {
						JsonObject o = new JsonObject();
						o.addProperty("id", d.id);
						o.addProperty("dept_id", d.id);
						o.addProperty("level", d.level);
						o.addProperty("p_dept_id", d.parentId);
						o.addProperty("dept_name", d.name);
						departments.add(o);
					}
				}
				for (Store.Employee e : store.employees) {
					Store.Department d = store.department(e.deptId);
					if (e.companyId == companyId && e.deptId == departId && within(d, scope)) {
						JsonObject o = new JsonObject();
						o.addProperty("id", e.id);
						o.addProperty("dept_id", d.id);
						o.addProperty("departLevel", d.level);
						o.addProperty("face_url", e.faceUrl);
						o.addProperty("dept_name", d.name);
						o.addProperty("realname", e.realName);
						employees.add(o);
					}
				}
				JsonObject data = new JsonObject();
				data.add("departments", StandInServer.GSON.toJsonTree(departments));
				data.add("employees", StandInServer.GSON.toJsonTree(employees));
				return data;
			}
		});

		// The company's employees whose name contains key, under departId when it is not 0.
		s.route("/app/searchEmployeeByRealname.do", new Route() {
			@Override
			public Object handle(Call c) {
				if (answersEmpty(store, "/app/searchEmployeeByRealname.do")) {
					return EMPTY;
				}
				int companyId = c.num("companyId");
				int departId = c.num("departId");
				String key = c.str("key") == null ? "" : c.str("key").trim();
				String scope = scope(store, c);
				Store.Department under = store.department(departId);
				List<JsonObject> found = new ArrayList<JsonObject>();
				if (key.length() > 0) {
					for (Store.Employee e : store.employees) {
						Store.Department d = store.department(e.deptId);
						if (e.companyId == companyId && e.realName.contains(key) && within(d, scope)
								&& (departId == 0 || under != null && d.level.startsWith(under.level))) {
							found.add(person("employeeId", e, d));
						}
					}
				}
				JsonObject data = new JsonObject();
				data.add("employeeList", StandInServer.GSON.toJsonTree(found));
				data.add("departmentList", StandInServer.GSON.toJsonTree(new ArrayList<Object>()));
				return data;
			}
		});

		// Voice: the company's employees whose name occurs in the heard text, in the text's order.
		s.route("/app/search.do", new Route() {
			@Override
			public Object handle(Call c) {
				int companyId = c.num("companyId");
				final String text = c.str("text") == null ? "" : c.str("text");
				List<Store.Employee> heard = new ArrayList<Store.Employee>();
				for (Store.Employee e : store.employees) {
					if (e.companyId == companyId && text.contains(e.realName)) {
						heard.add(e);
					}
				}
				heard.sort((a, b) -> text.indexOf(a.realName) - text.indexOf(b.realName));
				List<JsonObject> people = new ArrayList<JsonObject>();
				for (Store.Employee e : heard) {
					people.add(person("id", e, store.department(e.deptId)));
				}
				JsonObject data = new JsonObject();
				data.add("employeeList", StandInServer.GSON.toJsonTree(people));
				return data;
			}
		});
	}

	private static final Raw EMPTY = new Raw(200, null, new byte[0]);

	private static boolean answersEmpty(Store store, String path) {
		return store.seed.has("emptyAnswers") && store.seed.get("emptyAnswers").getAsString().contains(path);
	}

	static int authType(Store.Employee e) {
		return e.isLender == 1 ? 3 : 1;
	}

	/**
	 * The level a request is limited to by the authority it carries: null for company-wide
	 * (authType 3 or 4), else the caller's own department and those below it.
	 */
	private static String scope(Store store, Call c) {
		int authType = c.num("authType");
		Store.Employee caller = store.employeeOrRefuse(c.num("employeeId"));
		if (authType == 3 || authType == 4) {
			return null;
		}
		return store.department(caller.deptId).level;
	}

	private static boolean within(Store.Department d, String scope) {
		return scope == null || d != null && d.level.startsWith(scope);
	}

	/** An employee as the people lists read them; the search and voice replies name the id differently. */
	private static JsonObject person(String idKey, Store.Employee e, Store.Department d) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, e.id);
		o.addProperty("deptName", d.name);
		o.addProperty("departLevel", d.level);
		o.addProperty("realname", e.realName);
		o.addProperty("deptId", d.id);
		return o;
	}
}
