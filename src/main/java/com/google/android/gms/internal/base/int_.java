package com.google.android.gms.internal.base;

/**
 * 标记接口  {@link if__2} 持有它的静态引用
 */
public interface int_ {}
