package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache shared by the adapters and their ImageGetterTasks, keyed by image URL and sized in
 * bytes. LruCache.get is final and throws on a null key, so the cache is wrapped rather than
 * extended; a null key is a miss.
 */
public class BitmapLruCache {

    private final LruCache<String, Bitmap> mCache;

    public BitmapLruCache(int maxBytes) {
        mCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in bytes so that maxBytes bounds memory; for example, a 100×100
                // ARGB_8888 bitmap counts 40,000.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        return mCache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        // Unlike get, a null url or bitmap throws here, as LruCache.put does.
        mCache.put(url, bitmap);
    }
}
