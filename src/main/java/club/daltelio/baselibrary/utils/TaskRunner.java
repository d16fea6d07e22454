package club.daltelio.baselibrary.utils;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * 这里封装了内部的线程调度，之后所有的线程调度，由本类进行调度
 */
public class TaskRunner {
    /**
     * 无延迟投递任务
     */
    public static void post(Runnable task) {
        // Delegates with a zero delay, so the task runs inline when the caller is already on the
        // main thread.
        runNowOrPostDelayed(task, 0L, TimeUnit.MILLISECONDS);
    }

    /**
     * 如果当前在主线程默认delay，则立即运行并return，否则调用postDelayed
     */
    public static void runNowOrPostDelayed(final Runnable task, Long delay, TimeUnit unit) {
        // Runs the task inline only on the main thread with no delay. Any delay, or a call from
        // another thread, hands the task off through scheduleDirect. A null delay throws on unboxing.
        if (delay > 0 || Looper.myLooper() != Looper.getMainLooper()) {
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(task, delay, unit);
        } else {
            task.run();
        }
    }

    /**
     * 后台执行
     */

    public static void postBackground(Runnable task) {
        postBackgroundDelayed(task, 0L, TimeUnit.MILLISECONDS);
    }

    /**
     * 后台执行 delay
     */

    public static void postBackgroundDelayed(Runnable task, Long delay, TimeUnit unit) {
        // Always hands the task off through scheduleDirect, even with zero delay, and never runs it inline.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(task, delay, unit);
    }

}
