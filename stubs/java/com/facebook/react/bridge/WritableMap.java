// Stand-in for React Native's WritableMap (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/**
 * Lacks React Native's merge method.
 */
public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, @Nullable String value);

    void putMap(String key, @Nullable WritableMap value);

    void putArray(String key, @Nullable WritableArray value);
}
