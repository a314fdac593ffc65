// Stand-in for the bigapple library's image loader: not the real library; a small loader with a memory cache,
// a disk cache (cacheDir/bitmaps, one file per URL hash, re-fetched after the expiry) and callbacks on the main thread.
package com.winupon.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnBitmapUtils {

    private final File cacheDir;
    private final BitmapDisplayConfig defaultConfig;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private long cacheExpiry = 24 * 60 * 60 * 1000L;

    public AnBitmapUtils(Context context) {
        cacheDir = new File(context.getCacheDir(), "bitmaps");
        defaultConfig = new BitmapDisplayConfig(context);
    }

    public void configDefaultCacheExpiry(long millis) {
        cacheExpiry = millis;
    }

    public void configDefaultImageLoadCallBack(ImageLoadCallBack callBack) {
        defaultConfig.setImageLoadCallBack(callBack);
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, defaultConfig);
    }

    /** Shows the loading bitmap, loads off the main thread, then calls back on the main thread. */
    public void display(final ImageView imageView, final String url, BitmapDisplayConfig config) {
        final BitmapDisplayConfig c = config == null ? defaultConfig : config;
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            deliver(imageView, cached, c);
            return;
        }
        if (c.getLoadingBitmap() != null) {
            imageView.setImageBitmap(c.getLoadingBitmap());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(imageView, bitmap, c);
                    }
                });
            }
        });
    }

    /** The memory- or (unexpired) disk-cached bitmap, or null. */
    public Bitmap getBitmapFromCache(String url, BitmapDisplayConfig config) {
        Bitmap bitmap = memoryCache.get(url);
        File file = file(url);
        if (bitmap == null && file.lastModified() + cacheExpiry > System.currentTimeMillis()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public void clearCache(AfterClearCacheListener listener) {
        clearCache(null, null, listener);
    }

    /** Empties the memory cache and dir (null: the disk cache; filter null: every file), then tells the listener. */
    public void clearCache(final String dir, final FileFilter filter, final AfterClearCacheListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                memoryCache.evictAll();
                delete(dir == null ? cacheDir : new File(dir), filter);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.afterClearCache();
                        }
                    });
                }
            }
        });
    }

    private void deliver(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig c) {
        ImageLoadCallBack callBack = c.getImageLoadCallBack() != null ? c.getImageLoadCallBack() : defaultConfig.getImageLoadCallBack();
        if (bitmap != null) {
            callBack.loadCompleted(imageView, bitmap, c);
        } else {
            callBack.loadFailed(imageView, c.getLoadFailedBitmap());
        }
    }

    /** From the caches, else from the URL (http(s), file:// or a path) into both caches; null on failure. */
    private Bitmap load(String url) {
        try {
            Bitmap bitmap = getBitmapFromCache(url, null);
            if (bitmap == null) {
                InputStream in;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    in = conn.getInputStream();
                } else {
                    in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
                }
                byte[] data;
                try {
                    data = IOUtils.toByteArray(in);
                } finally {
                    in.close();
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    FileUtils.writeByteArrayToFile(file(url), data);
                    memoryCache.put(url, bitmap);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private File file(String url) {
        try {
            return new File(cacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File dir, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    delete(f, filter);
                }
                f.delete();
            }
        }
    }
}
