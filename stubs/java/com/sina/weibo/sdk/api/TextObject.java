// Stand-in for the Weibo SDK's text object: not the real SDK; only what the app sets.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
