// Stand-in for the Weibo SDK's multi-object message: not the real SDK.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
