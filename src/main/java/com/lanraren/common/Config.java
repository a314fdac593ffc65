/*
 * Reads settings from string resources through the given Context: base URL, partner number and
 * version number as text, plus a dev-mode flag that is true only when its resource is "true",
 * ignoring case.
 */
package com.lanraren.common;

import android.content.Context;

import com.quareria.R;

public class Config {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.baseUrl);
    }

    public static String getPartnerNo(Context context) {
        return context.getString(R.string.partnerNo);
    }

    public static String getVersioNo(Context context) {
        return context.getString(R.string.versionNo);
    }

    public static boolean isDevMode(Context context) {
        return Boolean.parseBoolean(context.getString(R.string.devMode));
    }

}
