/*
 * Stand-in for the app's backend (test code only): an area's share of the main screen's boxes.
 * box is "todo", "doing", "endTodo" or "endDoing"; fill adds the employee's items (objects that
 * serialise as the app's WorkToDoRespondItem) to out.
 */
package standin;

import java.util.List;

public interface Boxes {

	void fill(int employeeId, String box, List<Object> out);
}
