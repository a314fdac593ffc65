/*
 * Integer codes for message kinds: inform, pushed content, shared content.
 */
package com.lanraren.enums;

/**
 * 消息类型
 */
public class MessageType {

    public static final int INFORM = 0;
    public static final int PUSH_CONTENT = 5;
    public static final int SHARE_CONTENT = 6;
}
