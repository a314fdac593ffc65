// Stand-in for the Weibo SDK's sign-in settings: not the real SDK; it also holds the one account the stand-in service
// knows. Nobody is signed in unless a test calls setSignedInAccount.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAuth {

    private static String uid;
    private static String token;
    private static long expiresIn;
    private static String screenName;
    private static String headUrl;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    /** Test hook: the account sign-in answers with (uid numeric; null: nobody, the default). */
    public static void setSignedInAccount(String uid, String token, long expiresInSeconds, String screenName, String headUrl) {
        WeiboAuth.uid = uid;
        WeiboAuth.token = token;
        WeiboAuth.expiresIn = expiresInSeconds;
        WeiboAuth.screenName = screenName;
        WeiboAuth.headUrl = headUrl;
    }

    /** The token bundle sign-in answers (uid, access_token, expires_in), or null when nobody is signed in. */
    public static Bundle signIn() {
        if (uid == null) {
            return null;
        }
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(expiresIn));
        return values;
    }

    /** The signed-in account's user JSON (id, screen_name, avatar_large) if t is its valid token, else null. */
    public static String userJson(Oauth2AccessToken t) {
        if (uid == null || !t.isSessionValid() || !uid.equals(t.getUid()) || !token.equals(t.getToken())) {
            return null;
        }
        try {
            return new JSONObject().put("id", uid).put("screen_name", screenName).put("avatar_large", headUrl).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
