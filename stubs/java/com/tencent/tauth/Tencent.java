// Stand-in for the QQ SDK's entry point: not the real SDK. Nobody is signed in and no QQ client is installed unless
// a test says so: login then cancels and shares fail. Callbacks come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    private static String openid;
    private static String accessToken;
    private static String expiresIn;
    private static String nickname;
    private static String figureUrl;
    private static boolean clientInstalled;
    private static final List<Bundle> SHARED = new CopyOnWriteArrayList<>();

    private QQToken token = new QQToken(null, null, 0);

    /** Test hook: the account login answers with (expiresIn in seconds; openid null: nobody, the default). */
    public static void setSignedInAccount(String openid, String accessToken, String expiresIn, String nickname, String figureUrl) {
        Tencent.openid = openid;
        Tencent.accessToken = accessToken;
        Tencent.expiresIn = expiresIn;
        Tencent.nickname = nickname;
        Tencent.figureUrl = figureUrl;
    }

    /** Test hook: whether a QQ client is installed (false by default). */
    public static void setClientInstalled(boolean installed) {
        clientInstalled = installed;
    }

    /** Test hook: the params of the shares to QQ and Qzone the installed client received, oldest first. */
    public static List<Bundle> sharedParams() {
        return SHARED;
    }

    /** Where QQShare and shareToQzone send: kept and answered with success if the client is installed, else an error. */
    public static void share(Bundle params, final IUiListener listener) {
        final boolean sent = clientInstalled && SHARED.add(params);
        post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-6, "QQ client not installed"));
                }
            }
        });
    }

    /** The signed-in account's profile (nickname, figureurl_qq_2) if t is its valid token, else null. */
    public static JSONObject profile(QQToken t) {
        if (openid == null || !t.isSessionValid() || !openid.equals(t.getOpenId()) || !accessToken.equals(t.getAccessToken())) {
            return null;
        }
        try {
            return new JSONObject().put("nickname", nickname).put("figureurl_qq_2", figureUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token = new QQToken(null, null, 0);
    }

    /** Answers the signed-in account's token (openid, access_token, expires_in), or a cancel when nobody is signed in. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        JSONObject response = null;
        if (openid != null) {
            token = new QQToken(openid, accessToken, System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            try {
                response = new JSONObject().put("openid", openid).put("access_token", accessToken).put("expires_in", expiresIn);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject answer = response;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }
}
