/*
 * Stand-in for the app's backend (test code only): thrown by a route to refuse a request; the
 * reply is {"ret":1,"msg":<message>,"data":null}.
 */
package standin;

public class Refuse extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Refuse(String message) {
		super(message);
	}
}
