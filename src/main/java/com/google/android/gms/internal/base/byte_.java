package com.google.android.gms.internal.base;

/**
 * 标记接口  {@link try_} 持有它的静态引用
 */
public interface byte_ {}
