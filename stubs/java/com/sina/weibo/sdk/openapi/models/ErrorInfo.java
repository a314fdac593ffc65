// Stand-in for the Weibo SDK's error model: not the real SDK; reads the service's JSON error (error, error_code).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    public String error;
    public String error_code;

    /** Never null: text that is not JSON becomes the error itself. */
    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject obj = new JSONObject(json);
            info.error = obj.optString("error");
            info.error_code = obj.optString("error_code");
        } catch (JSONException e) {
            info.error = json;
        }
        return info;
    }

    @Override
    public String toString() {
        return "error_code: " + error_code + ", error: " + error;
    }
}
