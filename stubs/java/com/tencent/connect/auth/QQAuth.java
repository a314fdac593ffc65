// Stand-in for the QQ SDK's QQAuth: not the real SDK; never signs in, so its token is empty.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token = new QQToken(null, null, 0);

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return token;
    }
}
