// Stand-in for the Weibo SDK's single-object message: not the real SDK.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
