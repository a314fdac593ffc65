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
        if (instance == null || instance.context != app) {
            instance = new PreferenceModel(app);
        }
        return instance;
    }

    /**
     * defValue must be of the type's class: Boolean, String, Integer, Long or Float.
     */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        switch (type) {
        case BOOLEAN:
            return preferences.getBoolean(key, (Boolean) defValue);
        case INTEGER:
            return preferences.getInt(key, (Integer) defValue);
        case LONG:
            return preferences.getLong(key, (Long) defValue);
        case FLOAT:
            return preferences.getFloat(key, (Float) defValue);
        default:
            return preferences.getString(key, (String) defValue);
        }
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
        case BOOLEAN:
            editor.putBoolean(key, (Boolean) value);
            break;
        case INTEGER:
            editor.putInt(key, (Integer) value);
            break;
        case LONG:
            editor.putLong(key, (Long) value);
            break;
        case FLOAT:
            editor.putFloat(key, (Float) value);
            break;
        default:
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
