/*
 * As an enum singleton it keeps one copy of its state per process. init must run before any method
 * that uses the store, because mPersistenceManager stays null until then. Values from the asset
 * live in fields, while values set at runtime go to the store and are read back on every call. The
 * URL builders join getBaseUrl with a fixed path per request type, and provideContext adds the key
 * pair to the requests of chosen event types.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK configuration, one enum singleton. The app's API key, account token, sender (project) id
 * and server base URL come from the bundled asset "evdenor_config.json"
 * ({"apiKey", "accountToken", "projectId", "baseUrl"}); the notification service, the project id
 * last registered with and the location switch are kept in the SDK store. A base URL set with
 * setBaseUrl is stored and wins over the asset's. Each request type maps to a path under the base
 * URL; without a base URL there is no URL and the requests are not sent.
 */
enum Config2 implements ContextProvider {

    INSTANCE;

    /**
     * Sent as "lv" with registration requests by provideContext.
     */
    private static final String LIB_VERSION = "2.11.0";
    private static final String CONFIG_ASSET = "evdenor_config.json";

    private StorageManager mPersistenceManager;
    private boolean mAssetConfigRead;
    private String mApiKey;
    private String mAccountToken;
    private String mProjectId;
    private String mBaseUrl;

    public void init(Context context) {
        mPersistenceManager = new StorageManager(context);
        // The asset is read once; createEvdeNorConfigFromAssets may be called again to reread it.
        if (!mAssetConfigRead) {
            createEvdeNorConfigFromAssets(context);
        }
    }

    static String getLibVersion() {
        return LIB_VERSION;
    }

    public void createEvdeNorConfigFromAssets(Context context) {
        // Set before reading, so a missing or broken asset is not read again by later init calls.
        mAssetConfigRead = true;
        try {
            // A missing asset throws IOException and broken JSON throws JSONException. Both are
            // caught before any field is assigned, so the fields keep their earlier values.
            JSONObject config = new JSONObject(PushUtils.readStream(context.getAssets().open(CONFIG_ASSET)));
            mApiKey = PushUtils.optString(config, "apiKey");
            mAccountToken = PushUtils.optString(config, "accountToken");
            mProjectId = PushUtils.optString(config, "projectId");
            mBaseUrl = PushUtils.optString(config, "baseUrl");
            // Logs only whether a key is present, never the key itself.
            Logger2.verbose("PIOC cPCFA config loaded, apiKey present: " + !TextUtils.isEmpty(mApiKey));
        } catch (IOException | JSONException e) {
            Logger2.warn("PIOC cPCFA " + CONFIG_ASSET + " not read: " + e.getMessage());
        }
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAccountToken() {
        return mAccountToken;
    }

    /**
     * Needs init first, and reads the store on every call.
     */
    public boolean isUsingLocationForRegistration() {
        return mPersistenceManager.getBoolean("use_location_for_registration");
    }

    public void setUseLocationForRegistration(boolean useLocationForRegistration) {
        mPersistenceManager.putBoolean("use_location_for_registration", useLocationForRegistration);
    }

    public String getNotificationService() {
        return mPersistenceManager.getString("notification_service");
    }

    public void setNotificationService(String notificationService) {
        mPersistenceManager.putString("notification_service", notificationService);
    }

    /**
     * The configured sender id; without one in the asset, the id last stored by setProjectId.
     */
    public String getProjectId() {
        // The asset wins over the store: asset "123" with stored "456" gives "123", and an empty
        // asset value gives "456".
        if (!TextUtils.isEmpty(mProjectId)) {
            return mProjectId;
        }
        return mPersistenceManager.getString("project_id");
    }

    public void setProjectId(String projectId) {
        mPersistenceManager.putString("project_id", projectId);
    }

    String getBaseUrl() {
        // The reverse of getProjectId: a stored URL wins over the asset's, and the asset's is used
        // only while nothing non-empty is stored.
        String baseUrl = mPersistenceManager.getString("evdenor_base_url");
        return TextUtils.isEmpty(baseUrl) ? mBaseUrl : baseUrl;
    }

    void setBaseUrl(String baseUrl) {
        mPersistenceManager.putString("evdenor_base_url", baseUrl);
    }

    /**
     * A fixed batch size, not read from any configuration.
     */
    int numberOfeventsPerBatch() {
        return 50;
    }

    /**
     * A fixed limit, not read from any configuration.
     */
    int maxBatchSyncTryCount() {
        return 5;
    }

    public String getURLForRequestType(RequestType type) {
        String baseUrl = getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            Logger2.warn("PIOC gUFRT no server url configured for " + type);
            return null;
        }
        // Trims one trailing slash so that "base/" joins as "base/register" rather than
        // "base//register".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String path;
        switch (type) {
            case TYPE_REGISTER:
                path = "register";
                break;
            case TYPE_UNREGISTER:
                path = "unregister";
                break;
            case TYPE_ENGAGEMENT:
                path = "engagement";
                break;
            case TYPE_MESSAGE_CENTER:
                path = "message_center";
                break;
            case TYPE_BATCH:
                path = "events";
                break;
            case TYPE_EMAIL_CONVERSION:
                path = "email_conversion";
                break;
            case TYPE_CONVERSION:
                path = "conversion";
                break;
            case TYPE_CRASH_REPORT:
                path = "crash_report";
                break;
            case TYPE_INAPP_MSG:
                path = "in_app_messages";
                break;
            // Request types without a path here get null, just as a missing base URL does.
            default:
                return null;
        }
        return baseUrl + "/" + path;
    }

    /**
     * The in-app message list URL for this device and user.
     */
    String composeIAMFetchUrl(Context context, RequestType type) {
        String url = getURLForRequestType(type);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The query carries "di" and "usr" from getDeviceQuery; a null URL from
        // getURLForRequestType yields null here too.
        return url + "?" + PushUtils.buildQueryString(getDeviceQuery(), false);
    }

    /**
     * The inbox URL for this device and user; it ends with "mc=" so that the caller appends the
     * message center name.
     */
    String composeMessageCenterUrl(Context context, RequestType type) {
        String url = getURLForRequestType(type);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url + "?" + PushUtils.buildQueryString(getDeviceQuery(), false) + "&mc=";
    }

    /**
     * Builds a new map on each call, so later changes to the device or user ids show up in the
     * next URL.
     */
    private Map<String, String> getDeviceQuery() {
        Map<String, String> query = new HashMap<>();
        query.put("di", DeviceContextProvider.INSTANCE.getUUID());
        query.put("usr", UserIdentityManager.INSTANCE.getRegisteredUserId());
        return query;
    }

    /**
     * Registration, engagement and conversion requests carry the app's API key and account token;
     * registration also the SDK version.
     */
    @Override
    public Map<String, String> provideContext(EventType eventType) {
        // E.g. REGISTER yields lv, ak and at, ENGAGEMENT only ak and at, and any other event type
        // null rather than an empty map.
        Map<String, String> context = new HashMap<>();
        switch (eventType) {
            case REGISTER:
                context.put("lv", LIB_VERSION);
                // falls through: registration also carries the keys
            case UNREGISTER:
            case ENGAGEMENT:
            case CONVERSION:
                context.put("ak", mApiKey);
                context.put("at", mAccountToken);
                return context;
            default:
                return null;
        }
    }
}
