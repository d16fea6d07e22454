/*
 * Thread factory that lets the platform default factory build each thread and wraps the task so it
 * first sets Android thread priority 0. It names each thread with the given prefix plus a
 * per-factory counter, for example "Worker[0]" and then "Worker[1]".
 */
package com.google.android.gms.common.util.do_;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class for_ implements ThreadFactory {
    /**
     * Index for the next thread name; getAndIncrement keeps indexes distinct when threads are
     * created concurrently.
     */
    private final AtomicInteger for__3;
    private final int if__4;
    private final ThreadFactory int__3;
    private final String do__5;

    public for_(String name) {
        this(name, 0);
    }

    private for_(String name, int priority) {
        for__3 = new AtomicInteger();
        this.int__3 = Executors.defaultThreadFactory();
        this.do__5 = Preconditions.checkNotNull(name, "Name must not be null");
        this.if__4 = 0;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = this.int__3.newThread(new int_(r, 0));
        String threadNamePrefix = this.do__5;
        int andIncrement = this.for__3.getAndIncrement();
        // Capacity is the prefix length plus 13: two brackets and up to 11 characters for an int
        // such as -2147483648, which is reached once the counter wraps past Integer.MAX_VALUE.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(threadNamePrefix).length() + 13);
        stringBuilder.append(threadNamePrefix);
        stringBuilder.append("[");
        stringBuilder.append(andIncrement);
        stringBuilder.append("]");
        thread.setName(stringBuilder.toString());
        return thread;
    }
}
