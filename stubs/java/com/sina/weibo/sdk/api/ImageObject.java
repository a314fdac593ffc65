// Stand-in for the Weibo SDK's image object: not the real SDK; keeps the bitmap.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
