package utils;

import beans.Department_choose;
import beans.People;
import beans.SelectData;

import java.util.ArrayList;

/**
 * Like CommonUtil, but ids come back as Integer arrays instead of comma-joined strings.
 */
public class CreateUtil {
	/**
	 * get the data in the key-value map ,then return it as an array
	 * 
	 */
	public static ArrayList<People> getResult() {
		// Returns an empty list, never null, when nothing is selected.
		ArrayList<People> list = new ArrayList<People>();
		if (null != SelectData.people
				&& SelectData.people.size() > 0) {
			for (int i = 0; i < SelectData.people.size(); i++) {
				People person = SelectData.people
						.get(SelectData.people.keyAt(i));
				list.add(person);
			}
		}
		return list;

	}
	/**
	 * get the data in the key-value map about department ,then return it as an
	 * array
	 * 
	 */
	public static ArrayList<Department_choose> getDepartment_chooseResult() {
		ArrayList<Department_choose> list = new ArrayList<Department_choose>();
		if (null != SelectData.department
				&& SelectData.department.size() > 0) {
			for (int i = 0; i < SelectData.department.size(); i++) {
				Department_choose department = SelectData.department
						.get(SelectData.department.keyAt(i));
				list.add(department);
			}
		}

		return list;

	}
	public static Integer[] getUserIDs(ArrayList<People> list) {
		// The array has the same length and order as the list. An empty list gives an empty array.
		Integer[] ids = new Integer[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = list.get(i).id;
		}
		return ids;
	}
	public static Integer[] getDepartmentIDs(ArrayList<Department_choose> list) {
		Integer[] ids = new Integer[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = list.get(i).dept_id;
		}
		return ids;
	}
}
