// Stand-in for the Weibo SDK's share factory: not the real SDK; no Weibo client is installed unless a test says so,
// and an installed client keeps the requests sent to it for the test to read.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {

    private static boolean clientInstalled;
    private static final List<BaseRequest> SENT = new CopyOnWriteArrayList<>();

    /** Test hook: an installed client (false by default) supports API level 10351 (multi-message). */
    public static void setClientInstalled(boolean installed) {
        clientInstalled = installed;
    }

    /** Test hook: the requests the installed client received, oldest first. */
    public static List<BaseRequest> sentRequests() {
        return SENT;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return clientInstalled;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return clientInstalled;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return clientInstalled ? 10351 : -1;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                return clientInstalled && SENT.add(request);
            }
        };
    }
}
