// Stand-in for the QQ SDK's callback: not the real SDK; called on the main thread.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
