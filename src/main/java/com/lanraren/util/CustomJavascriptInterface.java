/*
 * Bridge that a page in the WebView calls to drive the native app. LLReadJSFunction parses a
 * numeric type code and an optional JSON argument, then dispatches to one handler. Some handlers
 * start activities, some show a toast or finish the activity, and getSettingInfo and
 * getRequestHeader answer by running a JavaScript callback named by the page. Handlers that touch
 * the WebView post their work to the UI thread.
 */
package com.lanraren.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quareria.R;
import com.lanraren.activity.BaseActivity;
import com.lanraren.activity.CommentActivity;
import com.lanraren.activity.CommentsActivity;
import com.lanraren.activity.DetailActivity;
import com.lanraren.activity.LoginActivity;
import com.lanraren.activity.WebActivity;
import com.lanraren.entity.Setting;
import com.lanraren.model.ContentModel;
import com.lanraren.model.SettingModel;
import com.lanraren.model.UserModel;
import com.winupon.andframe.bigapple.utils.Validators;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomJavascriptInterface {
    
    private Activity activity;
    private WebView webView;
    
    public CustomJavascriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
    
    /**
     * functionName appears only in the error log; dispatch depends on functionType and
     * functionParam alone.
     */
    @JavascriptInterface
    public void LLReadJSFunction(final String functionType, final String functionName, final String functionParam) {
        try {
            JSONObject jsonObject = null;
            // An empty parameter leaves jsonObject null, so handlers can receive null.
            if(!Validators.isEmpty(functionParam)) {
                jsonObject = new JSONObject(functionParam);
            }
            
            // A non-numeric type throws NumberFormatException, which is caught below. Codes with
            // no case, such as 10 or 12, do nothing.
            int type = Integer.parseInt(functionType);
            switch(type) {
                case 1:
                    openNewPage(jsonObject);
                    break;
                case 2:
                    openPage(jsonObject);
                    break;
                case 3:
                    showMessage(jsonObject);
                    break;
                case 4:
                    showShare(jsonObject);
                    break;
                case 5:
                    backPage(jsonObject);
                    break;
                case 6:
                    getRequestHeader(jsonObject);
                    break;
                case 7:
                    disableSliding(jsonObject);
                    break;
                case 8:
                    writeComment(jsonObject);
                    break;
                case 9:
                    getSettingInfo(jsonObject);
                    break;
                case 11:
                    goLogin();
                    break;
                case 13:
                    refresh();
                    break;
            }
        } catch (Exception e) {
            // Any failure in parsing or in a handler is logged with all three arguments and is not
            // reported back to the page.
            LogUtil.error("JS调用[" + functionType + ":" + functionName + ":" + functionParam + "]异常", e);
        }
    }
    
    protected void refresh() {
        // Bridge calls arrive off the UI thread; the WebView is called on it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.reload();
            }
        });
    }

    private void goLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reports the login state, the image and night modes, and the content IDs from ContentModel to
     * the page as one JSON string.
     */
    private void getSettingInfo(final JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        UserModel userModel = new UserModel(activity);
        map.put("hasLogin", !Validators.isEmpty(userModel.getUser().getUserId()));
        
        SettingModel settingModel = new SettingModel(activity);
        Setting setting = settingModel.getSetting();
        // Images are suppressed only when off Wi-Fi with word mode on; on Wi-Fi, noImage is false
        // whatever the setting.
        boolean noImage = Util.isWifi(activity) ? false : setting.getWordModel();
        map.put("noImage", noImage);
        map.put("nightModel", setting.getNightModel());
        
        ContentModel contentModel = new ContentModel(activity);
        map.put("contentIds", contentModel.get());
        
        final String result = new JSONObject(map).toString();
        
        // With "debug": true in the argument, the JSON is also shown as a toast.
        if(jsonObject != null && JsonUtils.getBoolean(jsonObject, "debug", false)) {
            ToastUtils.displayTextShort(activity, result);
        }
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The result is passed as a single-quoted string to the function named by
                // "callback". With callback onInfo, this loads
                // javascript:onInfo('{"hasLogin":true,...}').
                webView.loadUrl("javascript:" + JsonUtils.getString(jsonObject, "callback", "") + "('" + result + "')", Util.buildStaticHeaders(activity));
            }
        });
    }

    private void writeComment(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The page's positive and negative values travel under the extra keys red and blue.
        bundle.putString("red", JsonUtils.getString(jsonObject, "positive", ""));
        bundle.putString("blue", JsonUtils.getString(jsonObject, "negative", ""));
        bundle.putString("contentId", JsonUtils.getString(jsonObject, "contentId", ""));
        try {
            // wapUrl arrives URL-encoded and is decoded as UTF-8. If decoding fails, the error is
            // logged and no comment screen opens.
            bundle.putString("wapUrl", URLDecoder.decode(JsonUtils.getString(jsonObject, "wapUrl", ""), "UTF-8"));
        } catch (Exception e) {
            LogUtil.error(e);
            return;
        }
        bundle.putString("title", JsonUtils.getString(jsonObject, "title", ""));
        
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtras(bundle);
        // The result comes back to the host activity's onActivityResult with this request code.
        activity.startActivityForResult(intent, BaseActivity.COMMENT_RESULT_CODE);
    }

    private void showMessage(JSONObject jsonObject) {
        ToastUtils.displayTextShort(activity, JsonUtils.getString(jsonObject, "msg", ""));
    }

    protected void disableSliding(JSONObject jsonObject) {
        
    }

    protected void getRequestHeader(final JSONObject jsonObject) {
        // Sends the same static headers this bridge attaches to its own loadUrl calls, so the page
        // can reuse them.
        final String result = new JSONObject(Util.buildStaticHeaders(activity)).toString();
        
        if(jsonObject != null && JsonUtils.getBoolean(jsonObject, "debug", false)) {
            ToastUtils.displayTextShort(activity, result);
        }
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:" + JsonUtils.getString(jsonObject, "callback", "") + "('" + result + "')", Util.buildStaticHeaders(activity));
            }
        });
    }

    protected void backPage(JSONObject jsonObject) {
        // Closes the host activity; the argument is not read.
        activity.finish();
    }

    protected void showShare(JSONObject jsonObject) {
       
    }

    protected void openPage(JSONObject jsonObject) {
        // Loads the URL in this same WebView; an empty url does nothing.
        final String url = JsonUtils.getString(jsonObject, "url", "");
        if(!Validators.isEmpty(url)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl(url, Util.buildStaticHeaders(activity));
                }
            });
        }
    }
    
    /**
     * Opens the URL in a new screen, chosen by the type field.
     */
    protected void openNewPage(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        bundle.putString("url", JsonUtils.getString(jsonObject, "url", ""));
        bundle.putString("title", JsonUtils.getString(jsonObject, "title", ""));
        
        
        // Type 1 opens WebActivity and 2 opens CommentsActivity. Any other value, including a
        // missing one read as 0, opens DetailActivity, which alone also receives contentId.
        int type = JsonUtils.getInt(jsonObject, "type", 0);
        
        Intent intent = null;
        if(type == 1) {
            intent = new Intent(activity, WebActivity.class);
        } else if(type == 2) {
            intent = new Intent(activity, CommentsActivity.class);
        } else{
            intent = new Intent(activity, DetailActivity.class);
            bundle.putString("contentId", JsonUtils.getString(jsonObject, "contentId", ""));
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Applies the slide_right_in and slide_left_out animations to this transition; the call
        // must follow startActivity to take effect.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
