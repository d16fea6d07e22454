/*
 * awaitEnd polls the stacks of all live threads for a frame of SplashPresenter2 and runs the main
 * looper between polls. It throws an AssertionError after 20 s. HostApplication.onTerminate calls
 * it, so a test's app is torn down only after that work has ended.
 */
package club.daltelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import club.daltelio.ui.splash.presenter.SplashPresenter2;

/**
 * The splash's start work runs on background threads and ends with the app's integrity check. On a device
 * it ends with its process; here the next test's app would start while it still runs, and the check would
 * read the package of an app being torn down. The host waits for that work to end when a test's app terminates.
 */
public final class StartWork {

    private StartWork() {
    }

    public static void awaitEnd() {
        // A wall-clock limit of 20 s, checked once per 20 ms round.
        long deadline = System.currentTimeMillis() + 20000;
        while (running()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the splash's start work did not end");
            }
            // Posts that the work makes to the main thread are run between checks, so work that
            // waits on them can go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean running() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // startsWith also matches nested and anonymous classes such as SplashPresenter2$1,
                // so lambdas and inner callbacks still count as running.
                if (frame.getClassName().startsWith(SplashPresenter2.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
