/*
 * Process-wide singleton around an LruCache keyed by file path. The limit is in bytes, so sizeOf
 * reports each bitmap's size through StringHelper.byteSize, and the least recently used thumbnails
 * are evicted once the total passes the limit.
 */
package com.mivevik.trumptube.base;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.mivevik.trumptube.utils.StringHelper;

/**
 * Video thumbnails kept in memory by file path, up to an eighth of the heap.
 */
public class BitmapCache
{
    private static BitmapCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private BitmapCache()
    {
        // For example, a 256 MB heap gives a 32 MB limit; the min keeps the cast to int from
        // overflowing when maxMemory is huge.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value)
            {
                return StringHelper.byteSize(value.getBitmap());
            }
        };
    }

    /**
     * Synchronized so that two threads arriving together cannot create two caches.
     */
    public static synchronized BitmapCache getInstance()
    {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public BitmapDrawable getBitmap(String path)
    {
        // Returns null on a miss; a hit marks the entry as most recently used.
        return cache.get(path);
    }

    public void cacheBitmap(String path, BitmapDrawable drawable)
    {
        cache.put(path, drawable);
    }
}
