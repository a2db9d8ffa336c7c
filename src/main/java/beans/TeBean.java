/*
 * Public-field, Serializable record with no behavior; id, status and del are read directly.
 */
package beans;

import java.io.Serializable;

/**
 * The current receiver's own record of a work item (JSON "te").
 * status: 1 doing, 2 completed by the receiver, 3 overtime.
 */
public class TeBean implements Serializable {
	public int id;
	public int status;
	public int del;
}
