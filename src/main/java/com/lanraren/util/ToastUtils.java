package com.lanraren.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts are shown on the main thread, so worker threads may call these and end.
 */
public class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        display(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        display(context, text, Toast.LENGTH_LONG);
    }

    private static void display(final Context context, final String text, final int duration) {
        Runnable show = new Runnable() {
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
