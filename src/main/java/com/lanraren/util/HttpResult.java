package com.lanraren.util;

import org.json.JSONObject;

/**
 * A server reply {"status":1000,"message":...,"data":{...}}, or a failed request.
 */
public class HttpResult {

    private final int status;

    private final String statusMessage;

    private final JSONObject data;

    HttpResult(JSONObject reply) {
        status = JsonUtils.getInt(reply, "status", -1);
        statusMessage = JsonUtils.getString(reply, "message", "");
        data = JsonUtils.getJSONObject(reply, "data");
    }

    HttpResult(Exception e) {
        status = -1;
        statusMessage = e.toString();
        data = null;
    }

    public boolean isSuccess() {
        return status == 1000;
    }

    public JSONObject getData() {
        return data;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
