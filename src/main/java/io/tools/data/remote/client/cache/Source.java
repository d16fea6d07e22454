/*
 * A single-method supplier that loads a value for a Context and may throw.
 */
package io.tools.data.remote.client.cache;

import android.content.Context;

public interface Source<T> {
    T load(Context context) throws Exception;
}
