/*
 * Produces a value for a Context, given a fallback Source it may use; BaseCache implements it, so
 * one cache can wrap another.
 */
package io.tools.data.remote.client.cache;

import android.content.Context;

public interface ValueLoader<T> {
    T create(Context context, Source<T> fallback) throws Exception;
}
