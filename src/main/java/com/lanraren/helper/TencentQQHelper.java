/*
 * Wraps the Tencent QQ SDK for login, profile retrieval and sharing to QQ friends or Qzone.
 * login() ends any live session and signs in. It then stores the returned openid, access token and
 * expiry through QQTokenKeeper, builds a UserInfo and calls getUserInfo(), which saves nickname,
 * avatar, type and openid as the local user. Results go to the handler as Message codes when one
 * was given; otherwise success opens MainActivity. BaseUIListener casts the SDK's raw callback to
 * a JSONObject for doComplete overrides and supplies default toasts for errors and cancels.
 */
package com.lanraren.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanraren.activity.LoginActivity;
import com.lanraren.activity.MainActivity;
import com.lanraren.entity.Share;
import com.lanraren.entity.User;
import com.lanraren.enums.UserType;
import com.lanraren.model.UserModel;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯QQ帮助类
 */
public class TencentQQHelper {

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Scope requested by login(); getUserInfo reads the nickname and avatar fields from the
     * resulting profile.
     */
    public static final String SCOPE = "get_simple_userinfo";

    private Activity activity;
    private Handler handler;
    private Tencent tencent;
    private QQAuth qqAuth;
    /**
     * Set only in login's completion callback; getUserInfo() needs it, so that call has to follow
     * a successful login.
     */
    private UserInfo userInfo;

    public TencentQQHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        // Two SDK entry points: tencent handles login, logout and Qzone, while qqAuth only
        // supplies the token QQShare needs.
        tencent = Tencent.createInstance(APP_ID, activity);
        qqAuth = QQAuth.createInstance(APP_ID, activity);
    }

    /**
     * 分享给QQ好友
     * @param share
     */
    public void share(Share share) {
        // Title, target URL, summary, image URL and app name come straight from the share; the
        // default share type is used.
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, share.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share.getUrl());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, share.getContent());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, share.getImage());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, share.getAppName());
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        // The share carries qqAuth's token, separate from the tencent instance used for login.
        QQShare qqShare = new QQShare(activity, qqAuth.getQQToken());
        qqShare.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onError(UiError e) {
                ToastUtils.displayTextShort(activity, "onError: " + e.errorMessage);
            }
            @Override
            public void onComplete(Object response) {
                // Success is reported with what = 2; errors are toasted and cancels are ignored.
                if(handler != null) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onCancel() {}
        });
    }

    /**
     * QQ空间分享
     * @param share
     */
    public void shareToQzone(Share share) {
        final Bundle params = new Bundle();
        // Qzone takes plain string keys here, and the single image URL is wrapped in a one-element
        // list.
        params.putInt("req_type", 1);
        params.putString("title", share.getTitle());
        params.putString("summary", share.getContent());
        params.putString("targetUrl", share.getUrl());

        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(share.getImage());
        params.putStringArrayList("imageUrl", imageUrls);

        tencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onError(UiError e) {
                ToastUtils.displayTextShort(activity, "onError: " + e.errorMessage);
            }
            @Override
            public void onComplete(Object response) {
                if(handler != null) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onCancel() {}
        });
    }

    /**
     * 注销登录
     */
    public void logout() {
        // The SDK session is ended only if still valid, but the stored token is cleared in every
        // case.
        if(tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        QQTokenKeeper.clear(activity);
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        TencentQQToken token = QQTokenKeeper.readAccessToken(activity);
        if(Long.parseLong(token.getExpires_in()) <= 0) {
        }
    }

    /**
     * 手动登录
     */
    public void login() {
        // Any live session is logged out first, so each call starts a fresh authorization.
        if(tencent.isSessionValid()) {
            tencent.logout(activity);
        }

        tencent.login(activity, SCOPE, new BaseUIListener() {
            @Override
            protected void doComplete(JSONObject obj) {
                TencentQQToken token = new TencentQQToken();
                // If a field is missing, the fields read before it stay set and the partial token
                // is still written.
                try {
                    token.setOpenid(obj.getString("openid"));
                    token.setAccess_token(obj.getString("access_token"));
                    token.setExpires_in(obj.getString("expires_in"));
                } catch (JSONException ex) {
                    LogUtil.error(ex.getMessage());
                }

                // The token is stored before getUserInfo runs, because the user save reads the
                // openid back from QQTokenKeeper.
                QQTokenKeeper.writeAccessToken(activity, token);

                // 初始化用户信息
                userInfo = new UserInfo(activity, tencent.getQQToken());
                // Fetches the profile with the session just obtained; getUserInfo reports the
                // outcome.
                getUserInfo();
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Success saves the user and reports login success; an error reports login failure.
        userInfo.getUserInfo(new BaseUIListener() {
            @Override
            protected void doComplete(JSONObject obj) {
                // 保存和更新用户记录
                UserModel userModel = new UserModel(activity);

                try {
                    // A missing JSON field skips the save entirely and is reported as an error.
                    User user = userModel.getUser();
                    user.setNickName(obj.getString("nickname"));
                    user.setHeadUrl(obj.getString("figureurl_qq_2"));
                    user.setUserType(UserType.QQ_USER);
                    user.setAccount(QQTokenKeeper.readAccessToken(activity).getOpenid());
                    userModel.save(user);
                } catch (JSONException ex) {
                    LogUtil.error(ex.getMessage());
                    // Calls the override below, which ignores its argument, so passing null just
                    // sends the failure code.
                    onError(null);
                    return;
                }

                // Once the save has finished, login success is signaled, or MainActivity is opened
                // when there is no handler.
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = LoginActivity.MSG_WHAT_LOGIN_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    // 进入主页面
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                }
            }

            // A user-info error is reported to the handler as a login failure. This empty cancel
            // override replaces BaseUIListener's, so a cancel shows no toast.
            @Override
            public void onError(final UiError e) {
                if(handler != null) {
                    // No toast is shown here; failures only reach the handler and are silent
                    // without one.
                    handler.sendEmptyMessage(LoginActivity.MSG_WHAT_LOGIN_FAILURE);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Adapts IUiListener for the login and profile calls: onComplete casts the response to
     * JSONObject and passes it to doComplete.
     */
    public class BaseUIListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        /**
         * Empty default; subclasses override it to use the parsed response.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(activity, e.errorMessage,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消操作",
                    Toast.LENGTH_SHORT).show();
            // Depends on LoginActivity's static progressDialog being set, since every cancel
            // dismisses it.
            LoginActivity.progressDialog.cancel();
        }
    }
}
