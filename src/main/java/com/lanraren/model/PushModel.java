/*
 * Stores push settings as a JSON string in system preferences and fetches push messages from the
 * server. get and save round-trip a Push through the PUSH_INFO_KEY preference, and buildPush fills
 * any missing field with 0. listMessage builds the request from the stored user, then hands each
 * "@"-separated record of the reply to buildMessage. start, restart and stop each send an explicit
 * broadcast to PushBroadcastReceiver.
 */
package com.lanraren.model;

import android.content.Context;
import android.content.Intent;

import com.lanraren.common.Config;
import com.lanraren.common.PreferencesConstants;
import com.lanraren.common.URLConstants;
import com.lanraren.entity.Message;
import com.lanraren.entity.Push;
import com.lanraren.entity.User;
import com.lanraren.service.PushBroadcastReceiver;
import com.lanraren.util.HttpUtils;
import com.lanraren.util.JsonUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.StringUtil;
import com.lanraren.util.Util;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModel {

    private final Context context;

    public PushModel(Context mContext) {
        this.context = mContext;
    }

    /**
     * With nothing stored, the default "{}" parses to an empty object and gives a Push with all
     * six fields 0; null is returned only if the stored text is not valid JSON.
     */
    public Push get() {
        String pushInfo = (String) PreferenceModel.instance(context)
                .getSystemProperties(
                        PreferencesConstants.PUSH_INFO_KEY,
                        "{}", Types.STRING);

        Push push;
        try {
            push = buildPush(pushInfo);
        } catch (JSONException e) {
            push = null;
            LogUtil.error(e);
        }

        return push;
    }

    private Push buildPush(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        Push push = new Push();
        push.setPushInterval(JsonUtils.getInt(jsonObj, "pushInterval", 0));
        push.setPushMode(JsonUtils.getInt(jsonObj, "pushMode", 0));
        push.setPushSwitch(JsonUtils.getInt(jsonObj, "pushSwitch", 0));
        push.setPushTimeBegin(JsonUtils.getInt(jsonObj, "pushTimeBegin", 0));
        push.setPushTimeEnd(JsonUtils.getInt(jsonObj, "pushTimeEnd", 0));
        push.setNotificationId(JsonUtils.getInt(jsonObj, "notificationId", 0));
        return push;
    }

    /**
     * Overwrites the previous value under PUSH_INFO_KEY, which get reads back through buildPush.
     */
    public void save(Push push) {
        PreferenceModel.instance(context).saveSystemProperties(
                PreferencesConstants.PUSH_INFO_KEY,
                JsonUtils.toJSON(push).toString(), Types.STRING);
    }

    /**
     * Returns an empty list, never null, when there is no network, the request throws, the reply
     * is empty, its status is not 1000, data is absent, or pushAllInfo is missing or empty.
     */
    public List<Message> listMessage() {
        List<Message> messages = new ArrayList<>();

        if(Util.hasNetwork(context)) {
            User user = new UserModel(context).getUser();

            StringBuilder sb = new StringBuilder(Config.getBaseUrl(context));
            sb.append(URLConstants.PUSH_URL);
            // Identifies the caller by userId and falls back to visitorId when userId is empty, as
            // it is after UserModel.logout.
            sb.append("?custId=").append(StringUtil.isEmpty(user.getUserId()) ? user.getVisitorId() : user.getUserId());

            String url = sb.toString();
            LogUtil.error("服务器url" + url);
            String retStr;
            try {
                retStr = HttpUtils.requestURL(url, null, Util.buildStaticHeaders(context));
            } catch (Exception e) {
                LogUtil.error("连接登录服务器失败", e);
                return messages;
            }

            LogUtil.error("服务器返回的内容：" + retStr);
            if (!Validators.isEmpty(retStr)) {
                try {
                    JSONObject obj = new JSONObject(retStr);
                    // 1000 is the only status accepted; a missing status reads as -1 and yields an
                    // empty list.
                    if (JsonUtils.getInt(obj, "status", -1) == 1000) {
                        JSONObject dataObj = JsonUtils.getJSONObject(obj, "data");
                        if (dataObj != null) {
                            // getString throws when pushAllInfo is absent, and the catch below
                            // then returns the list still empty.
                            String messagesStr = dataObj.getString("pushAllInfo");
                            if (!StringUtil.isEmpty(messagesStr)) {
                                // The regex "\\@" matches a literal "@", so "1;A;B@2;C;D;u" yields
                                // two records, the second carrying url "u".
                                String[] ss = messagesStr.split("\\@");
                                for (String s : ss) {
                                    Message message = buildMessage(s);
                                    // Malformed records come back null and are skipped, so one bad
                                    // record does not drop the others.
                                    if (message != null) {
                                        messages.add(message);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error(e);
                }
            }
        }

        return messages;
    }

    /**
     * Parses one record of the form type;title;content[;url] and returns null for an empty string
     * or on any parse failure.
     */
    private Message buildMessage(String s) {
        Message message = null;
        if(StringUtil.isEmpty(s)){
            return message;
        }

        try {
            // 1;联想Z2;最高评7.1分;链接
            String[] ss = s.split(";");
            message = new Message();
            message.setMessageType(Integer.parseInt(ss[0]));
            message.setTitle(ss[1]);
            message.setContent(ss[2]);
            // Only the fourth field is optional; any fields after it are ignored.
            if(ss.length > 3){
                message.setUrl(ss[3]);
            }
        } catch (Exception e) {
            LogUtil.error(e);
            message = null;
        }

        return message;
    }

    public void start() {
        LogUtil.error("PushModel startPush");
        // The Intent carries no action or extras, so start, restart and stop send the same
        // broadcast and differ only in their log line.
        context.sendBroadcast(new Intent(context, PushBroadcastReceiver.class));
    }

    public void restart() {
        LogUtil.error("PushModel restartPush");
        context.sendBroadcast(new Intent(context, PushBroadcastReceiver.class));
    }

    public void stop() {
        LogUtil.error("PushModel stopPush");
        context.sendBroadcast(new Intent(context, PushBroadcastReceiver.class));
    }
}
