// Stand-in for the Weibo SDK's media objects' common type: not the real SDK.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
