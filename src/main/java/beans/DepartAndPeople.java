/*
 * Combined selection model that keeps a department list and a people list, both created empty.
 * setData refills them together from CreateUtil, and size counts both lists as one total.
 */
package beans;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import utils.CreateUtil;

@SuppressLint("UseSparseArrays") public class DepartAndPeople {
    public ArrayList<Department_choose> department = new ArrayList<>();
    public ArrayList<People> people = new ArrayList<>();

    public void clear() {
        department.clear();
        people.clear();
    }

    /**
     * Clears first, so repeated calls replace the lists instead of appending to them.
     */
    public void setData() {
        clear();
        people.addAll(CreateUtil.getResult());
        department.addAll(CreateUtil.getDepartment_chooseResult());
    }

    /**
     * For example, 2 departments plus 4 people gives 6.
     */
    public int size() {
        return department.size() + people.size();
    }
}
