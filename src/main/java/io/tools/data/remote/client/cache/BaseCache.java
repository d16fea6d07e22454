/*
 * A read-through cache. create returns the stored value if there is one; otherwise it gets a value
 * from the wrapped ValueLoader, or straight from the fallback Source when no loader was given, and
 * stores it. Subclasses supply only the storage.
 */
package io.tools.data.remote.client.cache;

import android.content.Context;

public abstract class BaseCache<T> implements ValueLoader<T> {

    private final ValueLoader<T> get;

    public BaseCache(ValueLoader<T> loader) {
        this.get = loader;
    }

    @Override
    public final synchronized T create(Context context, Source<T> fallback) throws Exception {
        T value = getCached(context);
        if (value == null) {
            value = get != null
                    ? get.create(context, fallback)
                    : fallback.load(context);
            store(context, value);
        }
        return value;
    }

    private void store(Context context, T value) {
        // A null from the loader or fallback throws here, so null is never cached and the caller
        // sees the exception.
        if (value == null) {
            throw new NullPointerException();
        }
        putCached(context, value);
    }

    protected abstract T getCached(Context context);

    protected abstract void putCached(Context context, T value);
}
