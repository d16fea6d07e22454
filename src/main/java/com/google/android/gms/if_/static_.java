/*
 * Runs a Callable and finishes the given task: the value it returns goes to do__15 and any
 * Exception it throws goes to do__16.
 */
package com.google.android.gms.if_;

import java.util.concurrent.Callable;

/**
 * Callable负责执行当前结果，result or exception
 */
final class static_ implements Runnable{
    private final return_ do__5;
    private final Callable if__4;

    static_(return_ task, Callable callable) {
        this.do__5 = task;
        this.if__4 = callable;
    }

    @Override
    public void run() {
        // Throwables that are not Exceptions, such as Errors, are not caught here and leave the
        // task unfinished.
        try {
            //尝试拿到结果返回出去
            do__5.do__15(if__4.call());
        } catch (Exception e) {
            //返回异常
            do__5.do__16(e);
        }
    }
}
