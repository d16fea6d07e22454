// Stand-in for React Native's Arguments (React Native 0.59 cannot run here), written from the project's callers.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Builds bridge maps and arrays, and turns a bridge map into a Bundle. */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Nested maps, lists, arrays and Bundles become bridge maps and arrays; numbers become Double. */
    @SuppressWarnings("unchecked")
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                nativeMap.mLocalMap.put(entry.getKey(), makeNativeObject(entry.getValue()));
            }
        }
        return nativeMap;
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        if (objects != null) {
            for (Object object : objects) {
                nativeArray.mLocalArray.add(makeNativeObject(object));
            }
        }
        return nativeArray;
    }

    @SuppressWarnings("unchecked")
    private static Object makeNativeObject(Object object) {
        if (object == null) {
            return null;
        } else if (object instanceof Number) {
            return ((Number) object).doubleValue();
        } else if (object.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(object); i++) {
                list.add(Array.get(object, i));
            }
            return makeNativeArray(list);
        } else if (object instanceof List) {
            return makeNativeArray((List) object);
        } else if (object instanceof Map) {
            return makeNativeMap((Map<String, Object>) object);
        } else if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            WritableNativeMap map = new WritableNativeMap();
            for (String key : bundle.keySet()) {
                map.mLocalMap.put(key, makeNativeObject(bundle.get(key)));
            }
            return map;
        }
        return object;
    }

    /** Numbers go in as double, nested maps as Bundles and arrays as ArrayLists; null gives null. */
    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
            putInBundle(bundle, entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    private static void putInBundle(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            bundle.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Map) {
            Bundle nested = new Bundle();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                putInBundle(nested, entry.getKey(), entry.getValue());
            }
            bundle.putBundle(key, nested);
        } else if (value instanceof ArrayList) {
            bundle.putSerializable(key, (ArrayList) value);
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }
}
