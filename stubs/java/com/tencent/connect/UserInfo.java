// Stand-in for the QQ SDK's user info API: not the real SDK; answers on the main thread with the signed-in
// account's profile (nickname, figureurl_qq_2) for its valid token, else an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject profile = Tencent.profile(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onError(new UiError(100016, "access token check failed"));
                } else {
                    listener.onComplete(profile);
                }
            }
        });
    }
}
