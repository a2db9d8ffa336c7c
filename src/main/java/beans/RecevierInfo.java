/*
 * Public-field record that is Serializable, so it can travel in an Intent or Bundle extra.
 */
package beans;

import java.io.Serializable;

/**
 * One receiver of a work item (JSON "recevierInfo").
 * status is "Waitting", "completed", "setComplete" or "Cancel"; empId is a number in text.
 */
public class RecevierInfo implements Serializable {
	public String status;
	public String name;
	public String empId;
}
