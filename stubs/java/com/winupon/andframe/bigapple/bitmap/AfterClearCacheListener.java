// Stand-in for the bigapple library's cache-cleared callback: not the real library.
package com.winupon.andframe.bigapple.bitmap;

public interface AfterClearCacheListener {

    /** Called on the main thread once the cache is cleared. */
    void afterClearCache();
}
