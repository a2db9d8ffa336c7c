/*
 * Request header values held in package-private fields with no getters, so they are set through
 * the constructor or from this package.
 */
package beans;

public class Head {
    String appid;
    String signature;
    String timestamp;
    String nonce;
    String sid;

    public Head(String appid, String signature, String timestamp, String nonce, String sid) {
        this.appid = appid;
        this.signature = signature;
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.sid = sid;
    }
}
