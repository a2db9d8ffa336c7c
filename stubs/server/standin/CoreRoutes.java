/*
 * Stand-in for the app's backend (test code only): the core calls: login, the four boxes of the
 * main and past screens (filled by every area's Boxes), version.json, file upload and download.
 */
package standin;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers the core routes. Login decrypts the Base64 AES user name and password with the fixed
 * key and checks them against the Store. The four box paths collect items from every registered
 * Boxes and answer one page. version.json sends the seed's "version" raw. Upload stores the first
 * part with a file name and answers its id. Download serves a stored file by its id, else answers
 * 404.
 */
class CoreRoutes {

	/** The key the app encrypts user name and password with (LoginActivity). */
	private static final String LOGIN_KEY = "YOUR_AES_KEY_16B";

	static void register(final StandInServer s) {
		final Store store = s.store();

		s.route("/app/login.do", new Route() {
			@Override
			public Object handle(Call c) throws Exception {
				String userName;
				String password;
				try {
					userName = decrypt(c.str("username"));
					password = decrypt(c.str("password"));
				} catch (Exception e) {
					throw new Refuse("用户名或密码错误");
				}
				Store.Employee e = store.employeeByUserName(userName);
				if (e == null || !e.password.equals(password)) {
					throw new Refuse("用户名或密码错误");
				}
				return login(store, e);
			}
		});

		box(s, "/app/getTaskAndProAndMetting.do", "todo");
		box(s, "/app/myTaskAndProAndMetting.do", "doing");
		box(s, "/app/getEndTaskAndProAndMetting.do", "endTodo");
		box(s, "/app/myEndTaskAndProAndMetting.do", "endDoing");

		s.route("/app/version/version.json", new Route() {
			@Override
			public Object handle(Call c) {
				return Raw.json(store.seed.get("version"));
			}
		});

		s.route("/FileUploadServlet", new Route() {
			@Override
			public Object handle(Call c) {
				for (Call.Part part : c.parts()) {
					if (part.fileName != null) {
						Store.StoredFile f = store.addFile(part.fileName, part.bytes);
						return Raw.text(String.valueOf(f.id));
					}
				}
				return new Raw(400, null, new byte[0]);
			}
		});

		s.route("/files.do", new Route() {
			@Override
			public Object handle(Call c) {
				String id = c.query("fileId");
				Store.StoredFile f = null;
				if ("download".equals(c.query("method")) && id != null) {
					try {
						f = store.file((int) Double.parseDouble(id));
					} catch (NumberFormatException e) {
						// no such file
					}
				}
				if (f == null) {
					return new Raw(404, null, new byte[0]);
				}
				String type = URLConnection.guessContentTypeFromName(f.name);
				return new Raw(200, type == null ? "application/octet-stream" : type, f.bytes);
			}
		});
	}

	private static String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOGIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** Res_Login of an employee. */
	private static JsonObject login(Store store, Store.Employee e) {
		Store.Department d = store.department(e.deptId);
		Store.Role r = store.role(e.roleId);
		JsonObject current = new JsonObject();
		current.addProperty("id", r.id);
		current.addProperty("name", r.name);
		current.addProperty("min_score", r.min_score);
		current.addProperty("max_score", r.max_score);
		current.addProperty("resource", "");
		current.addProperty("del", 0);
		current.addProperty("createTime", 0);
		current.addProperty("updateTime", 0);
		JsonObject o = new JsonObject();
		o.addProperty("DepartmentName", d.name);
		o.addProperty("FaceUrl", e.faceUrl);
		o.add("current", current);
		o.addProperty("UserId", e.id);
		o.addProperty("RealName", e.realName);
		o.addProperty("DepartmentId", e.deptId);
		o.addProperty("CompanyId", e.companyId);
		o.addProperty("scoreGrade", e.scoreGrade);
		o.addProperty("score", e.score);
		o.addProperty("IsLender", e.isLender);
		o.addProperty("departLevel", d.level);
		o.addProperty("UserName", e.userName);
		return o;
	}

	/** A box: the items every area's Boxes gives the employee, one page of them. */
	private static void box(final StandInServer s, String path, final String box) {
		s.route(path, new Route() {
			@Override
			public Object handle(Call c) {
				int employeeId = c.num("employeeId");
				List<Object> all = new ArrayList<Object>();
				for (Boxes b : s.boxes()) {
					b.fill(employeeId, box, all);
				}
				JsonObject data = new JsonObject();
				data.add("list", StandInServer.GSON.toJsonTree(new ArrayList<Object>(c.page(all, "pageSize"))));
				return data;
			}
		});
	}
}
