package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evdenor.manager.EngagementCallbacks.EngagementListener;
import com.evdenor.manager.EngagementCallbacks.EventScheduler;

import java.util.Map;

/**
 * EvdeNorManager is the single access point for the rest of the application to access the EvdeNor SDK.
 * Its calls delegate to the SDK's managers, such as the RegistrationManager, EventManager and EngagementManager.
 */
public class EvdeNorManager {

    public static String eventIdKey = "ei";
    public static String pushStatusKey = "push_status";
    public static int LOG_LEVEL_INFO = 1;
    public static int LOG_LEVEL_WARN = 2;
    public static int LOG_LEVEL_ERROR = 3;
    private static EvdeNorManager instance = null;
    private MessageCenterManager locationEnabled;
    private CrashLogger exceptionHandler;
    private Context context = null;

    /**
     * Lazily creates the one shared instance. It is synchronized so that concurrent first calls
     * build only one. The application context is stored rather than the caller's, so an Activity
     * passed here is not held for the life of the process. Once the instance exists, later calls
     * ignore their argument.
     */
    public static synchronized EvdeNorManager getInstance(final Context context) {
        if (instance == null)
            instance = new EvdeNorManager(context.getApplicationContext(), null, null);
        return instance;
    }

    /**
     * The callback and listener parameters are not read anywhere in this constructor.
     */
    private EvdeNorManager(Context context, EventScheduler callback, EngagementListener listener) {
        try {
            Logger2.info("Push IO Manager - " + Config2.getLibVersion());
            if (context == null) {
                Logger2.error("PIOM Null Context received");
                return;
            }
            // The permission name is built from the host package, e.g.
            // "com.example.app.permission.EVDENOR_MESSAGE". A missing permission only logs
            // warnings, and setup continues.
            String permission = context.getPackageName() + ".permission.EVDENOR_MESSAGE";

            if (!PushUtils.checkPermission(context, permission)) {
                Logger2.warn("PIOM EVDENOR_MESSAGE permission was not found.");
                Logger2.warn("PIOM This permission is required to handle push notifications.");
            }

            // The managers are initialised in this fixed sequence before the connectivity receiver
            // is registered. A connectivity broadcast therefore arrives only after they all have a
            // context.
            this.context = context;
            exceptionHandler = CrashLogger.getInstance(context);
            PackageHelper.INSTANCE.init(context);
            RegistrationManager.INSTANCE.init(context);
            Config2.INSTANCE.init(context);
            CategoryManager.INSTANCE.init(context);
            UserIdentityManager.INSTANCE.init(context);
            DeviceContextProvider.INSTANCE.init(context);
            EngagementManager.INSTANCE.init(context);
            EventManager.INSTANCE.init(context);
            AdvertisingContextProvider.INSTANCE.init(context);
            DeeplinkResolver.INSTANCE.init(context);
            InteractiveNotificationManager.INSTANCE.init(context);
            locationEnabled = MessageCenterManager.getInstance(context);
            PIOConnectivityReceiver connect = new PIOConnectivityReceiver();

            // CONNECTIVITY_ACTION is broadcast by the platform whenever network connectivity
            // changes.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            context.registerReceiver(connect,filter);

        } catch (Exception e) {
            Logger2.verbose("Unable to instantiate EvdeNor: " + e.getMessage());
            CrashLogger.getInstance(context).handleException(e, Thread.currentThread());
        }
    }

    /**
     * link::trackEvent API to track the trigger event which has no additional data
     *
     * @param event The event name
     */
    public void trackEvent(String event) {
        try {
            // Passing null data means no event data is attached.
            trackEventWithData(event, null);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    /**
     * link::trackEventWithData API to track the trigger event which has additional data
     *
     * @param event The event name
     * @param data  The event data, may be null.
     */
    public void trackEventWithData(String event, Map<String, Object> data) {

        try {
            // Each event gets a fresh id, the current session id and a local timestamp with
            // milliseconds and zone offset.
            PIOEvent pioEvent = new PIOEvent();
            pioEvent.setEventId(EventManager.INSTANCE.generateEventID());
            pioEvent.setEventName(event);
            pioEvent.setSessionId(SessionIdProvider.INSTANCE.getSessionId());
            pioEvent.setTimestamp(PushUtils.getCurrentDateString("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));

            // With null data the event data stays unset. Otherwise the map is flattened into a
            // query string.
            if (data != null)
                pioEvent.setExtras(PushUtils.buildQueryString(data, false));

            EventManager.INSTANCE.trackEvent(pioEvent);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    /**
     * link::setUserId API to set the user id and schedule a registration request.
     *
     * @param userId The user id to be updated.
     */
    public void setUserId(String userId) {
        try {
            // The user id is recorded first, and only then is a registration scheduled.
            UserIdentityManager.INSTANCE.registerUserId(userId);
            //schedule a register call
            scheduleRegistration();
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    /**
     * link::trackEngagement API for in-app message related actions.
     *
     * @param action The engagement action to be tracked.
     * @param msg    The message bundle id for which the action needs to be performed
     */
    public void trackEngagement(int action, String msg) {
        try {
            EngagementManager.INSTANCE.trackEngagement(action, msg);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }


    public static String getLibVersion() {
        return Config2.getLibVersion();
    }

    /**
     * Returns null if the lookup throws.
     */
    public String getApiKey() {
        try {
            return Config2.INSTANCE.getApiKey();
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
        return null;
    }


    /**
     * Returns null if the lookup throws.
     */
    public String getAccountToken() {
        try {
            return Config2.INSTANCE.getAccountToken();
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
        return null;
    }

    public void scheduleRegistration() {
        try {
            // Uses the stored location preference, which setUseLocationForRegistration keeps in
            // step.
            RegistrationManager.INSTANCE.scheduleRegistration(Config2.INSTANCE.isUsingLocationForRegistration());
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    /**
     * Set the useLocationForRegistration boolean to notify EvdeNor Manager to use location or not.
     */
    public void setUseLocationForRegistration(boolean useLocationForRegistration) {
        try {
            // The preference is stored before scheduling. This way, later calls to
            // scheduleRegistration use the same value as this immediate one.
            Config2.INSTANCE.setUseLocationForRegistration(useLocationForRegistration);
            RegistrationManager.INSTANCE.scheduleRegistration(useLocationForRegistration);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    public boolean getUseLocationForRegistration() {
        return Config2.INSTANCE.isUsingLocationForRegistration();
    }

    public void trackEmailConversion(Intent intent) {
        try {
            EngagementManager.INSTANCE.trackEmailConversion(intent);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    public void setSmallDefaultIcon(int iconId) {
        try {
            AdvertisingContextProvider.INSTANCE.setSmallDefaultIcon(iconId);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    public void setDefaultLargeIcon(int iconId) {
        try {
            AdvertisingContextProvider.INSTANCE.setDefaultLargeIcon(iconId);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    public boolean isCrashReporting() {
        return exceptionHandler.isCrashLoggingEnabled();
    }

    public void setCrashReporting(boolean enabled) {
        try {
            exceptionHandler.setCrashLoggingEnabled(enabled);
        } catch (Exception e) {
            exceptionHandler.handleException(e, Thread.currentThread());
        }
    }

    /**
     * link::setRegistrationEnabled API to enable or disable fetching of in-app messages.
     *
     * @param enabled Pass true to enable fetching, false to block all calls to fetch messages.
     */
    public boolean isRegistrationEnabled() {
        return InAppMessageManager.getInstance(context).isInAppFetchEnabled();
    }

    public void setRegistrationEnabled(boolean enabled) {
        InAppMessageManager.getInstance(context).setInAppFetchEnabled(enabled);
    }

}
