/*
 * Persists login data in the app's default SharedPreferences: a flag, the user name, the password
 * and a JSON copy of the login response. Getters read with fixed defaults. Every setter goes
 * through setData, which picks the put method from the value's runtime type and then commits.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import beans.Res_Login;

import com.google.gson.Gson;

public class SP_Util {

	/**
	 * Filled on first use and reused afterwards, so later Context arguments are ignored.
	 */
	private static SharedPreferences sp = null;

	private static final String isLand = "isLand";
	private static final String UserName = "UserName";
	private static final String Pw = "Pw";
	private static final String RES_Login = "RES_Login";

	public static Res_Login res_login;

	/**
	 * A missing key falls back to a fresh Res_Login's JSON, which is parsed back; a stored empty
	 * string also gives a fresh object. The result also replaces the static res_login.
	 */
	public static Res_Login getRes_Login(Context context) {
		String user = getSp(context).getString(RES_Login,
				new Gson().toJson(new Res_Login()));
		if (user.equals(""))
			res_login = new Res_Login();
		else
			res_login = new Gson().fromJson(user, Res_Login.class);
		return res_login;
	}

	/**
	 * Stores the given text as is, so callers pass JSON that is already serialized.
	 */
	public static void setRes_Login(String key, Context context) {
		setData(key, context, RES_Login);
	}

	public static Boolean getIsLand(Context context) {
		return getSp(context).getBoolean(isLand,
				false);
	}

	public static void setIsLand(Boolean key, Context context) {
		setData(key, context, isLand);
	}

	public static String getUserName(Context context) {
		return getSp(context).getString(UserName,
				"");
	}

	public static void setUserName(String key, Context context) {
		setData(key, context, UserName);
	}

	public static String getPw(Context context) {
		return getSp(context).getString(Pw,
				"");
	}

	public static void setPw(String key, Context context) {
		setData(key, context, Pw);
	}

	private static SharedPreferences getSp(Context context) {
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sp;
	}

	/**
	 * Only String, Integer, Boolean, Float and Long are written; any other type or null writes
	 * nothing, yet commit still runs synchronously.
	 */
	public static void setData(Object object, Context context, String tag) {
		String key = tag;// 名称
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object instanceof java.lang.String) {
			editor.putString(key, (String) object);
		} else if (object instanceof java.lang.Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof java.lang.Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof java.lang.Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof java.lang.Long) {
			editor.putLong(key, (Long) object);
		}
		editor.commit();
	}
}
