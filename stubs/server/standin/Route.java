/*
 * Stand-in for the app's backend (test code only): one path's handler. What it returns becomes
 * the envelope's "data" (null allowed); an Ok sets the message too; a Raw is sent as it is.
 * Throwing Refuse answers {"ret":1,"msg":<message>,"data":null}.
 */
package standin;

public interface Route {

	Object handle(Call c) throws Exception;
}
