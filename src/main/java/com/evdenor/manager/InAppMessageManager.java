/*
 * Decides when to ask the server for in-app messages and turns the reply into ActionParams. For
 * each message, it fetches the form-link content and hands the finished event action to
 * PushMessageHandler. fetchMessages checks the inAppFetchEnabled flag and the stored timestamps,
 * and IamRequest answers through onSuccess(NetworkResponse) or onFailure. A good reply stores a
 * new modified-since time and the server's next_req_time. A message whose action URI has a url
 * query parameter has its timestamps saved under its event type and a FormLinkRequest issued; the
 * form-link onSuccess reads that set back, removes it and builds the EventAction. A 429 reply
 * triggers delayed retries with backoff on the main looper.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evdenor.manager.iam.EventAction;

public class InAppMessageManager implements MessageCenterCallback,
        IamCallback {

    /**
     * Created lazily by getInstance and kept for the process, together with the context of the
     * first caller.
     */
    private static InAppMessageManager sInstance;
    Context mContext;
    private StorageManager mPersistenceManager;
    private IamRequest mFetcher;
    private FormLinkRequest mFormLinkFetcher;
    private Handler mHandler;
    /**
     * Counts retries scheduled after a 429; scheduleRetry schedules another only while it is at
     * most 5.
     */
    private AtomicInteger mFetchAttempts;
    private AtomicInteger mRequestCount;


    private InAppMessageManager(final Context context) {
        mContext = context;

        mPersistenceManager = new StorageManager(mContext);

        mFetchAttempts = new AtomicInteger();
        mFetchAttempts.set(0);
        mRequestCount = new AtomicInteger();
        mRequestCount.set(0);

        // Retries are posted here, so the fetch they repeat runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());

        mFetcher = new IamRequest();
        mFetcher.init2(mContext);
        // Both requests report back to this object: IamRequest through the one-argument callbacks,
        // FormLinkRequest through the ones that also take the event type.
        mFetcher.setCallback(this);

        mFormLinkFetcher = new FormLinkRequest();
        mFormLinkFetcher.init2(mContext);
        mFormLinkFetcher.setListener(this);

    }

    public static InAppMessageManager getInstance(final Context context) {

        if (sInstance == null) {
            sInstance = new InAppMessageManager(context);
        }

        return sInstance;
    }

    /**
     * Returns null when nothing is stored or the stored text fails to parse, and isTimeToFetch
     * then lets a fetch go ahead.
     */
    public Date getNextRequestTime() {
        String nextRequestTime = mPersistenceManager
                .getString("iam_next_req_time");

        Logger2.verbose("PIOIAM gNRTS nextRequestTime: " + nextRequestTime);

        if (!TextUtils.isEmpty(nextRequestTime)) {

            try {
                return PushUtils.parseDate(nextRequestTime,
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                Logger2.debug("PIOIAM gNRTS " + e.getMessage());
            }
        }

        return null;
    }

    private void setNextRequestTime(final String timestamp) {
        mPersistenceManager.putString("iam_next_req_time",
                timestamp);
    }

    /**
     * Time of the last good message fetch, written in onSuccess; null when unset or unparseable.
     */
    public Date getModifiedSince() {
        String modifiedSince = mPersistenceManager
                .getString("iam_modifiedSince");

        Logger2.verbose("PIOIAMM gMS modifiedSince: " + modifiedSince);

        if (!TextUtils.isEmpty(modifiedSince)) {

            try {
                return PushUtils.parseDate(modifiedSince,
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                Logger2.debug("PIOIAMM gMS " + e.getMessage());
            }
        }

        return null;
    }

    private void setModifiedSince(final String timestamp) {
        mPersistenceManager.putString("iam_modifiedSince",
                timestamp);
    }

    /**
     * Turning fetching off also clears both stored timestamps, so an old next_req_time does not
     * hold back the first fetch after re-enabling.
     */
    public void setInAppFetchEnabled(final boolean fetchEnabled) {

        Logger2.info("PIOIAMM sIAMFE : IAMFetchEnable flag :" + fetchEnabled);

        mPersistenceManager.putBoolean("inAppFetchEnabled",
                fetchEnabled);

        if (!fetchEnabled) {
            disableFetching();
        }
    }

    boolean isInAppFetchEnabled() {
        return mPersistenceManager
                .getBoolean("inAppFetchEnabled");
    }

    // 1) If the last fetch was more than 24 hrs ago the this is the first
    // fetch
    // 2) If we have a nextRequestTime, then compare to current time
    // 3) Given nextRequestTime and currentTime check if nextRequestTime
    // has passed
    // 4) If it has passed then it is time to fetch more data
    private boolean isTimeToFetch() {
        Date modifiedSince = getModifiedSince();
        Date currentDT = new Date();

        boolean timeToFetch = true;

        Logger2.verbose("PIOIAMM iTFF modifiedSince: " + modifiedSince
                + " | currentDT: " + currentDT);

        Logger2.verbose("PIOIAMM iTFF nextRequestTS: " + getNextRequestTime()
                + " | currentDT: " + currentDT);

        // Example: a last fetch 30 hours ago exceeds 24, so the stored next time is discarded and
        // a fetch goes ahead even if the server asked to wait longer.
        if (PushUtils.timeDiff(modifiedSince, currentDT, TimeUnit.HOURS) > 24) {
            setNextRequestTime(null); // reset nextRequestTime
            timeToFetch = true;
        } else {
            Date nextRequestTime = getNextRequestTime();

            if (nextRequestTime == null) {
                timeToFetch = true;
            } else {
                // The fetch is blocked only when comparing the stored next time with now gives
                // zero or more; otherwise timeToFetch keeps its default of true.
                if (PushUtils.compareDates(nextRequestTime, currentDT) >= 0) {
                    timeToFetch = false;
                }
            }
        }

        return timeToFetch;
    }

    private void disableFetching() {
        resetFetchState();
    }

    void resetFetchState() {
        setNextRequestTime(null);
        setModifiedSince(null);
    }

    public void purgeExpiredMessages() {
        Logger2.info("PIOIAMM pEIAM Purging any expired messages ::");
        EventManager2.getInstance(mContext).removeExpiredEvents();
    }

    public void fetchMessages() {

        /*
         *
         * if IAM/Formlink is disabled then flow will not enter this logic and
         * will not requests to server
         *
         * Flow will check the following conditions to fetch the IAM messages
         * 1. IAM/Formlink is enabled. 2. If is time to fetch(If the modifiedSIn
         * nextRequesttimestamp)
         */

        if (isInAppFetchEnabled()) {

            // If IAM/Formlink resource is enabled, then expired messages
            // are cleared.
            purgeExpiredMessages();

            // Expired messages are purged even when this check then skips the network call.
            if (!isTimeToFetch()) {
                Logger2.debug("PIOIAMM fM Skipping fetch...");
                return;
            }

            Logger2.verbose("PIOIAMM fIAM fetching messages ");
            mFetcher.requestInAppMessage();

        } else {
            Logger2.info("PIOIAMM gIAMF In App Msgs fetch is disabled");
        }
    }

    /**
     * The body is parsed here only to confirm that it is JSON; invalid JSON is logged, and then
     * neither timestamp is updated and no message is processed.
     */
    @Override
    public void onSuccess(final NetworkResponse response) {

        if (response != null) {
            Logger2.debug("PIOIAMM oS JsonResponse for IAM Fetch :: "
                    + response.getBody());

            try {
                JSONObject obj = new JSONObject(response.getBody());

                // The modified-since value is the local clock at receipt, not a server value, and
                // the 24-hour rule in isTimeToFetch measures from it.
                String modifiedSince = PushUtils
                        .getCurrentDateString("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                setModifiedSince(modifiedSince);

                processMessages(response.getBody());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only 429 leads to a retry; after other failures the timestamps stay as they are, so the next
     * fetchMessages decides afresh.
     */
    @Override
    public void onFailure(final NetworkResponse response) {
        Logger2.error("PIOIAMM oF Error while getting messages");
        Logger2.error("PIOIAMM oF Reason: " + response.getBody());

        // 429: too many requests
        if (response.getStatusCode() == 429) {
            scheduleRetry(null, null);
        }
    }

    /**
     * url and eventType are optional: when both are non-empty, the retry repeats a form-link
     * request before refetching messages; the 429 path passes null for both.
     */
    private void scheduleRetry(final String url, final String eventType) {

        if (mFetchAttempts.get() <= 5) {

            new Thread(new Runnable() {

                public void run() {

                    // The counter is incremented before the delay is computed, so the first retry
                    // uses attempt 1; this thread only computes the delay and posts, and the wait
                    // itself happens on mHandler.
                    long waitTime = PushUtils.computeBackoffDelay(mFetchAttempts
                            .incrementAndGet());
                    Logger2.verbose("PIOMCM rFM waiting " + waitTime + "...");

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Clearing the next request time lets isTimeToFetch allow the retried
                            // fetch, unless the last fetch is over 24 hours old, which allows it
                            // anyway.
                            setNextRequestTime(null);
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(eventType)) {
                                fetchFormLink(url, eventType);
                            }
                            fetchMessages();

                        }
                    }, waitTime);
                }
            }).start();
        }
    }

    /**
     * Messages with event type $ExplicitAppOpen are sent first; the second loop then goes through
     * the full list in server order.
     */
    private void processMessages(final String response) {

        List<ActionParams> messagesObtained = new ArrayList<ActionParams>();

        if (response != null) {
            List<ActionParams> messages = parseMessages(response);

            for (ActionParams message : messages) {

                // getActionUri() can return null, because event_type can be missing from the
                // payload.
                if ("$ExplicitAppOpen".equals(message.getActionUri())) {

                    processMessage(message);
                }
            }

            for (ActionParams message : messages) {
                processMessage(message);
            }
        }
    }

    private void processMessage(ActionParams message) {

        // Only messages whose action URI carries a url query parameter lead to a form-link
        // request; the rest stop here.
        String url = extractFormLinkUrl(message.getUri());

        if (!TextUtils.isEmpty(url)) {
            Logger2.debug("FormLink :: " + url);

            // Timestamps are saved before the request goes out so that the form-link callback can
            // find them under the event type.
            saveMessageTimestamps(message);
            fetchFormLink(url, message.getActionUri());
        }
    }

    /**
     * Every call that parses also stores next_req_time; a body that is not a JSON object yields an
     * empty list.
     */
    public List<ActionParams> parseMessages(String response) {
        Logger2.verbose("PIOIAMM sM parseIAMMessages");

        List<ActionParams> messages = new ArrayList<ActionParams>();

        if (!TextUtils.isEmpty(response)) {
            PushUtils.logLongString(response);

            try {
                JSONObject json = new JSONObject(response);
                String requestTime = PushUtils.optString(json,
                        "next_req_time");
                if (!TextUtils.isEmpty(requestTime)) {
                    // A trailing Z is replaced by +00:00, so stored timestamps end in a numeric
                    // offset, the form matched by the pattern this class parses with; start_ts and
                    // expiry_ts get the same rewrite.
                    requestTime = requestTime
                            .replaceAll("Z$", "+00:00");
                }
                setNextRequestTime(requestTime);

                JSONArray jsonArray = json.optJSONArray("event_actions");

                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject eiObj = jsonArray.optJSONObject(i);
                        String ei = PushUtils.optString(eiObj,
                                "ei");
                        JSONObject eventAction = eiObj
                                .optJSONObject("p_event_action");
                        String actionUri = PushUtils.optString(eventAction,
                                "event_type");
                        String startTs = PushUtils.optString(eventAction,
                                "start_ts");
                        if (!TextUtils.isEmpty(startTs)) {
                            startTs = startTs.replaceAll("Z$",
                                    "+00:00");
                        }
                        String expiryTs = PushUtils.optString(eventAction,
                                "expiry_ts");

                        if (!TextUtils.isEmpty(expiryTs)) {
                            expiryTs = expiryTs.replaceAll("Z$",
                                    "+00:00");
                        }
                        String url = PushUtils.optString(eventAction,
                                "action_uri");

                        ActionParams params = new ActionParams();
                        params.setNotificationId(ei);
                        params.setStartTime(startTs);
                        params.setEndTime(expiryTs);

                        // Without action_uri the message has no Uri, and extractFormLinkUrl later
                        // receives null for it.
                        if (url != null) {
                            params.setUri(Uri.parse(url));
                        }
                        params.setActionUri(actionUri);
                        messages.add(params);

                    }
                }
            } catch (JSONException e) {
                Logger2.debug("PIOMCM sM " + e.getMessage());
            }
        }

        return messages;
    }

    private void saveMessageTimestamps(final ActionParams params) {

        // A message without an event type is stored under no key: the form-link callback ignores it.
        if (params != null && params.getActionUri() != null) {
            String eventType = params.getActionUri();

            // Each value carries a prefix that names its field, because a set has no order; the
            // form-link onSuccess tells them apart by these prefixes. A later message with the
            // same event type replaces this set.
            Set<String> strSet = new HashSet<String>();
            strSet.add("_startts" + params.getStartTime());
            strSet.add("_endts" + params.getEndTime());
            strSet.add("_actionuri" + params.getUri());

            mPersistenceManager.putStringSet(eventType, strSet);
        }
    }

    private String extractFormLinkUrl(final Uri uri) {
        String formlinkUrl = PushUtils
                .getUriQueryParam(uri, "url",
                        mContext);
        Logger2.debug("PIOIAMM pFLUFAU : " + formlinkUrl);

        return formlinkUrl;
    }


    /**
     * Empty URLs are ignored; the eventType travels with the request and comes back in the
     * callback as the key of the saved timestamps.
     */
    void fetchFormLink(final String formlinkUrl, final String eventType) {
        Logger2.info("PIOIAMM fFLIAM formLinkUrl :" + formlinkUrl);

        if (!TextUtils.isEmpty(formlinkUrl)) {
            mFormLinkFetcher.requestFormLink(formlinkUrl, eventType);
        }
    }

    @Override
    public void onSuccess(NetworkResponse response, String eventType) {

        Logger2.debug("PIOIAMM oS FormlinkResp ::" + response.getBody()
                + "EventType ::" + eventType);

        EventAction eventAction = new EventAction();

        // Nothing is built when no set is stored for the event type, for example when the set was
        // already consumed by an earlier response.
        if (response != null && eventType != null) {

            Set<String> setString = mPersistenceManager.getStringSet(eventType);
            if (setString != null && setString.size() > 0) {
                List<String> eventList = new ArrayList<String>(setString);
                if (eventList.size() > 0) {
                    for (String params : eventList) {

                        if (params.startsWith("_startts")) {
                            params = params.replace("_startts", "");
                            eventAction.setStartTs(params);
                        } else if (params.startsWith("_endts")) {
                            params = params.replace("_endts", "");
                            eventAction.setExpiryTs(params);
                        } else if (params.startsWith("_actionuri")) {
                            params = params.replace("_actionuri", "");
                            params = params.substring(0, params.indexOf("url"));
                            try {
                                params += "html="
                                        + URLEncoder.encode(
                                        response.getBody(), "UTF-8").replace("+", "%20");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logger2.debug("URL after string manip:: " + params);

                            eventAction.setActionUri(params);
                        }

                        Logger2.debug("EVENTACTIONDETAILS :: "
                                + params);
                    }
                }
                // Removing the set means a repeated response for the same event type finds nothing
                // and does no further work.
                mPersistenceManager.remove(eventType);

                eventAction.setEventType(eventType);

                storeEventAction(eventAction);
                trackAppOpen(eventAction);
            }
        }
    }

    /**
     * Failures only log, and the saved timestamps stay stored under the event type.
     */
    @Override
    public void onFailure(NetworkResponse response, String eventType) {
        Logger2.debug("Error occurred while fetching formlink for eventType :: "
                + eventType + ": Error reason :: " + response.getBody());

    }

    /**
     * The action is put as a JSON string into the p_event_action extra of an otherwise empty
     * Intent and passed through PushMessageHandler; if the handler has no listener yet,
     * EventManager2 is registered first so that the payload is received.
     */
    private void storeEventAction(EventAction eventAction) {

        Logger2.debug("PIOIAMM Storing the eventAction in LEP");

        String payloadToGetEvents = "{\"start_ts\": \"" + eventAction.getStartTs()
                + "\",\"event_type\": \"" + eventAction.getEventType()
                + "\",\"action_uri\": \"" + eventAction.getActionUri()
                + "\",\"expiry_ts\": \"" + eventAction.getExpiryTs() + "\"}";

        Intent pushPayload = new Intent();
        pushPayload.putExtra("p_event_action", payloadToGetEvents);

        PushMessageHandler handler = PushMessageHandler.INSTANCE;
        if (!handler.isRegisteredListeners()) {
            handler.registerPushMessageListener(EventManager2
                    .getInstance(mContext));
        }
        handler.handlePushMessage(mContext, pushPayload);

    }

    /**
     * The app-open event is tracked only when the event type is $ExplicitAppOpen and
     * PIOApplication reports its overall state as OPEN; a null application instance skips
     * tracking.
     */
    private void trackAppOpen(EventAction action) {
        // If the inapp messaging notification is explicit app open and current
        // app is open then
        // track app open
        if (action.getEventType().equals(
                "$ExplicitAppOpen")) {// Explicit App Open
            PIOApplication applicationInstance = PIOApplication.getInstance();
            if (applicationInstance != null
                    && applicationInstance.getOverallState().equals(
                    PIOApplication.ActivityState.OPEN)) {
                Logger2.debug("Tracking IAM"
                        + action.getEventType() + ":"
                        + ":" + action.getActionUri());
                EvdeNorManager.getInstance(mContext).trackEvent(
                        "$ExplicitAppOpen");
            }
        }
    }
}
