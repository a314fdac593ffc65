package com.lanraren.enums;

/**
 * 用户类型
 */
public class UserType {

    /**
     * Login code stores these through User.setUserType: QQ gets 1, Weibo gets 2.
     */
    public static final int VISITOR = 0; //游客
    public static final int QQ_USER = 1; //QQ
    public static final int SINA_USER = 2; //微博
}
