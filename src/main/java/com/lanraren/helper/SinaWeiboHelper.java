/*
 * Wraps the Sina Weibo SDK for login, sharing and status posts from an Android screen. login()
 * starts SSO authorization. AuthListener then saves the returned token through WeiboTokenKeeper
 * and requests the account profile. UserRequstListener either hands that profile to the handler as
 * a binding result, or stores it as the local user and reports login success. share() sends a
 * multi- or single-message request depending on the installed client's API level, on a worker
 * thread because it downloads the image first. When present, the handler receives login and
 * binding outcomes as Message codes; without it, login failures become toasts and login success
 * opens MainActivity.
 */
package com.lanraren.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanraren.activity.BaseActivity;
import com.lanraren.activity.LoginActivity;
import com.lanraren.activity.MainActivity;
import com.lanraren.entity.Share;
import com.lanraren.enums.UserType;
import com.lanraren.model.UserModel;
import com.lanraren.util.BitmapUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博帮助类
 */
public class SinaWeiboHelper {

    /**
     * Application key used both for authorization in the constructor and for the share API created
     * in share().
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权回调地址
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Permission scope requested during authorization, combined with APP_KEY and REDIRECT_URL in
     * the WeiboAuth built by the constructor.
     */
    public static final String SCOPE =
      "email";

    /**
     * Created by login() and null until then, which is why authorizeCallBack checks it.
     */
    private SsoHandler ssoHandler;
    private Context context;
    /**
     * Receives login and binding results; may be null, in which case login failures are toasted
     * and login success starts MainActivity directly.
     */
    private Handler handler;
    private WeiboAuth weiboAuth;
    /**
     * Replaced with a new instance on each shareComment call.
     */
    private StatusesAPI statusesAPI;
    /**
     * Read only in UserRequstListener when the profile arrives; when true, the local user record
     * is left untouched and the profile is sent with MSG_WHAT_BINDING instead.
     */
    private boolean binding = false;//当前是否绑定动作

    /**
     * login() later casts this context to Activity, so a helper that will log in needs an Activity
     * here.
     */
    public SinaWeiboHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // 创建微博实例
        weiboAuth = new WeiboAuth(context, APP_KEY, REDIRECT_URL, SCOPE);
    }

    /**
     * 分享
     */
    public void share(final Share share, Oauth2AccessToken weiboToken) {
       // This runs on its own thread because BitmapUtils.getHttpBitmap downloads the image and
       // blocks. ToastUtils shows its toast on the main thread.
       new Thread(new Runnable() {
           @Override
           public void run() {
               Looper.prepare();
               // A share API instance is created and registered on every call; nothing is cached
               // between shares.
               IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
               // 注册到新浪微博
               weiboShareAPI.registerApp();

               //判断是否支持微博客户端分享。
               if (!weiboShareAPI.isWeiboAppSupportAPI()) {
                   // Nothing is sent when the client is missing or unsupported; the user only sees
                   // this toast.
                   ToastUtils.displayTextShort(context, "不支持");
               } else {
                   LogUtil.error("imageUrl=" + share.getImage());

                   int supportApi = weiboShareAPI.getWeiboAppSupportAPI();
                   // Clients reporting an API level of 10351 or higher get the multi-message
                   // request, which carries text, image and webpage together; lower levels get the
                   // single-message request.
                   if (supportApi >= 10351) {
                       shareMultiMessage(weiboShareAPI, share);
                   } else {
                       shareSingleMessage(weiboShareAPI, share);
                   }
               }
               // The Looper is quit first, so loop() returns and the thread ends after the request
               // is sent.
               Looper.myLooper().quit();
               Looper.loop();
           }
       }).start();
    }

    /**
     * 多消息分享
     * @param weiboShareAPI
     */
    public static void shareMultiMessage(IWeiboShareAPI weiboShareAPI, Share share) {
        // The download blocks the caller; share() calls this from its worker thread.
        Bitmap bitmap = BitmapUtils.getHttpBitmap(share.getImage());

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(share);
        // A failed download (null bitmap) leaves out the image object, but the text and webpage
        // are still shared.
        if (bitmap != null) {
            weiboMessage.imageObject = getImageObj(bitmap);
        }

        // 2. 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
        weiboMessage.mediaObject = getWebpageObj(share, bitmap);

        // 3. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request id, e.g. 123456 ms gives
        // "123456"; two requests in the same millisecond get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        weiboShareAPI.sendRequest(request);
    }

    /**
     * 单消息分享
     * @param weiboShareAPI
     */
    public static void shareSingleMessage(IWeiboShareAPI weiboShareAPI, Share share) {
        // Same blocking download as shareMultiMessage; a null bitmap skips the image assignment.
        Bitmap bitmap = BitmapUtils.getHttpBitmap(share.getImage());

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj(share);
        if (bitmap != null) {
            weiboMessage.mediaObject = getImageObj(bitmap);
        }
        weiboMessage.mediaObject = getWebpageObj(share, bitmap);

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();

        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboShareAPI.sendRequest(request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private static TextObject getTextObj(Share share) {
        // Only the title becomes the text; the share's content goes into the webpage description
        // instead.
        TextObject textObject = new TextObject();
        textObject.text = share.getTitle();
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private static ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 获取分享的网页对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private static WebpageObject getWebpageObj(Share share, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated per call, so each shared webpage object gets its own
        // identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = share.getTitle();
        mediaObject.description = share.getContent();

        // The downloaded bitmap doubles as the thumbnail; without it, no thumbnail is set.
        if (bitmap != null) {
            mediaObject.setThumbImage(bitmap);
        }

        mediaObject.actionUrl = share.getUrl();
        // Fixed fallback text that does not depend on the share's fields.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 分享评论
     * @param message
     */
    public void shareComment(String message, Oauth2AccessToken weiboToken) {
        // Posts message as a new status with the given token, passing null for the two other
        // arguments; the outcome goes to StatusRequestListener, which logs failures.
        statusesAPI = new StatusesAPI(weiboToken);
        statusesAPI.update(message, null, null, new StatusRequestListener());
    }

    /**
     * 注销
     */
    public void logout() {
        // Only the stored token is cleared; no request is made to Weibo.
        WeiboTokenKeeper.clear(context);
    }

    /**
     * 登录
     */
    public void login() {
        // Casts the context, so calling this on a helper built with a non-Activity context throws
        // ClassCastException; the authorization result arrives in AuthListener.
        ssoHandler = new SsoHandler((Activity)context, weiboAuth);
        ssoHandler.authorize(new AuthListener());
    }

    /**
     * 登录回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Does nothing before login() has created ssoHandler, so results arriving earlier are
        // dropped.
        if(ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 登录失败时发送消息
     * @param errorMsg
     */
    private void sendLoginFailureMessage(String errorMsg) {
        // With a handler, only the failure code is sent and errorMsg is dropped; without one,
        // errorMsg is shown as a toast.
        if(handler == null)
            ToastUtils.displayTextShort(context, errorMsg);
        else {
            Message msg = new Message();
            msg.what = LoginActivity.MSG_WHAT_LOGIN_FAILURE;
            handler.sendMessage(msg);
        }
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private class StatusRequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"created_at\"")) {
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed as a Weibo error and logged; the user is not
            // notified.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            LogUtil.error(info.toString(), e);
        }
    }

    /**
     * 登录回调
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);

            // A null or expired token is treated as an authentication failure.
            if (token != null && token.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                WeiboTokenKeeper.writeAccessToken(context, token);

                //获取用户信息
                UsersAPI usersAPI = new UsersAPI(token);
                // The token is saved before this request because UserRequstListener reads the uid
                // back from WeiboTokenKeeper; the uid has to be numeric for Long.parseLong.
                usersAPI.show(Long.parseLong(token.getUid()),
                        new UserRequstListener());

            } else {
                sendLoginFailureMessage("鉴权失败");
            }
        }

        @Override
        public void onCancel() {
            // A user cancel is reported the same way as any other login failure.
            sendLoginFailureMessage("取消授权");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            sendLoginFailureMessage(e.getMessage());
        }
    }

    /**
     * 登录用户信息回调
     */
    private class UserRequstListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            // An empty response is ignored: no message is sent and no failure is reported.
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User weiboUser = User.parse(response);

                if (weiboUser == null) {
                    if(binding) {
                        if(handler != null) {
                            Message msg = new Message();
                            msg.obj = weiboUser;
                            msg.what = BaseActivity.MSG_WHAT_BINDING;
                            handler.sendMessage(msg);
                        }
                    } else
                        sendLoginFailureMessage(response);
                } else {
                    // In binding mode, the profile goes to the handler and the local user record
                    // is not changed; with no handler, the result is dropped.
                    if(binding) {
                        if(handler != null) {
                            Message msg = new Message();
                            msg.obj = weiboUser;
                            msg.what = BaseActivity.MSG_WHAT_BINDING;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // 保存和更新用户记录
                        UserModel userModel = new UserModel(context);
                        // The current local user record gets the Weibo nickname, large avatar,
                        // stored uid and SINA_USER type, and is then saved.
                        com.lanraren.entity.User user = userModel.getUser();

                        user.setNickName(weiboUser.screen_name);
                        user.setHeadUrl(weiboUser.avatar_large);
                        user.setAccount(WeiboTokenKeeper.readAccessToken(context).getUid());
                        user.setUserType(UserType.SINA_USER);
                        userModel.save(user);

                        // 进入主页面
                        if(handler != null) {
                            // Login success goes to the handler when present; otherwise
                            // MainActivity is started from this context.
                            Message msg = new Message();
                            msg.what = LoginActivity.MSG_WHAT_LOGIN_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            // Profile request errors are always toasted, even when a handler is set, and no
            // failure message is sent.
            Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 微博登录成功后是否为绑定动作
     * @param binding
     */
    public void setBinding(boolean binding) {
        // The flag stays set until changed again, so later logins through the same helper are also
        // treated as binding.
        this.binding = binding;
    }
}
