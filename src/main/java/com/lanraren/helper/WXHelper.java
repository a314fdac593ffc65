/*
 * Shares a web page to WeChat, either to a chat or to Moments, through the WeChat SDK. The
 * constructor creates and registers the API object once. share() then checks the client and builds
 * a webpage message from the share's URL, title and content. It attaches a downloaded thumbnail
 * when one is available and sends the request on a worker thread.
 */
package com.lanraren.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lanraren.entity.Share;
import com.lanraren.util.BitmapUtils;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信帮助类
 */
public class WXHelper {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    private Context context;
    private IWXAPI wxApi;

    public WXHelper(Context context) {
        this.context = context;

        // Registered once here, so every later share reuses the same API object.
        wxApi = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
        wxApi.registerApp(APP_ID);
    }

    /**
     * 微信分享
     * @param share
     * @param toWX true：代表分享到微信，false：代表分享到朋友圈
     */
    public void share(final Share share, final boolean toWX) {
        // A worker thread is used because the thumbnail download blocks. ToastUtils shows the
        // toast on the main thread, and the Looper is quit before loop(), so the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // Both an installed client and SDK support are required; otherwise only a toast is
                // shown and nothing is sent.
                boolean installedAndSupported = wxApi.isWXAppInstalled()
                        && wxApi.isWXAppSupportAPI();
                if(!installedAndSupported) {
                    ToastUtils.displayTextShort(context, "微信客户端未安装，请确认");
                } else {
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = share.getUrl();
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);

                    mediaMessage.title = share.getTitle();
                    mediaMessage.description = share.getContent();
                    LogUtil.error("微信分享信息：title长度" + share.getTitle().length() + ",图片地址：" + share.getImage());

                    long startTime = System.currentTimeMillis();

                    // Download time is included in the logged duration; a null bitmap leaves the
                    // message without a thumbnail.
                    Bitmap bitmap = BitmapUtils.getHttpBitmap(share.getImage());
                    if (bitmap != null) {
                        mediaMessage.setThumbImage(bitmap);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The millisecond timestamp serves as the request id, e.g. 123456 becomes
                    // "123456".
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = mediaMessage;

                    // true targets a chat session, false the Moments timeline.
                    if(toWX) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    LogUtil.error("微信分享准备发送");
                    wxApi.sendReq(req);
                    LogUtil.error("微信分享发送成功");

                    LogUtil.error("微信分享处理时间:" + (System.currentTimeMillis() - startTime));
                }

                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
}
