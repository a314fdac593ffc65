// Stand-in for the Weibo SDK's user model: not the real SDK; only the fields the app reads.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;
    public String avatar_large;

    /** null when the text is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            User user = new User();
            user.screen_name = obj.optString("screen_name");
            user.avatar_large = obj.optString("avatar_large");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
