/*
 * Keeps the current user as JSON under USER_INFO_KEY and syncs it with the server. getUser and
 * save are the local read and write that the other methods build on. login, bindingWeibo and
 * unbindingWeibo each read the stored user, call the server, and save changes only when the server
 * reports success; logout clears fields locally without any request. QQ and Weibo tokens come from
 * their token keepers, not from the stored user. share and feedback send requests without touching
 * local state.
 */
package com.lanraren.model;

import android.content.Context;
import android.util.Log;

import com.lanraren.common.Config;
import com.lanraren.common.PreferencesConstants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.User;
import com.lanraren.enums.UserType;
import com.lanraren.helper.QQTokenKeeper;
import com.lanraren.helper.TencentQQToken;
import com.lanraren.helper.WeiboTokenKeeper;
import com.lanraren.util.HttpResult;
import com.lanraren.util.HttpUtils;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe：用户业务逻辑访问类
 */
public class UserModel {

    /**
     * Each call re-reads the stored user through getUser instead of caching it in a field.
     */
    private final Context context;

    public UserModel(Context mContext) {
        context = mContext;
    }

    /**
     * 分享内容
     *
     * @param contentId
     * @param platform
     */
    public void share(String contentId, int platform) {
        // An IOException is logged and swallowed, and the method returns nothing, so callers get
        // no signal of whether the share was recorded.
        String url = Config.getBaseUrl(context) + URLConstants.SHARE_URL;

        Map<String, String> params = new HashMap<>();
        params.put("contentId", contentId);
        params.put("platform", platform + "");

        try {
            HttpUtils.requestURL(url, params, Util.buildStaticHeaders(context));
        } catch (IOException e) {
            LogUtil.error(e);
        }
    }

    /**
     * With nothing stored, the "{}" default parses to an empty object and gives a User with empty
     * strings and zero numbers; null is returned only for invalid stored JSON.
     */
    public User getUser() {
        String userInfo = (String) PreferenceModel.instance(context).getSystemProperties(PreferencesConstants.USER_INFO_KEY, "{}", Types.STRING);

        User user = null;
        try {
            user = buildUser(userInfo);
        } catch (JSONException e) {
            LogUtil.error(e);
        }

        return user;
    }

    /**
     * Each missing key gets an empty string, 0 or 0L, so stored data lacking the Weibo binding
     * keys still loads, with empty binding fields.
     */
    private User buildUser(String userInfo) throws JSONException {
        User user = new User();
        JSONObject jsonObject = new JSONObject(userInfo);
        user.setAccount(JsonUtils.getString(jsonObject, "account", ""));
        user.setHeadUrl(JsonUtils.getString(jsonObject, "headUrl", ""));
        user.setNickName(JsonUtils.getString(jsonObject, "nickName", ""));
        user.setToken(JsonUtils.getString(jsonObject, "token", ""));
        user.setUserId(JsonUtils.getString(jsonObject, "userId", ""));
        user.setUserType(JsonUtils.getInt(jsonObject, "userType", 0));
        user.setVisitorId(JsonUtils.getString(jsonObject, "visitorId", ""));
        user.setBindingWeiboToken(JsonUtils.getString(jsonObject, "bindingWeiboToken", ""));
        user.setBindingWeiboUid(JsonUtils.getString(jsonObject, "bindingWeiboUid", ""));
        user.setBindingWeiboExpiresTime(JsonUtils.getLong(jsonObject, "bindingWeiboExpiresTime", 0L));
        user.setBindingWeiboNickName(JsonUtils.getString(jsonObject, "bindingWeiboNickName", ""));

        return user;
    }

    public void save(User user) {
        PreferenceModel.instance(context).saveSystemProperties(PreferencesConstants.USER_INFO_KEY, JsonUtils.toJSON(user).toString(), Types.STRING);
    }

    /**
     * Sends oauthFrom "2", the same value login treats as a Weibo binding. The local binding
     * fields are cleared only after the server reports success, so a failed call leaves the stored
     * user unchanged.
     */
    public boolean unbindingWeibo() {
        //请求解绑接口
        String url = Config.getBaseUrl(context) + URLConstants.UNBINDING_URL;

        User user = getUser();

        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getUserId());
        params.put("oauthFrom", "2");

        HttpResult result = HttpUtils.requestURLForJson(url, params, Util.buildStaticHeaders(context));

        if (!result.isSuccess()) {
            LogUtil.debug("解绑失败，返回【" + result.getStatusMessage() + "】");
            return false;
        }

        user.setBindingWeiboToken("");
        user.setBindingWeiboUid("");
        user.setBindingWeiboExpiresTime(0L);
        user.setBindingWeiboNickName("");

        save(user);

        return true;
    }

    public boolean bindingWeibo(String nickName) {
        //todo 判断token是否过期。

        //请求绑定接口
        String url = Config.getBaseUrl(context) + URLConstants.BINDING_URL;
        User user = getUser();
        // The token sent is the one currently held by WeiboTokenKeeper, not the stored user's, so
        // the keeper must already hold an authorization before this is called.
        Oauth2AccessToken accessToken = WeiboTokenKeeper.readAccessToken(context);

        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getUserId());
        params.put("oauthFrom", "2");
        params.put("openId", accessToken.getUid());
        params.put("token", accessToken.getToken());
        params.put("tokenTime", accessToken.getExpiresTime() + "");
        params.put("nickName", nickName);

        HttpResult result = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));

        if (!result.isSuccess()) {
            LogUtil.debug("绑定失败，返回【" + result.getStatusMessage() + "】");

            return false;
        }

        // Only after success are the keeper's token, uid and expiry copied into the stored user,
        // along with the given nickName.
        user.setBindingWeiboToken(accessToken.getToken());
        user.setBindingWeiboUid(accessToken.getUid());
        user.setBindingWeiboExpiresTime(accessToken.getExpiresTime());
        user.setBindingWeiboNickName(nickName);

        //如果绑定成功，保存用户信息到本地
        save(user);

        return true;
    }

    public User login() {
        //从本地获取用户信息,拿出token发送到服务器
        //请求服务器，如果成功则修改本地用户信息
        //如果返回的当前用户已经绑定了微博帐号，则修保存绑定的微博帐号信息
        String url = Config.getBaseUrl(context) + URLConstants.LOGIN_URL;

        User user = getUser();
        Map<String, String> params = new HashMap<>();
        // The stored account is sent as the openId.
        params.put("openId", user.getAccount());

        params.put("figureurl", user.getHeadUrl());

        try {
            // Java guarantees UTF-8 support, so the ignored exception is not expected; if it did
            // occur, nickName would simply be omitted.
            params.put("nickName", URLEncoder.encode(user.getNickName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }

        // Only QQ and Sina users send a token; any other type, such as VISITOR, logs in with the
        // profile fields alone.
        if (user.getUserType() == UserType.QQ_USER) {
            //从AccessToken中获取最新的token
            TencentQQToken accessToken = QQTokenKeeper.readAccessToken(context);
            params.put("token", accessToken.getAccess_token());
            // The QQ keeper already supplies expires_in as text, while the Sina branch below
            // converts its long expiry time to a string.
            params.put("tokenTime", accessToken.getExpires_in());
        } else if (user.getUserType() == UserType.SINA_USER) {
            //从AccessToken中获取最新的token
            Oauth2AccessToken accessToken = WeiboTokenKeeper.readAccessToken(context);
            params.put("token", accessToken.getToken());
            params.put("tokenTime", accessToken.getExpiresTime() + "");
        }

        Map<String, String> headers = Util.buildStaticHeaders(context);
        // The user type travels as a header rather than a parameter, added to the map returned by
        // buildStaticHeaders.
        headers.put("userType", user.getUserType() + "");

        HttpResult result = HttpUtils.requestURLForJson(url, params, headers);

        if (result.isSuccess()) {
            //绑定微博帐号信息
            JSONObject jsonObject = result.getData();
            // A reply without userid stores an empty userId, whereas headUrl keeps its local value
            // when figureurl is absent.
            user.setUserId(JsonUtils.getString(jsonObject, "userid", ""));
            user.setHeadUrl(JsonUtils.getString(jsonObject, "figureurl", user.getHeadUrl()));
            JSONArray jsonArr = JsonUtils.getJSONArray(jsonObject, "oauthBindingList");
            // Every entry with oauthFrom 2 overwrites the Weibo fields, so with several such
            // entries the last one wins. With none, the earlier binding fields stay as they were.
            // The binding nickname is never set here.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = (JSONObject) jsonArr.get(i);
                } catch (JSONException e) {
                    continue;
                }

                if (JsonUtils.getInt(obj, "oauthFrom", 0) == 2) {
                    user.setBindingWeiboUid(JsonUtils.getString(obj, "openId", ""));
                    user.setBindingWeiboToken(JsonUtils.getString(obj, "token", ""));
                    user.setBindingWeiboExpiresTime(JsonUtils.getLong(obj, "tokenTime", 0L));
                }
            }

            String nickName = JsonUtils.getString(jsonObject, "nickName", "");
            // An empty or missing nickName in the reply keeps the local one.
            if (!Validators.isEmpty(nickName)) {
                user.setNickName(nickName);
            }

            //如果登陆成功，保存用户信息到本地
            save(user);

            return user;
        }

        // On failure nothing is saved and null is returned, so callers must check the result
        // before using it.
        Log.e("UserModle", result.getStatusMessage());
        LogUtil.debug("登录失败");
        return null;
    }

    /**
     * 注销
     */
    public void logout() {
        // Clears identity and Weibo binding and marks the user VISITOR, but keeps token and
        // visitorId, so PushModel.listMessage then identifies the caller by visitorId.
        User user = getUser();
        user.setUserId("");
        user.setNickName("");
        user.setHeadUrl("");
        user.setAccount("");
        user.setUserType(UserType.VISITOR);

        user.setBindingWeiboToken("");
        user.setBindingWeiboUid("");
        user.setBindingWeiboExpiresTime(0L);
        user.setBindingWeiboNickName("");

        save(user);
    }

    /**
     * 意见反馈
     *
     * @param content
     */
    public boolean feedback(String content) {
        //请求反馈接口
        String url = Config.getBaseUrl(context) + URLConstants.FEEDBACK_URL;

        // Only the content text is sent as a parameter; no user id is added here.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);//反馈信息

        HttpResult result = HttpUtils.requestURLPostForJson(url, params, Util.buildStaticHeaders(context));

        // Returns true only when the server reports success; a failure is logged with the server's
        // status message.
        if (!result.isSuccess()) {
            LogUtil.error("反馈失败，返回【" + result.getStatusMessage() + "】");

            return false;
        }

        return true;
    }
}
