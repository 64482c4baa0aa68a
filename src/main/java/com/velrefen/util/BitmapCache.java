/*
 * Keeps decoded bitmaps in one process-wide LRU cache, reached through getBitmapCache, which
 * builds the instance on its first call. The budget and each entry's size are both counted in
 * kilobytes, so once the total passes the limit the least recently used bitmaps are evicted.
 */
package com.velrefen.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache using an eighth of the heap, counted in KB.
 */
public class BitmapCache {

    private static BitmapCache bitmapCache;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Example: a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxKb; a bitmap under 1 KB counts as 0 and adds
                // nothing to the total.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        return bitmapCache;
    }

    /** Null when nothing is stored under the key. */
    public Bitmap getBitMap(String key) {
        return cache.get(key);
    }

    /** A null bitmap is not stored. */
    public void setBitMap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
