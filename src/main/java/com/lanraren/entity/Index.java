/*
 * A mutable data holder of twelve String fields and one int, each with a plain getter and setter.
 * No method validates, converts or derives anything, so every value reads back exactly as it was
 * set.
 */
package com.lanraren.entity;

public class Index {

    private String channelId;

    private String schemeId;

    private String userId;

    private String url;

    private String loginImage;

    private String versionNo;

    private String versionUrl;

    /**
     * Kept as text; nothing here parses it as a time or number.
     */
    private String latestRefresh;

    private String resourceVersion;

    /**
     * Stored as given; no code here computes or compares a digest.
     */
    private String md5;

    private String name;

    private String versionDesc;

    /**
     * An int rather than a boolean, and 0 until set.
     */
    private int forceUpgrate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getLoginImage() {
        return loginImage;
    }

    public void setLoginImage(String loginImage) {
        this.loginImage = loginImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public int getForceUpgrate() {
        return forceUpgrate;
    }

    public void setForceUpgrate(int forceUpgrate) {
        this.forceUpgrate = forceUpgrate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLatestRefresh() {
        return latestRefresh;
    }

    public void setLatestRefresh(String latestRefresh) {
        this.latestRefresh = latestRefresh;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

}
