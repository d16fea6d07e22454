/*
 * Builds the key/value parameter maps sent with each event type (register, unregister, engagement,
 * conversion, crash report) from device, app, locale and storage data. init must run first: it
 * stores the Context and creates the StorageManager, and every context builder returns null while
 * the Context is missing. getUUID and getInstalledAt create the UUID and install time lazily, and
 * each fills in the other key when it is absent, so both keys exist after whichever runs first.
 * Crash reports also collect disk figures and a root check that may start shell processes.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Provides registration and engagement contexts
 */
enum DeviceContextProvider implements ContextProvider {
    // Singleton
    INSTANCE;

    /**
     * Divisor that turns byte counts into whole megabytes (1024 × 1024).
     */
    private final int ONE_MB_IN_BYTES = 1048576;
    // Internal
    private Context mContext;
    // Manager
    private StorageManager mPersistenceManager;

    /**
     * Initialize manager
     *
     * @param context
     */
    public void init(Context context) {
        // Both fields are replaced on every call, so calling init again re-points the Context and
        // the storage object together.
        this.mContext = context;
        mPersistenceManager = new StorageManager(context);
    }

    /**
     * Provide user context based on EventType
     *
     * @param eventType
     * @return
     */
    @Override
    public Map<String, String> provideContext(EventType eventType) {
        // A type with no case here falls through to return null, which callers such as
        // EngagementManager skip when merging maps.
        switch (eventType) {
            case REGISTER:
                return getRegistrationContext();
            case UNREGISTER:
                return getUnregistrationContext();
            case ENGAGEMENT:
                return getEngagementContext();
            case CONVERSION:
                return getConversionContext();
            case CRASH_REPORT:
                return getCrashReportContext();
        }

        return null;

    }

    /**
     * Return the params required for a registration request
     *
     * @return
     */
    private Map<String, String> getRegistrationContext() {
        // The package, telephony and display lookups below all need the Context, so without it the
        // whole map is withheld rather than partly filled.
        if (mContext == null) {
            Logger2.warn("PIODP gRC Context missing.. call init");
            return null;
        }
        TimeZone tz = TimeZone.getDefault();
        Map<String, String> mapping = new HashMap<>();

        mapping.put("dt", getDeviceToken());
        mapping.put("di", getUUID());
        // Concatenating with an empty string turns the seconds-since-epoch long into text, e.g.
        // 1500000000 becomes "1500000000"; this call also creates the UUID if it is still missing.
        mapping.put("ins", "" + getInstalledAt());

        // If the package lookup fails, appv is left out and the rest of the map is still returned.
        try {
            mapping.put("appv",
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mapping.put("cr",
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator());
        mapping.put("l", Locale.getDefault().toString());
        mapping.put("mf", Build.MANUFACTURER);
        mapping.put("mod", Build.MODEL);
        // SDK level as a number, e.g. "28", not the release name.
        mapping.put("osv", String.valueOf(Build.VERSION.SDK_INT));
        mapping.put("w", String.valueOf(mContext.getResources().getDisplayMetrics().widthPixels));
        mapping.put("h", String.valueOf(mContext.getResources().getDisplayMetrics().heightPixels));
        mapping.put("d", String.valueOf(mContext.getResources().getDisplayMetrics().density));

        if (tz != null) {
            mapping.put("tzw", tz.getID());
            // getOffset returns milliseconds and includes daylight saving at the current instant;
            // dividing by 1000 gives seconds, e.g. UTC+3 gives 10800000 / 1000 = 10800.
            mapping.put("utc", String.valueOf(tz.getOffset(new Date().getTime()) / 1000));
        }

        String rawPermissionString = getPermissions();
        // pmr is only sent when getPermissions yields non-empty text.
        if (!TextUtils.isEmpty(rawPermissionString)) {
            mapping.put("pmr", rawPermissionString);
        }

        return mapping;
    }

    private Map<String, String> getCrashReportContext() {
        if (mContext == null) {
            Logger2.warn("PIODP gUC Context missing.. call init");
            return null;
        }

        Map<String, String> mapping = new HashMap<>();
        mapping.put("deviceId", getUUID());
        mapping.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        // isRooted may start up to three processes, so this map is slower to build than the
        // others.
        mapping.put("jailbroken-rooted", Boolean.toString(isRooted()));
        mapping.put("model", Build.MODEL);
        // Both disk figures are whole megabytes from the app's files directory.
        mapping.put("freeDiskSpace", String.valueOf(getFreeDiskSpace(mContext)));
        mapping.put("availableDiskSpace", String.valueOf(getTotalDiskSpace(mContext)));

        try {
            mapping.put("appVer",
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mapping;
    }

    /**
     * Return the params required for unregistration request
     *
     * @return
     */
    private Map<String, String> getUnregistrationContext() {
        if (mContext == null) {
            Logger2.warn("PIODP gUC Context missing.. call init");
            return null;
        }

        // Unregistration only needs the push token and the local device id.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("dt", getDeviceToken());
        mapping.put("di", getUUID());

        return mapping;
    }

    /**
     * Get engagement parameters
     *
     * @return
     */
    private Map<String, String> getEngagementContext() {
        if (mContext == null) {
            Logger2.warn("PIODP gEC Context missing.. call init");
            return null;
        }
        Map<String, String> mapping = new HashMap<>();
        mapping.put("di", getUUID());
        return mapping;
    }

    /**
     * Get conversion parameters
     *
     * @return
     */
    private Map<String, String> getConversionContext() {
        if (mContext == null) {
            Logger2.warn("PIODP gEC Context missing.. call init");
            return null;
        }
        Map<String, String> mapping = new HashMap<>();
        // The same local id is sent under two keys, device_id and di.
        mapping.put("device_id", getUUID());
        mapping.put("di", getUUID());
        return mapping;
    }

    /**
     * Get device token if available
     *
     * @return
     */
    public String getDeviceToken() {
        Logger2.debug("PIODP gDT Device token: " + mPersistenceManager.getString("registration_key"));
        return mPersistenceManager.getString("registration_key");
    }

    /**
     * Set device token
     *
     * @param registrationKey
     */
    protected void setDeviceToken(String registrationKey) {
        mPersistenceManager.putString("registration_key", registrationKey);
    }

    /**
     * Get locally generated UUID. If needed, it will be created.
     *
     * @return
     */
    public synchronized String getUUID() {
        // synchronized so two threads calling this cannot each see an empty id and store different
        // UUIDs.
        String uuid = mPersistenceManager.getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = createUUID();
            // A new UUID is treated as a new install, so the install time is written in the same
            // step, overwriting any earlier installed_at value.
            long installTime = createInstalledAt();
            mPersistenceManager.putString("uuid", uuid);
            mPersistenceManager.putLong("installed_at", installTime);
        }
        Logger2.debug("PIODP gU Device Id: " + uuid);
        return uuid;
    }

    /**
     * Create a unique UUID
     *
     * @return
     */
    private String createUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Get installed at value in seconds since 1970 epoch
     *
     * @return
     */
    public long getInstalledAt() {
        long installedAtTimestamp = mPersistenceManager.getLong("installed_at");
        // Zero means no value was stored. The UUID is created too when missing so the two keys
        // stay paired, but an existing UUID is kept.
        if (installedAtTimestamp == 0) {
            if (TextUtils.isEmpty(mPersistenceManager.getString("uuid"))) {
                String uuid = createUUID();
                mPersistenceManager.putString("uuid", uuid);
            }
            installedAtTimestamp = createInstalledAt();
            mPersistenceManager.putLong("installed_at", installedAtTimestamp);
        }
        return installedAtTimestamp;
    }

    /**
     * Create time of install for this device or app reinstall.
     *
     * @return
     */
    private long createInstalledAt() {
        // Seconds, not milliseconds: 1500000000123 ms becomes 1500000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Store the backoff time.
     *
     * @param backoffTime
     */
    protected void setBackOffTime(long backoffTime) {
        mPersistenceManager.putLong("retry_backoff_time", backoffTime);
    }

    /**
     * Retrieve the back off time.
     *
     * @return back off time
     */
    protected Long getBackOffTime() {

        // The primitive from getLong is boxed into a Long.
        return mPersistenceManager.getLong("retry_backoff_time");
    }

    /**
     * Set current versionCode of application
     *
     * @param versionCode
     */
    protected void setLastVersionCode(int versionCode) {
        mPersistenceManager.putInt("last_version", versionCode);
    }

    /**
     * Retrieved last versionCode for application
     *
     * @return
     */
    protected int getLastVersionCode() {
        return mPersistenceManager.getInt("last_version");
    }

    /**
     * Returns Free disk space.
     *
     * @param ctx Context
     * @return
     */

    long getFreeDiskSpace(Context ctx) {
        File file = ctx.getFilesDir();

        StatFs stat = new StatFs(file.getAbsolutePath());
        long blockSize;
        long availableBlocks;

        // API 18 added byte-based getters; older releases multiply the block count by the block
        // size, and the product is a long because blockSize is a long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBytes();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks() * blockSize;
        }

        // Integer division truncates, e.g. 5368709120 bytes / 1048576 = 5120 MB, and anything
        // under 1 MB reports 0.
        return availableBlocks / ONE_MB_IN_BYTES;// In megabytes
    }

    /**
     * Returns Total disk space.
     *
     * @param ctx Context
     * @return
     */
    long getTotalDiskSpace(Context ctx) {
        File file = ctx.getFilesDir();

        StatFs stat = new StatFs(file.getAbsolutePath());
        long blockSize;
        long totalBlocks;

        // Same API split as getFreeDiskSpace, using the total block count instead of the available
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getTotalBytes();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount() * blockSize;
        }

        return totalBlocks / ONE_MB_IN_BYTES;// In megabytes
    }

    /**
     * Return whether device is rooted or not.
     *
     * @return
     */
    private boolean isRooted() {

        // get from build info
        String buildTags = Build.TAGS;
        // Checks run from cheapest to costliest and stop at the first hit; a build signed with
        // test keys counts as rooted with no further checks.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // check if /system/app/Superuser.apk is available
        try {
            // A superuser app at this path also counts as rooted; any exception from the file
            // check is logged and the shell checks still run.
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Logger2.verbose("PIODP iR " + e.getMessage());
        }

        // Check with WHICH command
        return canExecuteCommand("/system/xbin/which su") || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su");
    }

    /*
     * check whether the given command can be executed
     *
     */
    private boolean canExecuteCommand(String command) {
        // Success means the process started and printed at least one line of output; the exit
        // code is not read.
        boolean executedSuccesfully;
        try {
            // Any exception, such as the binary not being found, is caught below and counts as
            // failure.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line of stdout is read: which prints the path when su is found and
            // nothing otherwise, giving null.
            executedSuccesfully = reader.readLine() != null;
            // The process is destroyed once the first line is read so it does not keep running.
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    /**
     * Get all the Permissions
     *
     * @return
     */
    String getPermissions() {
        List<String> pmr = new ArrayList<>();

        // updates is added unconditionally, so the list is never empty and the result is always
        // PushUtils.joinStrings' output wrapped in braces.
        pmr.add("updates");

        if (isPushNotificationEnabled()) {
            pmr.add("alerts");
        }
        if (isLocationEnabled()) {
            pmr.add("locations_bg");
        }

        if (!pmr.isEmpty()) {
            return String.format("{%s}", PushUtils.joinStrings(pmr));
        }
        return null;
    }

    /**
     * Get status of permission - Location
     *
     * @return
     */
    boolean isLocationEnabled() {
        if (mContext == null) {
            Logger2.verbose("Context is null. Call init() first");
            // With no Context the permission is reported as granted rather than denied.
            return true;
        }

        // Either coarse or fine location permission is enough.
        return (PushUtils.checkPermissionEnum(mContext, LocationPermission.LOCATION_COARSE)
                || PushUtils.checkPermissionEnum(mContext, LocationPermission.LOCATION_FINE));
    }

    /**
     * Get status of permission - Push Notifications
     *
     * @return
     */
    boolean isPushNotificationEnabled() {
        if (mContext == null) {
            Logger2.verbose("Context is null. Call init() first");
            return true;
        }
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
            return notificationManagerCompat.areNotificationsEnabled();
        } catch (Exception e) {
            Logger2.verbose("Could not retrieve notification permission status: " + e.getMessage());
            // A failure to read the setting is also reported as enabled, matching the
            // missing-Context case.
            return true;
        }
    }

}
