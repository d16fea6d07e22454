/*
 * Picks a push service, first Google Play services and then ADM, starts device registration with
 * it, and sends registration or unregistration requests built from a fixed list of context
 * providers. init must run first: it detects the service, wires RegistrationRequestManager with
 * this object as its callback and adds the providers once. registerApp merges every provider's
 * REGISTER map into one query string under "payload" and sends it only when a "dt" device token is
 * present. scheduleEvdeNorRegistration delays that call by 15 seconds on the main thread, with a
 * flag that merges repeated requests. Request outcomes come back through onSuccess and onFailure
 * and are passed on to the registered EventScheduler.
 */
package com.evdenor.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.evdenor.manager.EngagementCallbacks.EventScheduler;
import com.evdenor.manager.EngagementCallbacks.NotificationServiceDiscoveryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

enum RegistrationManager implements RequestCallback {

    INSTANCE;
    /**
     * The class object serves as the monitor for the delayed registration runnable.
     */
    private Object LOCK = RegistrationManager.class;

    private Context mContext;
    /**
     * Set after the first detection, so later init calls detect again only when no notification
     * service is stored.
     */
    private boolean mIsNotificationServiceDetected;
    private RegistrationRequestManager mRegistrationRequestManager;
    /**
     * Order matters: when providers return the same key, a later provider's value overwrites an
     * earlier one in putAll.
     */
    private List<ContextProvider> mContextProviders = new ArrayList<>();
    private EventScheduler mEvdeNorListener;
    private HashMap<String, String> mRegistrationContexts = new HashMap<>();
    private HashMap<String, String> mUnregistrationContexts = new HashMap<>();
    private boolean mIsRegistrationScheduled = false;
    private EvdeNorBroadcastReceiver mRetryReceiver;
    private NotificationServiceDiscoveryListener mNotificationServiceDiscoveryListener;

    public void init(Context context) {
        mContext = context;

        Config2.INSTANCE.init(mContext);

        // The first init in a process always detects; later calls skip detection once a service
        // name is stored.
        if (TextUtils.isEmpty(Config2.INSTANCE.getNotificationService())
                || !mIsNotificationServiceDetected) {
            detectNotificationService();
            mIsNotificationServiceDetected = true;
        }

        mRegistrationRequestManager = RegistrationRequestManager.getInstance();
        mRegistrationRequestManager.init2(mContext);
        mRegistrationRequestManager.setListener(this);

        // Providers are added only while the list is empty, so repeated init calls don't duplicate
        // them; if mContext was null none are added and a later init tries again.
        if (mContextProviders.isEmpty()) {
            registerContextProviders();
        }
    }

    public void registerEvdeNorListener(EventScheduler listener) {
        mEvdeNorListener = listener;
    }

    public void registerEvdeNorNotificationServiceDiscoveryListener(NotificationServiceDiscoveryListener listener) {
        mNotificationServiceDiscoveryListener = listener;
    }

    /**
     * The discovery listener is only told of the result if it was registered before init ran.
     */
    private void detectNotificationService() {
        Logger2.debug("PIORegM dNS Detecting notification service...");

        // -999 means the Google Play services status could not be obtained
        int errorCodeGCM = -999;
        /* Check for Google Play services */
        try {
            // The class lookup sends a missing Play services library to the catch below before any
            // availability call is made.
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");

            errorCodeGCM = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            Logger2.verbose("PIORegM dNS gcm " + errorCodeGCM);

            // Zero is the success status from GoogleApiAvailability; any other status falls
            // through to the ADM check.
            if (errorCodeGCM == 0) {
                Logger2.debug("PIORegM dNS Google Play Services found");
                Config2.INSTANCE.setNotificationService("GCM");
                if (mNotificationServiceDiscoveryListener != null) {
                    mNotificationServiceDiscoveryListener.onNotificationServiceDetected("GCM");
                }
                return;
            } else {
                Logger2.warn("PIORegM dNS Google Play services library not found: " + errorCodeGCM);
            }

        } catch (ClassNotFoundException e) {
            Logger2.error("PIORegM dNS Google Play services library not found.");
            Logger2.error("PIORegM dNS This library is a required dependency as of EvdeNor SDK 2.11.0");
        }

        /* Fall back to ADM if the ADM receive permission is defined on the device */
        Logger2.warn("PIORegM dNS Google Play services not found. Trying ADM.");
        // The ADM code stays 1 on every path that reaches the not-found report.
        int errorCodeADM = 1;
        try {
            int flags = 0;
            // getPermissionInfo throws NameNotFoundException when no installed package defines
            // this permission, which sends control to the fallback.
            mContext.getPackageManager().getPermissionInfo("com.amazon.device.messaging.permission.RECEIVE", flags);
            Logger2.debug("PIORegM dNS Device has 'com.amazon.device.messaging.permission.RECEIVE' permission defined, using ADM for notification service.");
            Config2.INSTANCE.setNotificationService("ADM");

            if (mNotificationServiceDiscoveryListener != null) {
                mNotificationServiceDiscoveryListener.onNotificationServiceDetected("ADM");
            }
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn("PIORegM dNS ADM not found.");
        }

        /* If we have reached here with all checks failed, notification services are not supported. */
        Logger2.warn("PIORegM dNS Device supports no known notification services.");
        if (mNotificationServiceDiscoveryListener != null) {
            // The Bundle carries the Play services status only when it was obtained; a status of 2
            // gives {"GCM":2,"ADM":1}, and a missing library gives just {"ADM":1}.
            Bundle errorReason = getNotifServicesErrorReason(errorCodeGCM, errorCodeADM);
            mNotificationServiceDiscoveryListener.onNotificationServiceNotFound(errorReason);
        }
    }

    private Bundle getNotifServicesErrorReason(int errorCodeGCM, int errorCodeADM) {
        Bundle bundle = new Bundle();
        if (errorCodeGCM != -999) {
            bundle.putInt("GCM", errorCodeGCM);
        }
        bundle.putInt("ADM", errorCodeADM);
        return bundle;
    }

    void registerApp() {
        Logger2.verbose("PIORegM rA");

        // Provider data is rebuilt first, because the readiness check looks for "dt" in the
        // freshly merged map.
        populateRegistrationData();
        Logger2.verbose("PIORegM rA data added");

        if (isReadyForRegistration()) {
            Logger2.verbose("PIORegM rA ready for registration..");

            Map<String, String> parameters = new HashMap<>();
            parameters.put("payload", PushUtils.buildQueryString(mRegistrationContexts, false));
            parameters.put("registration_type", "registration");

            mRegistrationRequestManager.sendRegistrationRequest(parameters);
        } else {
            Logger2.warn("PIORegM rA Device token not available");
        }
    }

    void unregisterApp() {
        // Unlike registration there is no token check, so the request goes out whatever the
        // providers returned.
        populateUnregistrationData();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("payload", PushUtils.buildQueryString(mUnregistrationContexts, false));
        parameters.put("registration_type", "unregister");

        mRegistrationRequestManager.sendRegistrationRequest(parameters);
    }

    void scheduleRegistration(boolean isLocationObtained) {
        // Location updates are requested before registration so LocationTracker can start
        // gathering data for later registration payloads.
        if (isLocationObtained) {
            LocationTracker.INSTANCE.requestLocationUpdates();
        }
        scheduleRegistration();
    }

    /* With ADM and a stored project ID the device is unregistered from ADM;
     * otherwise it registers with the detected notification service. */
    private void scheduleRegistration() {
        String currentSenderId = Config2.INSTANCE.getProjectId();
        String notifService = Config2.INSTANCE.getNotificationService();

        if ("ADM".equals(notifService)
                && !TextUtils.isEmpty(currentSenderId)) { // ADM
            Logger2.verbose("PIORegM sR ADM project ID has changed, unregister.");
            Intent intent = new Intent("com.amazon.device.messaging.intent.UNREGISTER");
            intent.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(), 0));

            if ("GCM".equals(notifService)) {
                intent.putExtra("sender", currentSenderId);
            }
            // From Lollipop on an implicit service intent is rejected, so the action is resolved
            // to a concrete service, which may give null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = PushUtils.resolvePushService(mContext, intent);
            }

            if (intent != null) {
                try {
                    // A start failure is only logged; no retry follows.
                    mContext.startService(intent);
                } catch (Exception e) {
                    Logger2.error("PIORegM sR " + e.getMessage());
                    Logger2.error("PIORegM sR " + e.getCause());
                }
            } else {
                Logger2.error("PIORegM sR Unable to unregister from ADM");
            }
        } else {
            registerWithNotificationService();
        }
    }

    protected void scheduleEvdeNorRegistration() {
        Logger2.info("PIORegM sPR Scheduling a new registration in 15 seconds");

        // Calls during the wait collapse into one; the runnable clears the flag before
        // registerApp, so a call made during registerApp schedules a new one.
        if (!mIsRegistrationScheduled) {
            Logger2.info("Registration is now scheduled");
            mIsRegistrationScheduled = true;
            Handler completeRegistrationHandler = new Handler(Looper.getMainLooper());
            // A main-looper Handler runs registerApp on the main thread after 15000 ms.
            completeRegistrationHandler.postDelayed(completeRegistration(), 15000L);
        }
    }

    private Runnable completeRegistration() {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    mIsRegistrationScheduled = false;
                    registerApp();
                }
            }
        };
    }

    private void registerWithNotificationService() {
        // Without a detected service nothing is registered, including the retry receiver.
        if (TextUtils.isEmpty(Config2.INSTANCE.getNotificationService())) {
            Logger2.debug("PIORegM rWNS No supported notification service was detected, skipping registration.");
            return;
        }

        // Register for notifications
        String senderId = Config2.INSTANCE.getProjectId();
        String notificationService = Config2.INSTANCE.getNotificationService();
        Logger2.debug(String.format("PIORegM rWNS Registering device with '%s' servers...", notificationService));

        // The receiver only gets RETRY broadcasts that carry this app's package name as their
        // category.
        mRetryReceiver = new EvdeNorBroadcastReceiver();
        IntentFilter retryFilter = new IntentFilter("com.evdenor.manager.push.intent.RETRY");
        retryFilter.addCategory(mContext.getPackageName());
        mContext.registerReceiver(mRetryReceiver, retryFilter);

        Intent intent = null;
        // GCM uses an explicit intent for this app's own service plus the sender ID; any other
        // service uses the ADM REGISTER action, resolved on Lollipop and later.
        if ("GCM".equalsIgnoreCase(notificationService)) {
            intent = new Intent(mContext, PIOGCMRegistrationIntentService.class);
            intent.putExtra("sender", senderId);
        } else {
            intent = new Intent("com.amazon.device.messaging.intent.REGISTER");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = PushUtils.resolvePushService(mContext, intent);
            }
        }

        // The sender ID read above is stored back before the null check, so this runs even when no
        // intent could be built.
        Config2.INSTANCE.setProjectId(senderId);
        if (intent != null) {
            intent.putExtra("app", PendingIntent.getBroadcast(mContext, 0, new Intent(), 0));

            // The job ID given to enqueueWork; JobIntentService expects the same ID on every
            // enqueue for a given service class.
            int token = 5000;
            JobIntentService.enqueueWork(
                    mContext,
                    PIOGCMRegistrationIntentService.class,
                    token,
                    intent
            );

            // The device provider is set up here so the device ID can be logged after the work is
            // queued.
            DeviceContextProvider.INSTANCE.init(mContext);
            Logger2.debug("PIORegM rWNS Your EvdeNor Device ID is: " + DeviceContextProvider.INSTANCE.getUUID());
        } else {
            Logger2.warn("PIORegM rWNS Device supports no known notification services.");
        }
    }

    private boolean isReadyForRegistration() {
        Logger2.verbose("PIORegM iRFR");

        String deviceToken = null;

        if (mRegistrationContexts != null && mRegistrationContexts.containsKey("dt")) {
            deviceToken = mRegistrationContexts.get("dt");
        }

        Logger2.verbose("PIORegM iRFR dt: " + deviceToken);
        // Ready only when "dt" maps to a non-empty string; a missing key or "" keeps the request
        // from being sent.
        return deviceToken != null && !TextUtils.isEmpty(deviceToken);
    }

    void populateRegistrationData() {
        Logger2.verbose("PIORegM pRD");

        if (mRegistrationContexts != null) {
            // Clearing first means keys a provider no longer returns do not carry over from an
            // earlier registration.
            mRegistrationContexts.clear();
        }

        Logger2.verbose("PIORegM pRD dumping reg data..");

        for (ContextProvider provider : mContextProviders) {
            Map<String, String> map = provider.provideContext(EventType.REGISTER);
            if (map != null) {
                PushUtils.dumpMap(map);
                mRegistrationContexts.putAll(map);
            }
        }
    }

    void populateUnregistrationData() {
        Logger2.verbose("PIORegM pUD");

        // Cleared for the same reason as the registration map; UNREGISTER providers may return
        // null and are skipped.
        if (mUnregistrationContexts != null) {
            mUnregistrationContexts.clear();
        }

        Logger2.verbose("PIORegM pUD dumping unreg data..");

        for (ContextProvider provider : mContextProviders) {
            Map<String, String> map = provider.provideContext(EventType.UNREGISTER);
            if (map != null) {
                PushUtils.dumpMap(map);
                mUnregistrationContexts.putAll(map);
            }
        }
    }

    void registerContextProviders() {
        if (mContext == null) {
            Logger2.warn("PIORM rCP Context missing.. call init");
            return;
        }

        mContextProviders.add(CategoryManager.INSTANCE);
        mContextProviders.add(PackageHelper.INSTANCE);
        mContextProviders.add(DeviceContextProvider.INSTANCE);
        mContextProviders.add(AdvertisingContextProvider.INSTANCE);
        mContextProviders.add(Config2.INSTANCE);

        // LocationTracker is initialised before it joins the list, so its context is set before
        // any provideContext call.
        LocationTracker.INSTANCE.init(mContext);
        mContextProviders.add(LocationTracker.INSTANCE);

        mContextProviders.add(UserIdentityManager.INSTANCE);
    }

    @Override
    public void onSuccess(String response) {
        Logger2.info("PIORegM oS Registration Successful. Response: " + response);
        // Success and failure both go to the listener, if one is registered; with none, the result
        // is only logged.
        notifyEvdeNorListener(true, null);
    }

    @Override
    public void onFailure(String error) {
        Logger2.warn("PIORegM oF Registration error. Reason: " + error);
        notifyEvdeNorListener(false, error);
    }

    private void notifyEvdeNorListener(boolean isSuccess, String reason) {
        if (mEvdeNorListener != null) {
            if (isSuccess) {
                mEvdeNorListener.onSuccess();
            } else {
                mEvdeNorListener.onFailure(reason);
            }
        }
    }
}
