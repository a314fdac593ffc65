// Stand-in for the Weibo SDK's sign-in handler: not the real SDK; answers on the main thread with the test's signed-in
// account (WeiboAuth.setSignedInAccount) or, with nobody signed in, a cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = WeiboAuth.signIn();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** Nothing to forward: authorize answers by itself. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
