/*
 * Keeps an advertising ID and an external device tracking ID in memory and supplies them as
 * key/value context for registration events. It also reads and writes notification settings
 * through a StorageManager: stacking, notification count, default small and large icon resources,
 * and a broadcast-registered flag. init must run before any of those settings methods, because
 * mPersistenceManager stays null until then. provideContext returns a map of the non-empty IDs for
 * REGISTER, and null for CRASH_REPORT and for every other type.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

enum AdvertisingContextProvider implements ContextProvider {

    INSTANCE;

    private Context mContext;
    /**
     * Held only in memory. Unlike the notification settings, neither ID is written to
     * StorageManager, so both stay null until their setters are called.
     */
    private String mAdvertisingID;
    private String mExternalDeviceTrackingID;
    /**
     * Created in init; every settings getter and setter below dereferences it.
     */
    private StorageManager mPersistenceManager;

    /**
     * Basic initialization code
     *
     * @param ctx For using shared preferences
     */

    public void init(Context ctx) {
        mContext = ctx;
        mPersistenceManager = new StorageManager(ctx);
    }

    @Override
    public Map<String, String> provideContext(EventType type) {
        // Switching on a null type throws NullPointerException, so callers must pass a real
        // EventType.
        switch (type) {
            case REGISTER:
                return getRegistrationContext();
            case CRASH_REPORT:
                return getCrashReportContext();
            // Any type other than REGISTER or CRASH_REPORT gets null rather than an empty map, so
            // callers must check for null.
            default:
                return null;
        }
    }

    private Map<String, String> getRegistrationContext() {
        Map<String, String> registrationContext = new HashMap<>();
        // Null or empty IDs are left out. The result is never null but can be empty, for example
        // when neither setter has been called.
        if (!TextUtils.isEmpty(mAdvertisingID)) {
            registrationContext.put("adid", mAdvertisingID);
        }
        if (!TextUtils.isEmpty(mExternalDeviceTrackingID)) {
            registrationContext.put("edti", mExternalDeviceTrackingID);
        }
        return registrationContext;
    }

    public String getExternalDeviceTrackingID() {
        return mExternalDeviceTrackingID;
    }

    public void setExternalDeviceTrackingID(String externalDeviceTrackingID) {
        mExternalDeviceTrackingID = externalDeviceTrackingID;
    }

    public String getAdvertisingID() {
        return mAdvertisingID;
    }

    public void setAdvertisingID(String advertisingID) {
        mAdvertisingID = advertisingID;
    }


    public void setNotificationsStacked(boolean stacked) {
        // Stored under "stack_notifications", the same key getNotificationStacked reads.
        mPersistenceManager.putBoolean("stack_notifications", stacked);
    }

    public boolean getNotificationStacked() {
        return mPersistenceManager.getBoolean("stack_notifications");
    }


    /**
     * @return notification count
     */
    public int getNotificationCount() {
        return mPersistenceManager.getInt("notification_count");
    }

    public void setNotificationCount(int count) {
       mPersistenceManager.putInt("notification_count", count);
    }


    public void setSmallDefaultIcon(int icon) {
          // Stores a resource ID as an int under "small_icon_res", which getDefaultSmallIcon reads
          // back.
          mPersistenceManager.putInt("small_icon_res", icon);
    }

    public int getDefaultSmallIcon() {
        return mPersistenceManager.getInt("small_icon_res");
    }

    public void setDefaultLargeIcon(int icon) {
         mPersistenceManager.putInt("large_icon_res", icon);
    }

    public int getDefaultLargeIcon() {
        return mPersistenceManager.getInt("large_icon_res");
    }

    public boolean getIsBroadcastRegistered() {
         return mPersistenceManager.getBoolean("broadcast_registered_key");
    }

    public void setIsBroadcastRegistered(boolean isRegistered) {
         mPersistenceManager.putBoolean("broadcast_registered_key", isRegistered);
    }

    /**
     * Always null, so CRASH_REPORT events receive no context from this provider.
     */
    private Map<String, String> getCrashReportContext() {
        return null;
    }
}
