// Stand-in for the WeChat SDK's API factory: not the real SDK; no WeChat client is installed unless a test says so,
// and an installed client keeps the requests sent to it for the test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

    private static boolean clientInstalled;
    private static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<>();

    /** Test hook: whether a WeChat client is installed (false by default). */
    public static void setClientInstalled(boolean installed) {
        clientInstalled = installed;
    }

    /** Test hook: the requests the installed client received, oldest first. */
    public static List<SendMessageToWX.Req> sentRequests() {
        return SENT;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return clientInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return clientInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return clientInstalled;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return clientInstalled && SENT.add(req);
            }
        };
    }
}
