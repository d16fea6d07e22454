/*
 * Thread factory that lets the default factory build each thread and wraps the task so it sets
 * priority 0 before running; unlike the counting factory in this package, every thread it makes
 * gets the same fixed name.
 */
package com.google.android.gms.common.util.do_;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class if__2 implements ThreadFactory {
    private final int if__4;
    private final ThreadFactory for__3;
    private final String do__5;

    public if__2(String name) {
        this(name, 0);
    }

    private if__2(String name, int priority) {
        this.for__3 = Executors.defaultThreadFactory();
        this.do__5 = Preconditions.checkNotNull(name, "Name must not be null");
        this.if__4 = 0;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = this.for__3.newThread(new int_(r, 0));
        thread.setName(this.do__5);
        return thread;
    }
}
