/*
 * Counts started activities through a lifecycle callback registered in onCreate, and turns the
 * count's move from 0 to 1 into onAppOpened and its return to 0 into onAppClosed. A stop caused by
 * a configuration change sets a flag, so the restart that follows is neither counted nor reported
 * as a new open, and the count stays balanced across rotations. The singleton is set in onCreate,
 * so getInstance returns null before that. Both handlers catch Exception, so a failing SDK call
 * does not propagate into the lifecycle callbacks.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Base Application of an app that uses the SDK. It follows the app's activities: the app is OPEN
 * while one of its activities is started and CLOSED otherwise. When the app opens, the SDK is
 * started (if the app has not started it yet), the launch is tracked (an engagement when the
 * activity was opened from a notification carrying an engagement id, else the "$ExplicitAppOpen"
 * event), and in-app messages, inbox messages and stored crash reports are fetched or sent. When the
 * app closes, the stored events are sent.
 */
public class PIOApplication extends Application {

    public enum ActivityState {
        OPEN,
        CLOSED
    }

    private static PIOApplication sInstance;

    /**
     * Read from background threads (MessageViewLauncher waits on it).
     */
    private volatile int mStartedActivities;

    /**
     * The running application, or null before its onCreate.
     */
    public static PIOApplication getInstance() {
        return sInstance;
    }

    /**
     * OPEN while at least one activity counts as started; the count cannot go below zero because
     * onActivityStopped only decrements a positive count.
     */
    public ActivityState getOverallState() {
        return mStartedActivities > 0 ? ActivityState.OPEN : ActivityState.CLOSED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so getInstance is non-null by the time any
        // activity callback of this process runs.
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityStateTracker());
    }

    private void onAppOpened(Activity activity) {
        Logger2.verbose("PIOApp oAO " + activity.getClass().getSimpleName());
        try {
            EvdeNorManager manager = EvdeNorManager.getInstance(this);

            // Runs before the check below: the key is taken from the opening activity's intent,
            // which is how an open from a notification is recognized as an engagement.
            EngagementManager.INSTANCE.storeEngagementKey(activity.getIntent());
            if (EngagementManager.INSTANCE.isCurrentSessionAnEngagement()) {
                // metric 1: launch; the stored engagement id is reported and then cleared, so the
                // next open counts as an explicit one
                manager.trackEngagement(1, null);
                EngagementManager.INSTANCE.resetEID();
            } else {
                manager.trackEvent("$ExplicitAppOpen");
            }

            // These fetches and the crash-log send run on every open, after tracking; they share
            // one try block, so an exception in any one of them skips the rest.
            InAppMessageManager.getInstance(this).fetchMessages();
            MessageCenterManager.getInstance(this).fetchMessages();
            CrashLogger.getInstance(this).sendCrashLogs();
        } catch (Exception e) {
            Logger2.error("PIOApp oAO " + e);
        }
    }

    private void onAppClosed() {
        Logger2.verbose("PIOApp oAC");
        try {
            // Runs only when the last counted activity stops, so events stored while the app was
            // open are sent once the app closes.
            EventManager.INSTANCE.flushEvents();
        } catch (Exception e) {
            Logger2.error("PIOApp oAC " + e);
        }
    }

    private class ActivityStateTracker implements ActivityLifecycleCallbacks {

        /**
         * Set when an activity stops for a configuration change and cleared by the next start;
         * lifecycle callbacks run on the main thread, so it is only read and written there.
         */
        private boolean mConfigChangePending;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: rotating the only activity stops it with isChangingConfigurations true, and
            // the count stays 1; the recreated activity then starts and clears the flag, and the
            // count is still 1; neither a close nor an open is reported.
            if (mConfigChangePending) {
                mConfigChangePending = false;
                return;
            }
            mStartedActivities++;
            // Only the move from 0 to 1 opens the app; starting a second activity over the first
            // raises the count to 2 and does not call onAppOpened again.
            if (mStartedActivities == 1) {
                onAppOpened(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.isChangingConfigurations()) {
                mConfigChangePending = true;
                return;
            }
            // The guard keeps the count at zero if a stop arrives without a counted start.
            if (mStartedActivities > 0) {
                mStartedActivities--;
                if (mStartedActivities == 0) {
                    onAppClosed();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
