package com.lanraren.util;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads: a null object or a missing (or null) key gives the default.
 */
public class JsonUtils {

    public static String getString(JSONObject obj, String key, String defValue) {
        return obj == null || obj.isNull(key) ? defValue : obj.optString(key, defValue);
    }

    public static int getInt(JSONObject obj, String key, int defValue) {
        return obj == null ? defValue : obj.optInt(key, defValue);
    }

    public static long getLong(JSONObject obj, String key, long defValue) {
        return obj == null ? defValue : obj.optLong(key, defValue);
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean defValue) {
        return obj == null ? defValue : obj.optBoolean(key, defValue);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    /**
     * Never null: an absent array reads as an empty one.
     */
    public static JSONArray getJSONArray(JSONObject obj, String key) {
        JSONArray arr = obj == null ? null : obj.optJSONArray(key);
        return arr == null ? new JSONArray() : arr;
    }

    /**
     * One key per public getter (getX / isX, getClass excluded), named with the first letter
     * lower-cased: getNightModel -> nightModel. Null values are left out.
     */
    public static JSONObject toJSON(Object bean) {
        JSONObject json = new JSONObject();
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (start == 0 || name.length() == start || m.getParameterTypes().length > 0
                    || name.equals("getClass")) {
                continue;
            }
            try {
                json.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), m.invoke(bean));
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        return json;
    }
}
