// Stand-in for React Native's ReadableMap (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import java.util.HashMap;

import javax.annotation.Nullable;

/** A map passed between Java and JS. A missing key reads as null from getString and getMap. */
public interface ReadableMap {
    /**
     * Lacks React Native's getBoolean, getArray, getType and keySetIterator.
     */
    boolean hasKey(String name);

    boolean isNull(String name);

    double getDouble(String name);

    int getInt(String name);

    @Nullable String getString(String name);

    @Nullable ReadableMap getMap(String name);

    /** The entries as plain Java values: maps as HashMap, arrays as ArrayList, numbers as Double. */
    HashMap<String, Object> toHashMap();
}
