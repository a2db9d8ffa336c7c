/*
 * Turns the shared selection maps in SelectData into lists, joins their ids into comma-separated
 * strings, and formats epoch milliseconds as dates. The list builders read each map by index
 * through keyAt, so the results follow the map's index order. The join methods take those lists as
 * input.
 */
package utils;

import beans.Department_choose;
import beans.People;
import beans.SelectData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommonUtil {
	private static final String TAG = "CommonUtil";

	/**
	 * get the data in the key-value map ,then return it as an array
	 *
	 */
	public static ArrayList<People> getPeopleResult() {
		ArrayList<People> list = new ArrayList<People>();
		// A null or empty map yields an empty list, never null, so the join methods can take the
		// result directly.
		if (null != SelectData.people
				&& SelectData.people.size() > 0) {
			L.e(TAG, "getDepartmentResult() - list: " + SelectData.people.size());
			for (int i = 0; i < SelectData.people.size(); i++) {
				People person = SelectData.people
						.get(SelectData.people.keyAt(i));
				list.add(person);
			}
		}
		return list;

	}
	/**
	 * Joins the ids with commas and no trailing separator; for example, ids 3, 7 and 9 give
	 * "3,7,9", and an empty list gives an empty string.
	 */
	public static String getUserIDs(ArrayList<People> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).id);
			if (i != list.size() - 1) {
				sb.append(",");
			}
		}
		L.e(TAG, "getUserIDs() - IDs: " + sb.toString());
		return sb.toString();
	}
	/**
	 * get the data in the key-value map about department ,then return it as an
	 * array
	 *
	 */
	public static ArrayList<Department_choose> getDepartmentResult() {
		ArrayList<Department_choose> list = new ArrayList<Department_choose>();
		if (null != SelectData.department
				&& SelectData.department.size() > 0) {
			L.e(TAG, "getDepartmentResult() - list: " + SelectData.department.size());
			for (int i = 0; i < SelectData.department.size(); i++) {
				Department_choose department = SelectData.department
						.get(SelectData.department.keyAt(i));
				list.add(department);
			}
		}
		return list;

	}

	public static String getDepartmentIDs(ArrayList<Department_choose> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).dept_id);
			if (i != list.size() - 1) {
				sb.append(",");
			}
		}
		L.e(TAG, "getDepartmentIDs() - IDs: " + sb.toString());
		return sb.toString();
	}

	/**
	 * Creates a new formatter on each call, using the default time zone; for example, 0 in UTC
	 * gives 1970-01-01 00:00.
	 */
	public static String getFormatTime(long createTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDateFormat.format(new Date(createTime));
	}

	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getFormatTime(long createTime, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(new Date(createTime));
	}
}
