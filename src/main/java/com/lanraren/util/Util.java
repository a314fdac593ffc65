package com.lanraren.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanraren.common.Config;
import com.lanraren.entity.User;
import com.lanraren.model.UserModel;

import java.util.HashMap;
import java.util.Map;

public class Util {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * The centre square of the bitmap cut to a circle; null gives null.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = Math.min(w, h);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The client's identity, sent with every request: a new map per call, so callers may add to it.
     * userid is the signed-in user's id, or the visitor id when nobody is signed in.
     */
    public static Map<String, String> buildStaticHeaders(Context context) {
        User user = new UserModel(context).getUser();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("versionNo", Config.getVersioNo(context));
        headers.put("partnerNo", Config.getPartnerNo(context));
        headers.put("userid", StringUtil.isEmpty(user.getUserId()) ? user.getVisitorId() : user.getUserId());
        headers.put("visitorId", user.getVisitorId());
        return headers;
    }

    /**
     * True when a running task's top or base activity class lies in the given Java package.
     */
    public static boolean isAppRunning(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
            if (inPackage(task.topActivity, pkg) || inPackage(task.baseActivity, pkg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inPackage(ComponentName component, String pkg) {
        return component != null && component.getClassName().startsWith(pkg);
    }
}
