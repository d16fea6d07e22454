/*
 * A one-shot run list. Runnables passed to do__6 before do__5 are held, do__5 flushes them once,
 * and afterwards do__6 hands new ones straight to their executor.
 */
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 待执行任务列表  包含了 任务队列   锁   done状态
 */

@aq
final class ll{
    private final Object do__5 = new Object();
    private final List<Runnable> if__4 = new ArrayList<Runnable>();
    private boolean for__3 = false;

    public ll() {
    }

    //执行任务队列    只执行一次
    public void do__5() {
        // The list is copied and cleared inside the lock but run outside it, so the lock is not
        // held while the queued runnables call executor.execute.
        List<Runnable> toRun = new ArrayList<Runnable>();
        synchronized(do__5) {
            if (for__3) {
                return;
            }
            toRun.addAll(this.if__4);
            this.if__4.clear();
            this.for__3 = true;
        }
        for (Runnable run : toRun) {
            run.run();
        }
    }
    //已执行过则直接交给执行器，否则加入列表
    public void do__6(final Runnable r, final Executor executor) {
        synchronized(do__5) {
            if (this.for__3) {
                executor.execute(r);
            } else {
                // Each queued runnable keeps its own executor: when do__5 flushes the list, the
                // calling thread only submits r to that executor, and r runs there.
                this.if__4.add(new Runnable() {
                    public void run() {
                        executor.execute(r);
                    }
                });
           }
        }
    }
}
