/*
 * Unchecked wrapper: return_'s readers throw it around a stored exception, and this_ unwraps its
 * cause.
 */
package com.google.android.gms.if_;

/**
 * 运行时异常
 */
public class try_ extends RuntimeException{

    public try_(Throwable throwable) {
        super(throwable);
    }
}
