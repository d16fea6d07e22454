// Stand-in for React Native's WritableNativeMap (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** Keeps what is put in it. Numbers are kept as Double, as JS holds them. */
public class WritableNativeMap implements WritableMap {

    final Map<String, Object> mLocalMap = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mLocalMap.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        // A missing key also reads as null here, where React Native throws.
        return mLocalMap.get(name) == null;
    }

    @Override
    public double getDouble(String name) {
        return ((Number) getValue(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) getValue(name)).intValue();
    }

    @Override
    public @Nullable String getString(String name) {
        // A missing key gives null here, where React Native throws NoSuchKeyException.
        return (String) mLocalMap.get(name);
    }

    @Override
    public @Nullable ReadableMap getMap(String name) {
        return (ReadableMap) mLocalMap.get(name);
    }

    private Object getValue(String name) {
        Object value = mLocalMap.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No value for key " + name);
        }
        return value;
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : mLocalMap.entrySet()) {
            hashMap.put(entry.getKey(), toJavaValue(entry.getValue()));
        }
        return hashMap;
    }

    static Object toJavaValue(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public void putNull(String key) {
        mLocalMap.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mLocalMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mLocalMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mLocalMap.put(key, (double) value);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        mLocalMap.put(key, value);
    }

    @Override
    public void putMap(String key, @Nullable WritableMap value) {
        // This keeps any WritableMap by reference, where React Native accepts only its native map
        // type.
        mLocalMap.put(key, value);
    }

    @Override
    public void putArray(String key, @Nullable WritableArray value) {
        mLocalMap.put(key, value);
    }

    @Override
    public String toString() {
        return mLocalMap.toString();
    }
}
