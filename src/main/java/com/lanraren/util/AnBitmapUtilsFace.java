/*
 * Static facade over one shared AnBitmapUtils. Every method goes through instance(context), which
 * builds the shared object on the first call and reuses it afterwards. That object gets a
 * 30-minute default cache expiry and a default callback that puts the loaded or failure bitmap
 * into the ImageView. The display overloads load a URL into an ImageView, the second with its own
 * loading and failure bitmaps, and the remaining methods read from or clear the cache.
 */
package com.lanraren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.winupon.andframe.bigapple.bitmap.AnBitmapUtils;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

public abstract class AnBitmapUtilsFace {

    /**
     * Public and set lazily; it stays null until the first instance call.
     */
    public static AnBitmapUtils instance; 

    public static AnBitmapUtils instance(Context context) {
        // Only the first caller's context reaches the constructor; contexts passed on later calls
        // are not used here.
        if (instance == null) {
            instance = new AnBitmapUtils(context);
            // 30 * 60 * 1000 is 1,800,000 ms.
            instance.configDefaultCacheExpiry(30 * 60 * 1000);
            
            instance.configDefaultImageLoadCallBack(new ImageLoadCallBack() {

                @Override
                public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                    imageView.setImageBitmap(bitmap);
                }
                @Override
                public void loadFailed(ImageView imageView,  Bitmap failBitmap) {
                    imageView.setImageBitmap(failBitmap);
                }
            });
        }
        
        return instance;
    }
    
    public static void display(Context context, ImageView image, String url) {
        instance(context).display(image, url);
    }
    
    public static void display(Context context, ImageView image, String url, Bitmap loadingBitmap, Bitmap failBitmap) {
        // A fresh config is built per call, so these loading and failure bitmaps apply only to
        // this request.
        BitmapDisplayConfig config = new BitmapDisplayConfig(context);
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadFailedBitmap(failBitmap);
        config.setImageLoadCallBack(new ImageLoadCallBack() {
            @Override
            public void loadFailed(ImageView imageView, Bitmap failBitmap) {
                imageView.setImageBitmap(failBitmap);
            }
            
            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                imageView.setImageBitmap(bitmap);
            }
        });
        
        instance(context).display(image, url, config);
    }
    
    public static Bitmap getBitmapFromCache(Context context, String uri) {
        return instance(context).getBitmapFromCache(uri, null);
    }
    
    public static void clearCache(Context context, String targetDir, AfterClearCacheListener listener) {
        instance(context).clearCache(targetDir, null, listener);
    }
    
    public static void clearCache(Context context) {
        instance(context).clearCache((AfterClearCacheListener) null);
    }
}
