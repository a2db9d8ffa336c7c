/*
 * Stand-in for the app's backend (test code only): a route's reply that carries its own success
 * message, for the screens that toast msg on success.
 */
package standin;

public class Ok {

	final String msg;
	final Object data;

	public Ok(String msg, Object data) {
		this.msg = msg;
		this.data = data;
	}
}
