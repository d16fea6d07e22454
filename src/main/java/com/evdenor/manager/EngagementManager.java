/*
 * Tracks engagements, conversions and email-link attribution. trackEngagement rebuilds a shared
 * map from the registered context providers plus stored identifiers, encodes it as a query-string
 * payload and hands it to EngagementRequest, whose replies come back through onSuccess and
 * onFailure. Identifiers kept in StorageManager (engagement id, _ri_, _ei_, notification token,
 * max-age, timestamp, button and category ids) tie the flows together: storeEngagementKey and
 * onSuccess write them, the payload builders read them. fetchRIEI resolves a link through
 * RequestManager with a one-shot callback whose result is handled like an engagement reply. init
 * must run before tracking or storage calls, since they use the objects it creates.
 */
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manager for tracking engagements and conversions
 */
enum EngagementManager implements RequestCallback {

    // Singleton
    INSTANCE;
    // Request manager
    private EngagementRequest mEngagementRequestManager;
    // Context
    private Context mContext;
    // Context providers
    private List<ContextProvider> mContextProviders = new ArrayList<>();
    // Persistence manager
    private StorageManager mPersistenceManager;
    // Link Request manager
    private RequestManager mLinkRequestManager;
    // Engagement result listeners
    private List<EngagementCallbacks.EngagementListener> mEngagementListeners = new ArrayList<>();
    // Map containing contexts for engagements and conversions
    private HashMap<String, String> mEventContexts = new HashMap<>();
    // Link lookup callback, kept apart from engagement responses
    private final RequestCallback mLinkCallback = new RequestCallback() {
        @Override
        public void onSuccess(String msg) {
            // Removes itself before forwarding so the callback handles one reply per fetchRIEI
            // call; fetchRIEI adds it again for the next link.
            mLinkRequestManager.removeListener(this);
            EngagementManager.this.onSuccess(msg);
        }

        @Override
        public void onFailure(String msg) {
            // Same one-shot removal as onSuccess, then the failure goes to the engagement
            // listeners.
            mLinkRequestManager.removeListener(this);
            EngagementManager.this.onFailure(msg);
        }
    };

    /**
     * Init the engagement manager
     * @param context
     */
    void init(Context context) {
        this.mContext = context;
        mPersistenceManager = new StorageManager(context);

        // Keeps repeated init calls from adding the two providers again, which would merge each
        // map twice.
        if (mContextProviders.isEmpty()) {
            registerContextProviders();
        }

        mEngagementRequestManager = EngagementRequest.getInstance();
        mEngagementRequestManager.init2(mContext);
        // Registers this enum so engagement replies reach onSuccess and onFailure; the link
        // manager only gets a listener per fetchRIEI call.
        mEngagementRequestManager.addListener(this);

        mLinkRequestManager = RequestManager.getInstance();
        mLinkRequestManager.init2(mContext);
    }

    /**
     * Add engagement listener
     * @param listener
     */
    void registerEvdeNorEngagementListener(EngagementCallbacks.EngagementListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per reply.
        if (listener != null && !mEngagementListeners.contains(listener)) {
            mEngagementListeners.add(listener);
        }
    }

    /**
     * Register all context providers
     */
    private void registerContextProviders() {
        if (mContext == null) {
            Logger2.warn("PIOEngM rCP Context missing.. call init");
            return;
        }
        // Order matters because maps are merged with putAll: where both providers supply the same
        // key, DeviceContextProvider's value wins over Config2's.
        mContextProviders.add(Config2.INSTANCE);
        mContextProviders.add(DeviceContextProvider.INSTANCE);
    }

    /**
     * Populate the engagement map depending on the context
     */
    void populateEngagementData() {
        if (mEventContexts != null) {
            // The map is shared and rebuilt for each event, so values from the previous event do
            // not carry over.
            mEventContexts.clear();
        }

        Map<String, String> contextMap;
        Logger2.verbose("PIOEngM pED dumping contexts..");
        for (ContextProvider provider : mContextProviders) {
            contextMap = provider.provideContext(EventType.ENGAGEMENT);
            if (contextMap != null) {
                PushUtils.dumpMap(contextMap);
                mEventContexts.putAll(contextMap);
            }
        }
        Logger2.verbose("PIOEngM pED " + getNotificationButtonId() + getNotificationCategoryId());

        // Button and category ids are read and then cleared by storing null, so each pair is
        // attached to this one engagement only.
        mEventContexts.put("bi", getNotificationButtonId());
        mEventContexts.put("ci", getNotificationCategoryId());
        setNotificationButtonId(null);
        setNotificationCategoryId(null);
    }

    /**
     * Populate conversion related data depending on the engagement status
     */
    void populateConversionData(int metric, Map<String, String> params, boolean isEmailConversion) {
        Logger2.verbose("PIOEngM pCD");
        if (mEventContexts != null) {
            mEventContexts.clear();
        } else {
            // Recreates the map if it is null so the putAll calls below have a target.
            mEventContexts = new HashMap<>();
        }
        Map<String, String> contextMap;
        Logger2.verbose("PIOEngM pCD dumping contexts..");
        for (ContextProvider provider : mContextProviders) {
            contextMap = provider.provideContext(EventType.CONVERSION);
            if (contextMap != null) {
                PushUtils.dumpMap(contextMap);
                mEventContexts.putAll(contextMap);
            }
        }

        // event type
        String eventName = metricToString(metric);

        // Email conversions get the metric name and the stored email identifiers and token here;
        // other conversions get ei and m later in buildExtra.
        if (isEmailConversion) {
            mEventContexts.put("conversion_type", eventName);
            mEventContexts.put("_ri_", getEmailRI());
            mEventContexts.put("_ei_", getEmailEI());
            mEventContexts.put("_nt_", getNotificationToken());
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Caller params never replace keys already set by providers or the email fields,
                // e.g. a param named di is dropped because the device id is already present.
                if (!mEventContexts.containsKey(entry.getKey())) {
                    mEventContexts.put(entry.getKey(), entry.getValue());
                }
            }
        }
        PushUtils.dumpMap(mEventContexts);
    }

    /**
     * Measured an engagement metric. Without a metricValue
     */
    void trackEngagement(int metric, String engagementIdentifier, Map<String, String> params) {
        // Delegates with no metric value.
        trackEngagement(metric, engagementIdentifier, null, params);
    }

    /**
     * Measured an engagement metric. Without a metricValue and extra params
     */
    void trackEngagement(int metric, String engagementIdentifier) {
        trackEngagement(metric, engagementIdentifier, null /* metricValue */, null /* extraParams */);
    }

    /**
     * Measured an engagement metric.
     */
    void trackEngagement(int metric, String engagementIdentifier, String metricValue, Map<String, String> params) {

        RequestType type;
        boolean isEmailConversion;

        // Metrics 1 (launch) and 2 (active) are engagements and ignore params. Every other value,
        // including unknown ones, is a conversion, and is email-typed only when both _ri_ and _ei_
        // are stored.
        switch (metric) {
            case 1:
            case 2:
                populateEngagementData();
                type = RequestType.TYPE_ENGAGEMENT;
                isEmailConversion = false;
                break;
            default:
                isEmailConversion = (!TextUtils.isEmpty(getEmailRI())) && (!TextUtils.isEmpty(getEmailEI()));
                type = isEmailConversion ? RequestType.TYPE_EMAIL_CONVERSION : RequestType.TYPE_CONVERSION;
                populateConversionData(metric, params, isEmailConversion);
                break;
        }

        String extra = buildExtra(metric, engagementIdentifier, metricValue, isEmailConversion);
        Logger2.verbose("PIOEngM tE extra: " + extra);

        // buildExtra returns null when no identifier is available, so nothing is sent.
        if (TextUtils.isEmpty(extra)) {
            // Do not send engagement if empty.
            return;
        }

        Map<String, String> bodyParams = new HashMap<>();
        // The whole encoded context travels in the single body field payload.
        bodyParams.put("payload", extra);
        mEngagementRequestManager.sendRequest(bodyParams, type);
    }

    /**
     * Append Engagement data to the payload
     *
     * @param metric
     * @param engagementIdentifier
     * @param isEmailConversion
     */
    private String buildExtra(int metric, String engagementIdentifier, String metricValue, boolean isEmailConversion){
        HashMap<String, String> map = new HashMap<>();

        // Falls back to the engagement id stored by storeEngagementKey.
        if (TextUtils.isEmpty(engagementIdentifier)) {
            engagementIdentifier = getEngagementId();
        }
        // check any other conversions
        if (!TextUtils.isEmpty(engagementIdentifier) || !TextUtils.isEmpty(getEmailRI())
                || !TextUtils.isEmpty(getEmailEI())) {
            // Email conversions skip ei and m; their identifiers and conversion_type were added in
            // populateConversionData.
            if (!isEmailConversion) {
                map.put("ei", engagementIdentifier);

                // Use the custom metric value when one is given
                if (metric == 6 && !TextUtils.isEmpty(metricValue)) {
                    map.put("m", metricValue);
                } else {
                    map.put("m", metricToString(metric));
                }
            }

            if (mEventContexts != null) {
                // ei and m are merged last, so they overwrite any provider keys of the same name.
                mEventContexts.putAll(map);
            }

        } else {
            Logger2.info("PIOEngM bE " + ((isEmailConversion) ? "conversion" : "engagement") + "not reported. '_ei_/_ri_/ei' missing");
            return null;
        }

        // Encodes the whole shared map, not only the local one; the email flag is passed through
        // to PushUtils.
        return PushUtils.buildQueryString(mEventContexts, isEmailConversion);
    }

    /**
     * Store Engagement identifier
     * @param eventString Engagement identifier string
     */
    private void setEngagementId(String eventString) {
        // Empty or null ids are not written, so an earlier stored id survives.
        if (!TextUtils.isEmpty(eventString)) {
            mPersistenceManager.putString("evdenor_eid", eventString);
        }
    }

    /**
     * Get stored Engagement identifier
     *
     * @return EID
     */
    String getEngagementId() {
        return mPersistenceManager.getString("evdenor_eid");
    }

    /**
     * Store Notification button identifer
     */
    void setNotificationButtonId(String eventString) {
        mPersistenceManager.putString("bi", eventString);
    }

    /**
     * Get Notification button identifer
     */
    String getNotificationButtonId() {
        return mPersistenceManager.getString("bi");
    }

    /**
     * Store Notification category identifier
     */
    void setNotificationCategoryId(String eventString) {
        mPersistenceManager.putString("ci", eventString);
    }

    /**
     * Get Notification category identifier
     */
    String getNotificationCategoryId() {
        return mPersistenceManager.getString("ci");
    }

    /**
     * Checks if current notification is an engagement type or not.
     */
    boolean isCurrentSessionAnEngagement() {
        boolean isNotrificationEngagement = false;

        // True whenever an engagement id is stored, which lasts until resetEID or
        // resetEngagementContext removes it.
        if (!TextUtils.isEmpty(mPersistenceManager.getString("evdenor_eid"))) {
               isNotrificationEngagement = true;
          }

        return isNotrificationEngagement;
    }

    /**
     * Handle success
     * @param msg
     */
    @Override
    public void onSuccess(String msg) {
        Logger2.debug("PIOEngM oS " + msg);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject o = new JSONObject(msg);
                String ei = PushUtils.optString(o, "_ei_");
                String ri = PushUtils.optString(o, "_ri_");

                Logger2.verbose("PIOEngM oS ri: " + ri + ", ei: " + ei + ", nt: " + getNotificationToken());

                // A missing max-age is stored as -1, replacing any earlier value, on every reply
                // that parses.
                long maxAge = o.optLong("max-age", -1);
                setEngagementMaxAge(maxAge);
                Logger2.verbose("PIOEngM oS Max-age :" + maxAge);

                // re-purpose email engagement/conversion data..
                if (!TextUtils.isEmpty(ei) && !TextUtils.isEmpty(ri)) {
                    boolean isReserved = setEmailEI(ei);
                    boolean isReserved1 = setEmailRI(ri);
                    Logger2.verbose("PIOEngM oS res1: " + isReserved + ", res2: " + isReserved1);
                    setNotificationToken(null);
                    // ISO-8601 style timestamp with milliseconds and a zone offset.
                    String currentTimeStamp = PushUtils.getCurrentDateString("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                    setEngagementTimestamp(currentTimeStamp);
                    Logger2.verbose("PIOEngM oS TimeStamp : " + getEngagementTimestamp());
                }
                String deeplinkUrl = PushUtils.optString(o, "mobileDeepLinkUrl");
                String weblinkUrl = PushUtils.optString(o, "webLinkUrl");

                Logger2.verbose("PIOEngM oS Deeplink: " + deeplinkUrl + ", Weblink: " + weblinkUrl);

                // The deep link takes priority; the web link is opened only when no deep link is
                // given.
                if (!TextUtils.isEmpty(deeplinkUrl)) {
                    openUrl(deeplinkUrl);
                } else if (!TextUtils.isEmpty(weblinkUrl)) {
                    openUrl(weblinkUrl);
                }

            } catch (Exception e) {
                // Parse errors are only logged; listeners are still told the request completed.
                Logger2.verbose("PIOEngM oS error parsing E2A JSON");
                Logger2.debug("PIOEngM oS " + e.getMessage());
            }
        }

        // onComplete runs for every success reply, even one with an empty or unparseable body.
        if (mEngagementListeners != null) {
            for (EngagementCallbacks.EngagementListener listener : mEngagementListeners) {
                listener.onComplete();
            }
        }
    }

    /**
     * Handle failure
     * @param msg
     */
    @Override
    public void onFailure(String msg) {
        Logger2.warn("PIOEngM oF " + msg);
        if (mEngagementListeners != null) {
            for (EngagementCallbacks.EngagementListener listener : mEngagementListeners) {
                listener.onFailure(msg);
            }
        }
    }

    /**
     * Remove the stored engagement ID
     */
    protected void resetEID() {
        mPersistenceManager.remove("evdenor_eid");
    }

    /**
     * Remove the stored engagement ID and the other parameters needed for email engagement
     */
    protected void resetEngagementContext() {
        Logger2.verbose("PIOEngM eEC Clearing values for ei, _ri_, _ei_, nt, max-age, ts");

        // Removes every key used by the push and email attribution flows so later events carry
        // none of them.
        mPersistenceManager.remove("evdenor_eid");
        mPersistenceManager.remove("_ets_");
        mPersistenceManager.remove("max-age");
        mPersistenceManager.remove("_ei_");
        mPersistenceManager.remove("_ri_");
        mPersistenceManager.remove("_nt_");
    }

    /**
     * Persist RI identifier embedded in the link
     */
    protected boolean setEmailRI(String ri) {
        // Returns StorageManager's putString result, which onSuccess logs.
        return mPersistenceManager.putString("_ri_", ri);
    }

    /**
     * Retrieve RI identifier
     */
    public String getEmailRI() {
        Logger2.verbose("PIOEngM gERI _ri_: " + mPersistenceManager.getString("_ri_"));
        return mPersistenceManager.getString("_ri_");
    }

    /**
     * Persist EI identifier embedded in the link
     */
    protected boolean setEmailEI(String ei) {
        return mPersistenceManager.putString("_ei_", ei);
    }

    /**
     * Retrieve EI identifier
     */
    public String getEmailEI() {
        Logger2.verbose("PIOEngM gEEI _ei_: " + mPersistenceManager.getString("_ei_"));
        return mPersistenceManager.getString("_ei_");
    }

    /**
     * Persist notification token
     */
    public void setNotificationToken(String nt) {
      mPersistenceManager.putString("_nt_", nt);
    }

    /**
     * Retrieve NT field
     */
    public String getNotificationToken() {
        return mPersistenceManager.getString("_nt_");
    }

    /**
     * Retrieve ri and ei from the link
     */
    public void fetchRIEI(String url) {
        // The listener is added before the request so the reply cannot arrive unheard;
        // mLinkCallback removes itself on the first result.
        mLinkRequestManager.addListener(mLinkCallback);
        mLinkRequestManager.requestWithUrl(url);
    }

    /**
     * Store max age of NT
     */
    public void setEngagementMaxAge(long age) {
        mPersistenceManager.putLong("max-age", age);
    }

    /**
     * Retrieve max age of NT
     */
    public long getEngagementMaxAge() {
        // -1 stands for no max-age, matching what onSuccess stores when the field is absent.
        return mPersistenceManager.getLongWithDefault("max-age", -1);
    }

    /**
     * Store timestamp of NT
     */
    public void setEngagementTimestamp(String ts) {
        mPersistenceManager.putString("_ets_", ts);
    }

    /**
     * Retrieve timestamp of NT
     */
    public String getEngagementTimestamp() {
        return mPersistenceManager.getString("_ets_");
    }

    /**
     * Track email conversions
     */
    public void trackEmailConversion(Intent intent) {
        // Link follow
        if (intent!=null) {
            Uri appLinkData = intent.getData();
            Logger2.debug("PIOEngM tEC uri: "+appLinkData);

            if (appLinkData!=null) {
                String path = appLinkData.getPath();
                Logger2.debug("PIOEngM tEC uri path: "+path);

                // Only links whose path contains /pub/acc or /pub/cc are resolved; other links are
                // ignored.
                if ((!TextUtils.isEmpty(path)) &&
                        (path.contains("/pub/acc") || path.contains("/pub/cc") )) {
                    fetchRIEI(appLinkData.toString());
                }
            }
        }
    }

    /***
     * Open the URL with an activity that can view it
     */
    public void openUrl(String url){
        Intent intent = new  Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the activity start from a non-Activity Context; CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance of the target activity.
        intent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ACTIVITY_RETAIN_IN_RECENTS exists from API 21.
        if (Build.VERSION.SDK_INT>=21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }
        try {
            // When no app can handle the URI the error is logged and nothing else happens.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("Incorrect URI: " + url);
            Logger2.debug("PIOEngM oU No application found to handle " + url);
            Logger2.debug("PIOEngM oU " + e.getMessage());
        }
    }

    /**
     * Store the engagement identifier from the intent and reset the email engagement parameters
     */
    void storeEngagementKey(Intent meIntent) {
        if (meIntent != null && meIntent.hasExtra(EvdeNorManager.eventIdKey)) {
            String eid = meIntent.getStringExtra(EvdeNorManager.eventIdKey);
            // The same eid is also stored as the notification token and all email fields are
            // cleared, so a push engagement replaces any email attribution.
            setEngagementId(eid);
            setNotificationToken(eid);
            setEmailRI(null);
            setEmailEI(null);
            setEngagementMaxAge(-1);
            setEngagementTimestamp(null);
        }
    }

    /**
     * Convert metric into string
     *
     * @param metric
     * @return
     */
    private String metricToString(int metric) {
        // Used for both the m field and conversion_type; values outside 1 to 7 return null.
        if (metric == 1) {
            return "launch";
        } else if (metric == 2) {
            return "active";
        } else if (metric == 3) {
            return "iap";
        } else if (metric == 4) {
            return "premium";
        } else if (metric == 5) {
            return "social";
        } else if (metric == 6) {
            return "other";
        } else if (metric == 7) {
            return "purchase";
        }
        return null;
    }
}
