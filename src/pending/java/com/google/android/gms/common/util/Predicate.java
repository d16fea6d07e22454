/*
 * A single-method test on a value of type T that returns true when the value matches.
 */
package com.google.android.gms.common.util;

public interface Predicate<T> {
    boolean test(T t);
}
