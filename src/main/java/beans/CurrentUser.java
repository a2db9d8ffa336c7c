/*
 * A single static Res_Login slot shared across the process; it stays null until some code assigns
 * it.
 */
package beans;

/**
 * 当前用户
 */
public class CurrentUser {
  public static Res_Login user;
}
