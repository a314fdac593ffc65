/*
 * Saves and loads the uid, token and expiry of an Oauth2AccessToken in a private weibo_token
 * preferences file; DetailActivity reads it on each Weibo share. Writes use commit, so they finish
 * before returning.
 */
package com.lanraren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in its own preferences file.
 */
public class WeiboTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .commit();
    }

    /**
     * Never null: with nothing kept, uid and token are empty and the expiry is 0.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(prefs.getString("uid", ""));
        token.setToken(prefs.getString("access_token", ""));
        token.setExpiresTime(prefs.getLong("expires_time", 0L));
        return token;
    }

    public static void clear(Context context) {
        // Clears only this file, leaving the QQ token and app preferences in place.
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
