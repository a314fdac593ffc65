/*
 * Mutable holder for the account profile, the session token, a user type, the visitor id and a
 * bound Weibo account. DetailActivity copies nickName, userId and headUrl into the comment JSON it
 * passes to the page.
 */
package com.lanraren.entity;

/**
 * The signed-in user (empty userId: nobody) and the visitor id; saved as JSON by UserModel.
 */
public class User {

    private String account;

    private String headUrl;

    private String nickName;

    /**
     * The app's own session token, separate from bindingWeiboToken below.
     */
    private String token;

    private String userId;

    private int userType;

    private String visitorId;

    /**
     * The four bindingWeibo fields hold one bound account: its token, uid, expiry and nickname.
     */
    private String bindingWeiboToken;

    private String bindingWeiboUid;

    /**
     * A long, the same type that WeiboTokenKeeper uses for the Weibo expiry.
     */
    private long bindingWeiboExpiresTime;

    private String bindingWeiboNickName;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getBindingWeiboToken() {
        return bindingWeiboToken;
    }

    public void setBindingWeiboToken(String bindingWeiboToken) {
        this.bindingWeiboToken = bindingWeiboToken;
    }

    public String getBindingWeiboUid() {
        return bindingWeiboUid;
    }

    public void setBindingWeiboUid(String bindingWeiboUid) {
        this.bindingWeiboUid = bindingWeiboUid;
    }

    public long getBindingWeiboExpiresTime() {
        return bindingWeiboExpiresTime;
    }

    public void setBindingWeiboExpiresTime(long bindingWeiboExpiresTime) {
        this.bindingWeiboExpiresTime = bindingWeiboExpiresTime;
    }

    public String getBindingWeiboNickName() {
        return bindingWeiboNickName;
    }

    public void setBindingWeiboNickName(String bindingWeiboNickName) {
        this.bindingWeiboNickName = bindingWeiboNickName;
    }
}
