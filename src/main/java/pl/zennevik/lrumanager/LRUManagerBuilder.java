/*
 * Wraps an android.util.LruCache whose capacity and entry sizes are both counted in kilobytes:
 * each entry's weight is the LRUSizeDescriptor's byte size divided by 1024. Both constructors
 * build the cache at once through setMemoryCache, using either the given capacity or a default of
 * one sixth of the maximum heap.
 */
package pl.zennevik.lrumanager;

import android.util.LruCache;

import pl.zennevik.interfaces.LRUManager;
import pl.zennevik.interfaces.LRUSizeDescriptor;

public class LRUManagerBuilder<KEY, OBJ> implements LRUManager<KEY, OBJ> {
    public LruCache<KEY, OBJ> mMemoryCache = null;
    LRUSizeDescriptor<OBJ> descriptor;
    int cacheMemory = -1;

    public LRUManagerBuilder(LRUSizeDescriptor<OBJ> descriptor) {
        this.descriptor = descriptor;
        setMemoryCache();
    }

    public LRUManagerBuilder(LRUSizeDescriptor<OBJ> descriptor, int cacheMemory) {
        this.descriptor = descriptor;
        this.cacheMemory = cacheMemory;
        setMemoryCache();
    }

    public void setMemoryCache() {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 6;

        // An explicit capacity must be given in kilobytes to match sizeOf; with a 192 MB heap
        // limit the default is 196608 / 6 = 32768 KB.
        final int cacheSize;
        if (cacheMemory == -1)
            cacheSize = memClass;
        else
            cacheSize = cacheMemory;


        mMemoryCache = new LruCache<KEY, OBJ>(cacheSize) {
            @Override
            protected int sizeOf(KEY key, OBJ value) {
                return (int) (descriptor.getSize(value) / 1024);
            }


        };

    }

    @Override
    public void addToMemoryCache(KEY key, OBJ obj) {

        if (key == null) {
            return;
        }
        // An existing entry is never replaced, and the lookup moves that key to the most recently
        // used end.
        if (getFromMemCache(key) == null) {
            mMemoryCache.put(key, obj);
        }
    }

    @Override
    public OBJ getFromMemCache(KEY key) {
        return mMemoryCache.get(key);
    }

    public void clear() {
        mMemoryCache.evictAll();
    }

    @Override
    public void removeFromCache(KEY key) {
        mMemoryCache.remove(key);

    }
}
