// Stand-in for the Weibo SDK's users API: not the real SDK; show answers on the main thread with the signed-in
// account's profile when asked for its uid with its valid token, else an invalid-token error.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(long uid, final RequestListener listener) {
        final String json = String.valueOf(uid).equals(token.getUid()) ? WeiboAuth.userJson(token) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    listener.onWeiboException(new WeiboException(StatusesAPI.INVALID_TOKEN));
                } else {
                    listener.onComplete(json);
                }
            }
        });
    }
}
