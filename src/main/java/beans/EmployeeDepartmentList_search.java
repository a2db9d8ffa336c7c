/*
 * Holds employee and department result lists, which stay null until assigned.
 */
package beans;

import java.util.ArrayList;

/**
 * 选择人员
 */
public class EmployeeDepartmentList_search {

  public ArrayList<Employee_search> employeeList;//人员列表
  public ArrayList<Department_search> departmentList;//部门列表
}
