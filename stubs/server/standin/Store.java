/*
 * Stand-in for the app's backend (test code only): its in-memory state, seeded from seed.json
 * beside this folder: department tree, roles (score bands), employees, the version
 * object, plus uploaded files. Areas read their own top-level seed keys from seed and keep their
 * state in objects they make in their register() (one fresh Store per server start).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public final JsonObject seed;
	/** level is the path of ids from the root, e.g. "0-1-2-": a descendant's level contains its ancestors'. */
	public final List<Department> departments;
	/** Score bands; an employee's role is Res_Login.current. */
	public final List<Role> roles;
	public final List<Employee> employees;
	private final Map<Integer, StoredFile> files = new LinkedHashMap<Integer, StoredFile>();
	private int lastId = 1000;

	private Store(JsonObject seed) {
		this.seed = seed;
		Gson gson = new Gson();
		departments = new ArrayList<Department>(Arrays.asList(gson.fromJson(seed.get("departments"), Department[].class)));
		roles = new ArrayList<Role>(Arrays.asList(gson.fromJson(seed.get("roles"), Role[].class)));
		employees = new ArrayList<Employee>(Arrays.asList(gson.fromJson(seed.get("employees"), Employee[].class)));
	}

	static Store load(File seedFile) throws IOException {
		String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
		return new Store(JsonParser.parseString(text).getAsJsonObject());
	}

	/** A new id for anything created while running (seed ids stay below 1000). */
	public synchronized int nextId() {
		return ++lastId;
	}

	public Department department(int id) {
		for (Department d : departments) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	public Role role(int id) {
		for (Role r : roles) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	public Employee employee(int id) {
		for (Employee e : employees) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** The employee, or a refusal when there is none. */
	public Employee employeeOrRefuse(int id) {
		Employee e = employee(id);
		if (e == null) {
			throw new Refuse("员工不存在");
		}
		return e;
	}

	public Employee employeeByUserName(String userName) {
		for (Employee e : employees) {
			if (e.userName.equals(userName)) {
				return e;
			}
		}
		return null;
	}

	/** The employees named (those that exist), then those of the departments and below, each once. */
	public List<Integer> people(List<Integer> employees, List<Integer> depts) {
		Set<Integer> out = new LinkedHashSet<Integer>();
		for (int id : employees) {
			if (employee(id) != null) {
				out.add(id);
			}
		}
		for (int d : depts) {
			for (Employee e : employeesUnder(d)) {
				out.add(e.id);
			}
		}
		return new ArrayList<Integer>(out);
	}

	/** The employees of a department and of all departments below it. */
	private List<Employee> employeesUnder(int deptId) {
		List<Employee> out = new ArrayList<Employee>();
		Department top = department(deptId);
		if (top != null) {
			for (Employee e : employees) {
				Department d = department(e.deptId);
				if (d != null && d.level.startsWith(top.level)) {
					out.add(e);
				}
			}
		}
		return out;
	}

	public synchronized StoredFile addFile(String name, byte[] bytes) {
		StoredFile f = new StoredFile(nextId(), name, bytes);
		files.put(f.id, f);
		return f;
	}

	public synchronized StoredFile file(int id) {
		return files.get(id);
	}

	public static class Department {
		public int id;
		public int companyId;
		public String name;
		/** 0 at the top of the tree. */
		public int parentId;
		public String level;
	}

	public static class Role {
		public int id;
		public String name;
		public int min_score;
		public int max_score;
	}

	public static class Employee {
		public int id;
		public String userName;
		public String password;
		public String realName;
		public int deptId;
		public int companyId;
		public int roleId;
		public int score;
		/** 1..18, the star level. */
		public int scoreGrade;
		public int isLender;
		public String faceUrl;
	}

	public static class StoredFile {
		public final int id;
		public final String name;
		public final byte[] bytes;

		StoredFile(int id, String name, byte[] bytes) {
			this.id = id;
			this.name = name;
			this.bytes = bytes;
		}

		public int size() {
			return bytes.length;
		}
	}
}
