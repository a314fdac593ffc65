// Stand-in for the bigapple library's display options: not the real library; loading / failed bitmaps and the callback.
package com.winupon.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;
    private Bitmap loadFailedBitmap;
    private ImageLoadCallBack imageLoadCallBack;

    public BitmapDisplayConfig(Context context) {
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }
}
