/*
 * Shared string constants for receiver states, spelled exactly as the values they hold.
 */
package utils;

public class ReceiverState {
	public static final String STATE_setComplete = "setComplete";
	public static final String STATE_COMPLETED = "completed";
	public static final String STATE_Waitting="Waitting";
	public static final String STATE_Cancel = "Cancel";
}
