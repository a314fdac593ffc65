/*
 * Plain data holder for a push message's type, title, text and link; DetailActivity reads only the
 * link, which takes priority over a separate url extra.
 */
package com.lanraren.entity;

import java.io.Serializable;

/**
 * A push message; Serializable so it travels as an Intent extra.
 */
public class Message implements Serializable {

    /**
     * Pinned, so the serialized form stays readable across builds for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int messageType;

    private String title;

    private String content;

    private String url;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
