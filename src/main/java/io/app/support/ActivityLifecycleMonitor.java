/*
 * Lets callers receive Activity lifecycle events from the whole application through the
 * ActivityCallbacks adapter, without implementing the platform callback interface themselves. The
 * constructor resolves the Application from any Context and, only on API 14 or newer, creates a
 * private CallbackRegistry. On older platforms no registry exists, so register returns false and
 * unregisterAll does nothing. register wraps each ActivityCallbacks in a new platform listener
 * that forwards every event, registers it with the Application and records it in the registry's
 * set. unregisterAll later walks that set to detach every recorded listener.
 */
package io.app.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper for Activity callbacks
 */
public class ActivityLifecycleMonitor {

    /**
     * Taken from getApplicationContext rather than the passed Context, so registration is tied to
     * the process-wide Application instead of a single Activity; the cast requires that context to
     * be an Application.
     */
    private final Application application;

    /**
     * Stays null below API 14, and both public methods check for that before delegating.
     */
    private CallbackRegistry callbackRegistry;

    public ActivityLifecycleMonitor(final Context context) {
        this.application = (Application) context.getApplicationContext();

        // registerActivityLifecycleCallbacks only exists from API 14, so the registry that calls
        // it is only built when the platform has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callbackRegistry = new CallbackRegistry(application);
        }
    }

    /**
     * Register an Activity lifecycle callback
     */
    public boolean register(final ActivityCallbacks activityCallbacks) {
        // Short-circuits to false when no registry was created, so callers can tell that no events
        // will arrive.
        return callbackRegistry != null && callbackRegistry.register(activityCallbacks);
    }

    /**
     * Stop listening for Activity state
     */
    public void unregisterAll() {
        if (callbackRegistry != null) {
            callbackRegistry.unregisterAll();
        }
    }

    /**
     * Internal class used to facilitate listening for Activity lifecycle changes
     */
    private static class CallbackRegistry {

        private final Application application;

        /**
         * Holds every platform listener created by register so unregisterAll can detach them. Each
         * call makes a distinct anonymous instance, so registering the same ActivityCallbacks
         * twice keeps two listeners and delivers each event twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        CallbackRegistry(final Application application) {
            this.application = application;
        }

        @TargetApi(14)
        private void unregisterAll() {
            // Detaches each recorded listener from the Application in HashSet iteration order,
            // which is unspecified.
            for (Application.ActivityLifecycleCallbacks callbackListener : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callbackListener);
            }
        }

        @TargetApi(14)
        private boolean register(final ActivityCallbacks activityCallbacks) {
            boolean wasRegistered;

            // A null Application means nothing is registered and the method returns false.
            if (application != null) {
                // Adapter that forwards each of the seven platform callbacks unchanged to the
                // wrapped ActivityCallbacks, whose default methods do nothing.
                Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        activityCallbacks.onActivityCreated(activity, savedInstanceState);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        activityCallbacks.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        activityCallbacks.onActivityResumed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        activityCallbacks.onActivityPaused(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        activityCallbacks.onActivityStopped(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        activityCallbacks.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        activityCallbacks.onActivityDestroyed(activity);
                    }
                };
                // Registered with the platform before being recorded, so the set only holds
                // listeners that were actually added.
                application.registerActivityLifecycleCallbacks(callbacks);
                this.callbacks.add(callbacks);

                wasRegistered = true;
            } else {
                wasRegistered = false;
            }

            return wasRegistered;
        }
    }

    /**
     * Class used to listen for an Activity lifecycle state change
     * Analogous to the ActivityLifecycleCallbacks introduced in API 14
     */
    public static abstract class ActivityCallbacks {

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityCreated
         */
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed
         */
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityPaused
         */
        public void onActivityPaused(Activity activity) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityResumed
         */
        public void onActivityResumed(Activity activity) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState
         */
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStarted
         */
        public void onActivityStarted(Activity activity) {

        }

        /**
         * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStopped
         */
        public void onActivityStopped(Activity activity) {

        }
    }
}
