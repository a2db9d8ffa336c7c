/*
 * Pairs an employee list with a department list, both created empty so readers see no null unless
 * a field is reassigned.
 */
package beans;

import java.util.ArrayList;

public class EmployeeDepartmentList_choose {
    public ArrayList<Employee_choose> employees = new ArrayList<>();
    public ArrayList<Department_choose> departments = new ArrayList<>();
}
