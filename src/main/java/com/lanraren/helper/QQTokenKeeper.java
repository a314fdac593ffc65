/*
 * Saves and loads the three fields of a TencentQQToken in a private preferences file of its own,
 * so clear wipes only the QQ sign-in. Every write uses commit, which finishes before the call
 * returns.
 */
package com.lanraren.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the QQ token in its own preferences file.
 */
public class QQTokenKeeper {

    private static final String PREFERENCES_NAME = "qq_token";

    public static void writeAccessToken(Context context, TencentQQToken token) {
        prefs(context).edit()
                .putString("openid", token.getOpenid())
                .putString("access_token", token.getAccess_token())
                .putString("expires_in", token.getExpires_in())
                .commit();
    }

    /**
     * Never null: with nothing kept, the fields are empty and expires_in is "0".
     */
    public static TencentQQToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        TencentQQToken token = new TencentQQToken();
        token.setOpenid(prefs.getString("openid", ""));
        token.setAccess_token(prefs.getString("access_token", ""));
        // expires_in is kept as the token's string, so its default is the string "0", not a
        // number.
        token.setExpires_in(prefs.getString("expires_in", "0"));
        return token;
    }

    public static void clear(Context context) {
        // Removes every key in this file and no other.
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
