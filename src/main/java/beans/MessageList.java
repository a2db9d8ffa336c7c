/*
 * Wrapper for a list of MessageBean objects; the list stays null until assigned.
 */
package beans;

import java.util.ArrayList;

public class MessageList {
    public ArrayList<MessageBean> list;
}
