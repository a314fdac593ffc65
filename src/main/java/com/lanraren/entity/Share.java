/*
 * Carries the title, text, link, image URL and app name for one share. DetailActivity's bridge
 * fills every field, using empty strings for missing JSON keys.
 */
package com.lanraren.entity;

/**
 * What a share panel sends: image is a URL.
 */
public class Share {

    private String title;

    private String content;

    private String url;

    private String image;

    /**
     * Set from the app_name string resource, never from page data.
     */
    private String appName;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
