/*
 * Names which role the picker is filling; SelectData starts at KNOWN.
 */
package beans;

public enum SelectType {
	ATTEND, RECEIVE, MANAGE, PARTICIPANT, RESPONSE, SP, SQ, KNOWN
}
