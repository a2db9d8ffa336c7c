/*
 * Keeps process-wide state for a picker: the departments and people currently chosen, each keyed
 * by id, plus which flow (doType) and which role (selectType) is being edited. A setMeeting,
 * setWork, setMeetingWork or setApply call must come first. It records the flow and role, stores
 * the other roles' selections and copies the edited role into department and people. isCanSelect
 * then vets each candidate against the user, the live selection and the stored roles, and
 * removeChoose prunes the live selection. Department hierarchy is read from level strings by
 * substring tests: a level that contains another is treated as nested beneath it.
 */
package beans;

import android.annotation.SuppressLint;
import android.util.SparseArray;

@SuppressLint("UseSparseArrays")
public class SelectData {
	/**
	 * Keyed by department id; SparseArray keeps its keys sorted, so keyAt walks the ids in
	 * ascending order.
	 */
	public static SparseArray<Department_choose>	department	= new SparseArray<Department_choose>();
	public static SparseArray<People>				people		= new SparseArray<People>();
	/**
	 * Both values must be set before isCanSelect runs for an attend role, because ifSelfAttend
	 * reads them, and for department candidates it calls contains on currentUserLevel.
	 */
	public static int								currentUserId;
	public static String							currentUserLevel;
	// 目前的过程分类，为新建会议、新建工作、新建会议任务或申请
	public static DoType							doType		= DoType.KNOWN;
	// 目前选择的是哪个部件，如关注人、主持人、参与人、接收人、负责人
	public static SelectType						selectType	= SelectType.KNOWN;
	// 主持人
	private static DepartAndPeople					manage;
	// 关注人
	private static DepartAndPeople					attend;
	// 参与人
	private static DepartAndPeople					participant;
	// 接收人
	private static DepartAndPeople					receive;
	// 负责人
	private static DepartAndPeople					response;

	// 获取目前选择的部门
	public static Boolean getDepartment(int id, String level) {
		// Answers from the id alone: true when that department is in the live selection.
		if (department.get(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	// 获取目前选择的人员
	public static Boolean getPeople(int id, String level) {
		if (people.get(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	// 判断目标层级本身或其上级部门是否已被选中
	public static Boolean ifParentContains(String level) {
		// True when any chosen department's level is a substring of level, meaning the same
		// department or one above it; an empty selection gives false. E.g. chosen 01 with query
		// 0102 gives true.
		for (int i = 0; i < department.size(); i++) {
			int key = department.keyAt(i);
			if (level.contains(department.get(key).level)) {
				return true;
			}
		}
		return false;
	}

	// 清空选择的部门、人员
	public static void clear() {
		department.clear();
		people.clear();
	}

	// 去除目标层级的上级部门、下级部门及下级人员，只保留本层级
	public static void removeChoose(String lev) {
		// 从后向前遍历已选列表，下同
		/**
		 * 去掉已选部门中目标层级的上级部门
		 * */
		for (int i = department.size() - 1; i >= 0; i--) {
			// 判断当前部门id
			int key = department.keyAt(i);
			// Walking from the end keeps the lower indices valid after remove(key). Example with
			// lev 0102: a chosen 01 is dropped here as an ancestor, and 010203 is dropped in the
			// next pass while 0102 stays. In the last pass a person at 010203 is dropped, while
			// people at 0102 or 03 stay.
			Department_choose department_choose = department.get(key);
			// 已选部门是目标层级的上级部门
			if (lev.contains(department_choose.level) && !lev.equals(department_choose.level)) {
				// 清除部门选择表格中的这个部门
				SelectData.department.remove(key);
			}
		}

		/**
		 * 去掉已选部门中目标层级的下级部门
		 * */
		for (int i = department.size() - 1; i >= 0; i--) {
			// 判断当前部门id
			int key = department.keyAt(i);
			// This pass calls size() again because the first pass may have shrunk the array.
			Department_choose department_choose = department.get(key);
			// 已选部门是目标层级的下级部门
			if (department_choose.level.contains(lev) && !department_choose.level.equals(lev)) {
				// 清除部门选择表格中的这个部门
				SelectData.department.remove(key);
			}
		}

		/**
		 * 去掉已选人员中属于目标层级下级部门的人员
		 * */
		for (int i = people.size() - 1; i >= 0; i--) {
			// 判断当前人员id
			int key = people.keyAt(i);
			// 从员工选择表格中查找人员
			People p = people.get(key);
			// 如果选择的人员层级属于目标层级
			if (p.departLevel.contains(lev)) {
				// 不是本层的人员则去除
				if (!p.departLevel.equals(lev)) {
					// 清除人员选择表格中的这个人
					SelectData.people.remove(key);
				}
			}
		}
	}

	// 用于将传入的people和department设为本类已选的people和department
	public static void setSelectedPeopleAndDepartment(DepartAndPeople dap) {
		// 清空已选人员
		people.clear();
		// append acts as put when a key is not above the last one, so a duplicate id keeps the
		// later entry and input order does not matter.
		for (int i = 0; i < dap.people.size(); i++) {
			// 员工id-员工
			people.append(dap.people.get(i).id, dap.people.get(i));
		}
		// 清空已选部门
		department.clear();
		// The lists inside dap are left untouched; later removals here affect only the live
		// arrays.
		for (int i = 0; i < dap.department.size(); i++) {
			// 记录部门与部门id
			department.append(dap.department.get(i).id, dap.department.get(i));
		}
	}

	// 设定处于新建会议在选择的对象
	public static void setMeeting(DepartAndPeople m, DepartAndPeople p, DepartAndPeople a, SelectType t) {
		// Note the argument order m, p, a: participant comes second and attend third. All three
		// roles are stored, but only the one named by t is loaded into the live arrays.
		// isCanSelect checks that role through ifMutex(t) and the other two through their stored
		// copies.
		doType = DoType.NEW_MEETING;
		manage = m;
		attend = a;
		participant = p;
		selectType = t;
		switch (t) {
			case ATTEND:
				setSelectedPeopleAndDepartment(attend);
				break;
			case MANAGE:
				setSelectedPeopleAndDepartment(manage);
				break;
			case PARTICIPANT:
				setSelectedPeopleAndDepartment(participant);
				break;
			// For any other type the live arrays keep their earlier contents.
			default:
				break;
		}
	}

	// 设定处于新建工作在选择的对象
	public static void setWork(DepartAndPeople r, DepartAndPeople a, SelectType t) {
		// Arguments are receive first, then attend; manage, participant and response keep whatever
		// earlier flows left in them.
		doType = DoType.NEW_WORK;
		receive = r;
		attend = a;
		selectType = t;
		switch (t) {
			case ATTEND:
				setSelectedPeopleAndDepartment(attend);
				break;
			case RECEIVE:
				setSelectedPeopleAndDepartment(receive);
				break;
			default:
				break;
		}
	}

	// 设定处于新建会议任务在选择的对象
	public static void setMeetingWork(DepartAndPeople res, DepartAndPeople rec, DepartAndPeople a, SelectType t) {
		// Argument order is response, receive, attend. With no default case, a type outside these
		// three leaves the live arrays unchanged.
		doType = DoType.NEW_MEETINGWORK;
		response = res;
		attend = a;
		receive = rec;
		selectType = t;
		switch (t) {
			case ATTEND:
				setSelectedPeopleAndDepartment(attend);
				break;
			case RECEIVE:
				setSelectedPeopleAndDepartment(receive);
				break;
			case RESPONSE:
				setSelectedPeopleAndDepartment(response);
				break;
		}
	}

	// 设定处于申请界面在选择的对象
	public static void setApply(DepartAndPeople dp, SelectType st) {
		// Apply stores no roles; dp is loaded straight into the live arrays.
		doType = DoType.APPLY;
		selectType = st;
		setSelectedPeopleAndDepartment(dp);
	}

	// 查看选择的是否为本人
	public static <T> Boolean ifSelfAttend(T t) {
		// 部门选择表格
		if (t instanceof Department_choose) {
			// A department counts as self when the user's level contains its level, so the user's
			// own department and every department above it match.
			Department_choose d = (Department_choose) t;
			if (currentUserLevel.contains(d.level)) {
				return true;
			}
		} else if (t instanceof Employee_choose) {
			// Employee_choose and People compare id, Employee_search compares employeeId, and any
			// other type yields false.
			Employee_choose e = (Employee_choose) t;
			if (e.id == currentUserId) {
				return true;
			}
		} else if (t instanceof Employee_search) {
			Employee_search e = (Employee_search) t;
			if (e.employeeId == currentUserId) {
				return true;
			}
		} else if (t instanceof People) {
			People p = (People) t;
			if (p.id == currentUserId) {
				return true;
			}
		}
		return false;
	}

	// 用于判断某人是否能够被选择，返回空串表示可以选择，否则返回提示信息
	public static <T> String isCanSelect(T t) {
		// An empty string means allowed. The self check runs before the mutex checks, so a self
		// pick reports the self message. Flows or types not listed fall through to an empty
		// string. Example: in NEW_MEETING with MANAGE, an Employee_choose at 0102 while attend
		// holds department 01 trips ifMutex(attend, t).
		if (doType == DoType.NEW_MEETING) {
			// 关注人不能选本人
			if (selectType == SelectType.ATTEND) {
				if (ifSelfAttend(t)) {
					return "不能选自己为关注人";
				}
				// ifMutex(t) covers the role being edited through the live arrays. manage and
				// participant are read from storage and must be non-null here.
				if (ifMutex(t) || ifMutex(manage, t) || ifMutex(participant, t)) {
					return "主持人、参与人、关注人之间互斥，不能有包含关系";
				}
			} else if (selectType == SelectType.MANAGE) {
				// 主持人不可选择部门
				if (t instanceof Department_choose) {
					return "主持人不可选择部门，只能选择人员 ";
				}
				if (ifMutex(attend, t) || ifMutex(t) || ifMutex(participant, t)) {
					return "主持人、参与人、关注人之间互斥，不能有包含关系";
				}
			} else if (selectType == SelectType.PARTICIPANT) {
				if (ifMutex(attend, t) || ifMutex(manage, t) || ifMutex(t)) {
					return "主持人、参与人、关注人之间互斥，不能有包含关系";
				}
			}
		} else if (doType == DoType.NEW_WORK) {
			// 关注人不能选本人
			if (selectType == SelectType.ATTEND) {
				if (ifSelfAttend(t)) {
					return "不能选自己为关注人";
				}
				if (ifMutex(t) || ifMutex(receive, t)) {
					return "接收人、关注人之间互斥，不能有包含关系";
				}
			} else if (selectType == SelectType.RECEIVE) {
				if (ifMutex(attend, t) || ifMutex(t)) {
					return "接收人、关注人之间互斥，不能有包含关系";
				}
			}
		} else if (doType == DoType.NEW_MEETINGWORK) {
			if (selectType == SelectType.RESPONSE) {
				if (t instanceof Department_choose) {
					return "负责人不可选择部门，只能选择人员";
				}
				if (ifMutex(t) || ifMutex(receive, t) || ifMutex(attend, t)) {
					return "负责人、接收人、关注人之间互斥，不能有包含关系";
				}
			} else if (selectType == SelectType.RECEIVE) {
				if (ifMutex(response, t) || ifMutex(t) || ifMutex(attend, t)) {
					return "负责人、接收人、关注人之间互斥，不能有包含关系";
				}
			} else if (selectType == SelectType.ATTEND) {
				if (ifSelfAttend(t)) {
					return "不能选自己为关注人";
				}
				if (ifMutex(response, t) || ifMutex(receive, t) || ifMutex(t)) {
					return "负责人、接收人、关注人之间互斥，不能有包含关系";
				}
			}
		}else if(doType==DoType.APPLY){
			// APPLY rejects only departments and runs no mutex check.
			if (t instanceof Department_choose) {
				return "主持人不可选择部门，只能选择人员 ";
			}
		}
		return "";
	}

	// 用于判断新部门或人员与其他选择的部门和人员在关系上是否互斥
	private static <T> Boolean ifMutex(DepartAndPeople dp, T t) {
		// Two departments clash when either level contains the other, so an equal level clashes
		// too. A department also clashes with any stored person whose departLevel contains its
		// level. Empty dp lists give false.
		if (t instanceof Department_choose) {
			Department_choose d = (Department_choose) t;
			// 查看目标部门与dp中的部门是否有层级包含关系
			for (int i = 0; i < dp.department.size(); i++) {
				// 判断T选择的部门是否为处于dp选择的子层级，或者dp中已存在部门是否处于T的子层级
				if (dp.department.get(i).level.contains(d.level) || d.level.contains(dp.department.get(i).level)) {
					// 若有则代表出现包含情况，不可以选择
					return true;
				}
			}
			// 是否包含dp中选择的人员
			for (int i = 0; i < dp.people.size(); i++) {
				// T选择的部门包含dp中选择的人员，则代表出现包含情况，不能选择
				if (dp.people.get(i).departLevel.contains(d.level)) {
					return true;
				}
			}
		} else if (t instanceof Employee_choose) {
			// A person clashes when their departLevel lies under a stored department or their id
			// is already stored.
			Employee_choose e = (Employee_choose) t;
			for (int i = 0; i < dp.department.size(); i++) {
				if (e.departLevel.contains(dp.department.get(i).level)) {
					return true;
				}
			}
			for (int i = 0; i < dp.people.size(); i++) {
				if (dp.people.get(i).id == e.id) {
					return true;
				}
			}
		} else if (t instanceof Employee_search) {
			Employee_search e = (Employee_search) t;
			for (int i = 0; i < dp.department.size(); i++) {
				if (e.departLevel.contains(dp.department.get(i).level)) {
					return true;
				}
			}
			for (int i = 0; i < dp.people.size(); i++) {
				if (dp.people.get(i).id == e.employeeId) {
					return true;
				}
			}
		} else if (t instanceof People) {
			People p = (People) t;
			for (int i = 0; i < dp.department.size(); i++) {
				if (p.departLevel.contains(dp.department.get(i).level)) {
					return true;
				}
			}
			for (int i = 0; i < dp.people.size(); i++) {
				if (dp.people.get(i).id == p.id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 用于检测待选项与当前已选的部门和人员是否互斥
	 */
	private static <T> Boolean ifMutex(T t) {
		// 判断待选部门与已选部门、已选人员之间是否互斥
		if (t instanceof Department_choose) {
			// Same rules as the two-argument form, but checked against the live arrays, so
			// re-picking an already chosen department or person is reported as a clash; entries
			// stored as null are skipped.
			Department_choose d = (Department_choose) t;
			for (int i = 0; i < department.size(); i++) {
				// 如果待选部门属于已选部门的子部门
				if (department.get(department.keyAt(i)) != null&&(department.get(department.keyAt(i)).level
						// 或已选部门中有待选部门的子部门，则代表出现包含情况，返回true
						.contains(d.level) || d.level.contains(department.get(department.keyAt(i)).level))) {
					return true;
				}
			}
			for (int i = 0; i < people.size(); i++) {
				// 如果已选人员属于待选部门，则代表出现包含情况，返回true
				if (people.get(people.keyAt(i)) != null && people.get(people.keyAt(i)).departLevel.contains(d.level)) {
					return true;
				}
			}
			// 用于判断待选人员与已选部门、已选人员是否互斥
		} else if (t instanceof Employee_choose) {
			Employee_choose e = (Employee_choose) t;
			for (int i = 0; i < department.size(); i++) {
				if (department.get(department.keyAt(i)) != null
						// 如果待选人员属于已选部门，则表示出现包含情况，不可以选择这一项
						&& e.departLevel.contains(department.get(department.keyAt(i)).level)) {
					return true;
				}
			}
			for (int i = 0; i < people.size(); i++) {
				// 如果待选人员已被选择，则不可以选择这一项
				if (people.get(people.keyAt(i)) != null && people.get(people.keyAt(i)) != null
						&& people.get(people.keyAt(i)).id == e.id) {
					return true;
				}
			}
		} else if (t instanceof Employee_search) {
			Employee_search e = (Employee_search) t;
			for (int i = 0; i < department.size(); i++) {
				if (department.get(department.keyAt(i)) != null
						&& e.departLevel.contains(department.get(department.keyAt(i)).level)) {
					return true;
				}
			}
			for (int i = 0; i < people.size(); i++) {
				if (people.get(people.keyAt(i)) != null && people.get(people.keyAt(i)).id == e.employeeId) {
					return true;
				}
			}
		} else if (t instanceof People) {
			People p = (People) t;
			for (int i = 0; i < department.size(); i++) {
				if (department.get(department.keyAt(i)) != null && department.get(department.keyAt(i)) != null
						&& p.departLevel.contains(department.get(department.keyAt(i)).level)) {
					return true;
				}
			}
			for (int i = 0; i < people.size(); i++) {
				if (people.get(people.keyAt(i)) != null && people.get(people.keyAt(i)).id == p.id) {
					return true;
				}
			}
		}
		return false;
	}
}
