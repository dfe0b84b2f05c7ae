// Stand-in for the unserved ShareSDK (cn.sharesdk): the signed-in account of a platform (open id and token).
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;
    private final String token;

    PlatformDb(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
