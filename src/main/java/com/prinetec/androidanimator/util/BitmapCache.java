/*
 * Lazily created singleton that wraps an LruCache keyed by string id.
 */
package com.prinetec.androidanimator.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of bitmaps by id, bounded to an eighth of the heap.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // The limit is in bytes: a 256 MB maximum heap gives a cache of up to 32 MB of pixels.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its pixel byte count, so the limit counts bytes and not
                // entries.
                return value.getByteCount();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void putBitmap(String id, Bitmap bitmap) {
        cache.put(id, bitmap);
    }

    public Bitmap getBitmap(String id) {
        return cache.get(id);
    }

    public void clear() {
        cache.evictAll();
    }
}
