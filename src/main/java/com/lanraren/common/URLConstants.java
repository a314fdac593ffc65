/*
 * Request paths, one per server action, each starting with a slash when not empty. The fields are
 * static but not final, so any code can reassign them at runtime.
 */
package com.lanraren.common;

public class URLConstants {

    public static String INDEX_URL = "/ajax/user/getIndexInfo.ajax";

    public static String INDEX_DATA_URL = "/ajax/user/reloadIndex.ajax";

    public static String REGISTER_URL = "";

    public static String LOGIN_URL = "/ajax/user/oauthLogin.ajax";

    public static String LOGOUT_URL = "";

    public static String CONTRIBUTE_URL = "/template/about/publish.vhtml";

    public static String COMMENT_URL = "/ajax/user/comment_add.ajax";

    public static String BINDING_URL = "/ajax/user/oauthShareBindingAction.ajax";

    public static String UNBINDING_URL = "/ajax/user/oauthShareUnbundlingAction.ajax";

    public static String FEEDBACK_URL = "/ajax/user/feedback.ajax";

    public static String SHARE_URL = "/share.do";

    public static String PUSH_URL = "/ajax/push/getPushInfo.ajax";

    public static String UPGRATE_URL = "/ajax/user/update.ajax";

}
