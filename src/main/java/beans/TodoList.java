/*
 * Wraps a list of WorkToDoRespondItem that starts empty rather than null.
 */
package beans;

import java.util.ArrayList;

public class TodoList {
	public ArrayList<WorkToDoRespondItem>	list	= new ArrayList<WorkToDoRespondItem>();
}
