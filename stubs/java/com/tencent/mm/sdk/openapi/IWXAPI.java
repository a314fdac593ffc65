// Stand-in for the WeChat SDK's API: not the real SDK; only what the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
