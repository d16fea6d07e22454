/*
 * Keeps the cached value in one instance field and ignores the Context. The no-argument form has
 * no loader, so it loads straight from the fallback. Reads and writes go through the lock in
 * BaseCache.create.
 */
package io.tools.data.remote.client.cache;

import android.content.Context;

public class MemoryCache<T> extends BaseCache<T> {

    private T value;

    public MemoryCache() {
        this(null);
    }

    public MemoryCache(ValueLoader<T> loader) {
        super(loader);
    }

    @Override
    protected T getCached(Context context) {
        return value;
    }

    @Override
    protected void putCached(Context context, T value) {
        this.value = value;
    }

}
