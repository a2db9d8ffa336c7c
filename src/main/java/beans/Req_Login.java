/*
 * Login request whose package-private username and password are set only through the constructor.
 */
package beans;

/**
 * 登录请求
 *
 */
@SuppressWarnings("unused")
public class Req_Login{
    String username;
    String password;//经过加密了

    public Req_Login(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
