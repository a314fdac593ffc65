// Stand-in for the Weibo SDK's statuses API: not the real SDK; update with the signed-in account's valid token keeps
// the status for the test to read and answers the new status JSON on the main thread, else an invalid-token error.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatusesAPI {

    static final String INVALID_TOKEN = "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
    private static final List<String> UPDATES = new CopyOnWriteArrayList<>();

    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** Test hook: the statuses posted, oldest first. */
    public static List<String> updates() {
        return UPDATES;
    }

    public void update(String content, String lat, String lon, final RequestListener listener) {
        String json = null;
        if (WeiboAuth.userJson(token) != null) {
            UPDATES.add(content);
            try {
                json = new JSONObject().put("created_at", new Date().toString()).put("text", content).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final String response = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    listener.onWeiboException(new WeiboException(INVALID_TOKEN));
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
