// Stand-in for the QQ SDK's token: not the real SDK; openid, access token and expiry time (ms).
package com.tencent.connect.auth;

public class QQToken {

    private final String openId;
    private final String accessToken;
    private final long expiresTime;

    public QQToken(String openId, String accessToken, long expiresTime) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && expiresTime > System.currentTimeMillis();
    }
}
