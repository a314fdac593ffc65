// Stand-in for the bigapple library's image load callback: not the real library; called on the main thread.
package com.winupon.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

public interface ImageLoadCallBack {

    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig);

    void loadFailed(ImageView imageView, Bitmap failBitmap);
}
