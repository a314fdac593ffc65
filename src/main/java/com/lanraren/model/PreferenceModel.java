/*
 * One shared wrapper over the app's main preferences file that reads or writes a boolean or a
 * string under a key, chosen by a Types value. instance() caches the object against the
 * application context.
 */
package com.lanraren.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.common.PreferencesConstants;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * Typed access to the app's preferences file; one instance per application.
 */
public class PreferenceModel {

    private static PreferenceModel instance;

    private final Context context;

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PreferencesConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceModel instance(Context context) {
        Context app = context.getApplicationContext();
        // The contexts are compared by identity, so the object is rebuilt only when a different
        // application context arrives; synchronized stops two threads from each creating one.
        if (instance == null || instance.context != app) {
            instance = new PreferenceModel(app);
        }
        return instance;
    }

    /**
     * defValue must be of the type's class: Boolean or String.
     */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        if (type == Types.BOOLEAN) {
            return preferences.getBoolean(key, (Boolean) defValue);
        }
        // Every type other than BOOLEAN is read as a string.
        return preferences.getString(key, (String) defValue);
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        if (type == Types.BOOLEAN) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }
}
