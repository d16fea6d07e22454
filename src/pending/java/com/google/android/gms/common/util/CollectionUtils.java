/*
 * Builds small unmodifiable lists, sets and maps from fixed arguments or arrays. Sizes 0 and 1 use
 * the Collections empty and singleton forms. Larger inputs go through createSet or createMap,
 * which pick a compact ArraySet or ArrayMap for small sizes and a HashSet or HashMap beyond that,
 * and the result is then wrapped with Collections.unmodifiableSet or unmodifiableMap.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {
    @Deprecated
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    @Deprecated
    public static <T> List<T> listOf(T t) {
        return Collections.singletonList(t);
    }

    @Deprecated
    public static <T> List<T> listOf(T... ts) {
        // With two or more elements the list is a view over the caller's array through
        // Arrays.asList, so later writes to that array show through.
        switch (ts.length) {
            case 0:
                return emptyList();
            case 1:
                return listOf(ts[0]);
            default:
                return Collections.unmodifiableList(Arrays.asList(ts));
        }
    }

    /**
     * z picks the size limit and the load factor: false allows up to 256 elements in an ArraySet
     * and uses 1.0 beyond that, while true uses 128 and 0.75. Every caller here passes false; for
     * example, createSet(300, false) returns new HashSet(300, 1.0f).
     */
    private static <T> Set<T> createSet(int i, boolean z) {
        float f = 1.0f;
        if (z) {
            f = 0.75f;
        }
        return i <= (z ? 128 : 256) ? new ArraySet(i) : new HashSet(i, f);
    }

    @Deprecated
    public static <T> Set<T> setOf(T t, T t2, T t3) {
        // Duplicate arguments collapse, so the set may hold fewer than three elements.
        Set createSet = createSet(3, false);
        createSet.add(t);
        createSet.add(t2);
        createSet.add(t3);
        return Collections.unmodifiableSet(createSet);
    }

    @Deprecated
    public static <T> Set<T> setOf(T... tArr) {
        switch (tArr.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(tArr[0]);
            case 2:
                T t = tArr[0];
                T t2 = tArr[1];
                Set createSet = createSet(2, false);
                createSet.add(t);
                createSet.add(t2);
                return Collections.unmodifiableSet(createSet);
            case 3:
                return setOf(tArr[0], tArr[1], tArr[2]);
            case 4:
                t = tArr[0];
                t2 = tArr[1];
                T t3 = tArr[2];
                T t4 = tArr[3];
                createSet = createSet(4, false);
                createSet.add(t);
                createSet.add(t2);
                createSet.add(t3);
                createSet.add(t4);
                return Collections.unmodifiableSet(createSet);
            default:
                // For example, five elements are within 256, so they go into ArraySet(5).
                Set createSet2 = createSet(tArr.length, false);
                Collections.addAll(createSet2, tArr);
                return Collections.unmodifiableSet(createSet2);
        }
    }

    private static <K, V> Map<K, V> createMap(int i, boolean z) {
        // z is ignored: up to 256 entries use ArrayMap, and more use HashMap with load factor 1.0.
        return i <= 256 ? new ArrayMap(i) : new HashMap(i, 1.0f);
    }

    public static <K, V> Map<K, V> mapOfThree(K k, V v, K k2, V v2, K k3, V v3) {
        // A repeated key overwrites the earlier one, so the later value wins and the map holds
        // fewer than three entries.
        Map createMap = createMap(3, false);
        createMap.put(k, v);
        createMap.put(k2, v2);
        createMap.put(k3, v3);
        return Collections.unmodifiableMap(createMap);
    }

    public static <K, V> Map<K, V> mapOf(K[] kArr, V[] vArr) {
        // For example, 2 keys and 3 values throw IllegalArgumentException with the message ending
        // "2 != 3".
        if (kArr.length != vArr.length) {
            int length = kArr.length;
            int length2 = vArr.length;
            StringBuilder stringBuilder = new StringBuilder(66);
            stringBuilder.append("Key and values array lengths not equal: ");
            stringBuilder.append(length);
            stringBuilder.append(" != ");
            stringBuilder.append(length2);
            throw new IllegalArgumentException(stringBuilder.toString());
        }
        switch (kArr.length) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap(kArr[0], vArr[0]);
            default:
                Map createMap = createMap(kArr.length, false);
                // Keys and values are paired by index, and a repeated key keeps the value at its
                // last index.
                for (int i = 0; i < kArr.length; i++) {
                    createMap.put(kArr[i], vArr[i]);
                }
                return Collections.unmodifiableMap(createMap);
        }
    }
}
