/*
 * Fetches message-center inbox messages, limits how often fetches happen, and stores the results
 * in the InboxMessage and FormLink tables. fetchMessages checks the enabled flag, purges expired
 * rows, then asks the throttle before calling the fetcher. The fetcher reports back through
 * onSuccess or onFailure, because the constructor registers this object as its listener. A
 * successful fetch records its time as modifiedSince and saves the messages, which also stores the
 * server's next_req_time. The two stored timestamps together decide when the next fetch is
 * allowed. Errors and non-JSON bodies go to the ErrorCallback, if one is set.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterManager implements MessageCenterCallback {

    private static MessageCenterManager instance;

    private MessageCenterRequestManager fetcher;
    private ErrorCallback callback;
    private AtomicInteger requestCounter;

    private Context context;
    private StorageManager preferences;

    /**
     * The listener must be set here, otherwise fetch results would never reach onSuccess or
     * onFailure.
     */
    private MessageCenterManager(Context context) {
        this.context = context;
        preferences = new StorageManager(context);

        requestCounter = new AtomicInteger();
        requestCounter.set(0);
        fetcher = new MessageCenterRequestManager();
        fetcher.init2(context);
        fetcher.setListener(this);

    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static MessageCenterManager getInstance(Context context) {
        if (instance == null)
            instance = new MessageCenterManager(context);

        return instance;
    }

    void fetchMessages() {
        Logger2.verbose("PIOMCM fM fetching messages ");

        if (!isMessageCenterEnabled()) {
            Logger2.debug(
                    "PIOMCM fM Message Center feature is disabled");
            return;
        }

        // Expired rows are deleted before the throttle check, so cleanup happens even when the
        // fetch is skipped.
        deleteExpiredMessages();

        if (!isFetchAllowed()) {
            Logger2.debug("PIOMCM fM Skipping fetch...");
            return;
        }

        fetcher.fetchMessages("ORCL_RI_ALL");
    }


    /**
     * If the last successful fetch is more than 24 hours old, the server's next request time is
     * cleared and the fetch goes ahead. Otherwise the fetch is refused while the stored next
     * request time compares at or after now. For example, a fetch 30 hours ago gives diff 30 > 24,
     * so the fetch is allowed. A fetch 5 hours ago with the next time 2 hours ahead is refused.
     */
    private boolean isFetchAllowed() {
        boolean fetchAllowed = true;

        Date lastReqMillis = getModifiedSince();

        Date currentDT = new Date();

        Logger2.verbose("PIOMCM iTFF modifiedSince: " + lastReqMillis + " | currentDT: " + currentDT);

        Logger2.verbose("PIOMCM iTFF nextRequestTS: " + getNextRequestTime() + " | currentDT: " + currentDT);

        long diff = PushUtils.timeDiff(lastReqMillis, currentDT, TimeUnit.HOURS);
        if (diff > 24L) {
            setNextRequestTime(null);
            return fetchAllowed;
        }

        Date nextRequestTime = getNextRequestTime();
        if (null != nextRequestTime && PushUtils.compareDates(nextRequestTime, currentDT) >= 0)
            fetchAllowed = false;

        return fetchAllowed;
    }

    private void setModifiedSince(String dateTime) {
        preferences.putString("modifiedSince", dateTime);
    }

    /**
     * Returns null when the value is empty or cannot be parsed with the offset pattern.
     */
    Date getModifiedSince() {
        String modifiedSince = preferences.getString("modifiedSince");

        Logger2.verbose("PIOMCM gLRTS modifiedSince: " + modifiedSince);

        if (TextUtils.isEmpty(modifiedSince))
            return null;

        try {
            return PushUtils.parseDate(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Logger2.debug("PIOMCM gLRTS " + e.getMessage());
        }

        return null;
    }

    /**
     * Passing null clears the stored value.
     */
    private void setNextRequestTime(String nextRequestTime) {
        Logger2.verbose("PIOMCM sNRTS nextRequestTS: " + nextRequestTime);

        preferences.putString("next_req_time", nextRequestTime);
    }

    private Date getNextRequestTime() {
        String nextRequestTime = preferences.getString("next_req_time");

        Logger2.verbose("PIOMCM gNRTS nextRequestTS: " + nextRequestTime);

        if (TextUtils.isEmpty(nextRequestTime))
            return null;

        try {
            return PushUtils.parseDate(nextRequestTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Logger2.debug("PIOMCM gNRTS " + e.getMessage());
        }

        return null;
    }

    boolean isMessageCenterEnabled() {
        return preferences.getBoolean("messageCenterEnabled");
    }

    /**
     * Clears both stored timestamps, so the throttle keeps no earlier state.
     */
    void resetState() {
        setNextRequestTime(null);
        setModifiedSince(null);
    }

    /**
     * Both sides are normalized by SQLite's datetime() before comparing, so rows whose expiry is
     * already past are removed from each table.
     */
    private void deleteExpiredMessages() {
        EvdeNorDatabaseHelper
                .getInstance(context)
                .deleteWithStatement(
                        "InboxMessage",
                        "DELETE FROM InboxMessage WHERE datetime('now') > datetime(expiry_datetime)"
                );

        EvdeNorDatabaseHelper
                .getInstance(context)
                .deleteWithStatement(
                        "FormLink",
                        "DELETE FROM FormLink WHERE datetime('now') > datetime(expiry_datetime)"
                );

    }

    /*--------------- MessageCenterCallback ---------------*/

    @Override
    public void onSuccess(NetworkResponse response) {
        Logger2.verbose(
                "PIOMCM oS response: " + response);

        try {
            // Parsing here only checks that the body is JSON. A non-JSON body is handed to the
            // listener as a success result, and modifiedSince is left unchanged.
            new JSONObject(response.getBody());

            Logger2.verbose(
                    "PIOMCM oS Message Inbox messages received successfully");
            // One timestamp serves as modifiedSince, as fetch_datetime and as the base for both
            // expiries.
            String fetchDateTime = PushUtils.getCurrentDateString("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            setModifiedSince(fetchDateTime);

            saveMessages(response.getBody(), fetchDateTime);

        } catch (JSONException e) {
            notifyListener(true, response.getBody(), null);
        }
    }

    @Override
    public void onFailure(NetworkResponse response) {

        Logger2.error(
                "PIOMCM oF Error while getting messages");

        // The reason is the "status" field of the body, and it is null when the body is empty or
        // not JSON.
        String reason = getResponseStatus(response.getBody());

        Logger2.error(
                "PIOMCM oF Reason: " + reason);

        RequestError errorResponse = RequestError.ERROR_INVALID_RESPONSE_STATUS;
        errorResponse.setErrorDescription(reason);

        notifyListener(false,
                null,
                errorResponse);
    }

    private void saveMessages(String response,String fetchDateTime) {
        Logger2.verbose(
                "PIOMCM sM Parse json");


        if (!TextUtils.isEmpty(response)) {

            logInChunks(response);

            try {
                JSONObject jsonObject = new JSONObject(response);

                String nextReqTime = PushUtils.optString(
                        jsonObject,
                        "next_req_time");

                // A trailing Z is rewritten so the offset pattern can parse it. For example,
                // ...T08:30:00Z is stored as ...T08:30:00+00:00.
                if (!TextUtils.isEmpty(nextReqTime))
                    nextReqTime = nextReqTime.replaceAll("Z$", "+00:00");

                // Stored whether or not the response carried a value, replacing any earlier one.
                setNextRequestTime(nextReqTime);

                JSONArray messages = jsonObject.optJSONArray("messages");

                if (null != messages) {
                    // Each message yields one InboxMessage row and one FormLink row, linked by the
                    // message id.
                    for (int i = 0; i < messages.length(); i++) {

                        JSONObject m = messages.optJSONObject(i);

                        String icon_url = PushUtils.optString(m, "icon_url");

                        String mBodyUrl = PushUtils.optString(m, "richmessage_url");

                        String mSubject = PushUtils.optString(m, "subject");

                        String deep_link_url = PushUtils.optString(m, "deeplink_url");

                        String mBodyHtml = PushUtils.optString(m, "richmessage_html");

                        String msgId = PushUtils.optString(m, "id");

                        String mBodyString = PushUtils.optString(m, "message");

                        String inbox_name = PushUtils.optString(m, "message_center_name");

                        String device_id = PushUtils.optString(m, "device_id");

                        String user_id = PushUtils.optString(m, "user_id");

                        String form_link = PushUtils.optString(m, "form_link");

                        String sentTime = PushUtils.optString(m, "sent_ts");

                        if (!TextUtils.isEmpty(sentTime))
                            sentTime = sentTime.replaceAll("Z$", "+00:00");

                        String expTime = PushUtils.optString(m, "expiry_ts");

                        if (!TextUtils.isEmpty(expTime))
                            expTime = expTime.replaceAll("Z$", "+00:00");

                        ContentValues cv = new ContentValues();
                        cv.put("icon_url", icon_url);
                        cv.put("richmessage_url", mBodyUrl);
                        cv.put("subject", mSubject);
                        cv.put("expiry_ts", expTime);
                        cv.put("deeplink_url", deep_link_url);
                        cv.put("richmessage_html", mBodyHtml);
                        cv.put("id", msgId);
                        cv.put("sent_ts", sentTime);
                        cv.put("message", mBodyString);
                        cv.put("message_center_name", inbox_name);
                        cv.put("device_id", device_id);
                        cv.put("user_id", user_id);
                        // Inbox rows expire 15 days after the fetch, and form links expire after
                        // 30. deleteExpiredMessages removes them on a later fetch.
                        cv.put("expiry_datetime", calculateExpiry(fetchDateTime,
                                15));
                        cv.put("fetch_datetime", fetchDateTime);

                        EvdeNorDatabaseHelper
                                .getInstance(context)
                                .insertValues("InboxMessage", cv);

                        ContentValues cv2 = new ContentValues();

                        cv2.put("messageID", msgId);
                        cv2.put("form_link", form_link);
                        cv2.put("expiry_datetime", calculateExpiry(fetchDateTime,
                                30));

                        EvdeNorDatabaseHelper
                                .getInstance(context)
                                .insertValues("FormLink", cv2);
                    }
                }

            } catch (JSONException | SQLiteException e) {
                Logger2.debug(
                        "PIOMCM sM " + e.getMessage());
            }

        }
    }

    /**
     * Adds whole days to the fetch time and formats the result with the same offset pattern. For
     * example, a fetch at ...T10:00:00+02:00 with 15 days gives the same clock time 15 days later.
     * If parsing fails, the calendar keeps the current time, so the expiry counts from now.
     */
    private String calculateExpiry(String fetchDateTime, int expiryDays) {

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(PushUtils.parseDate(fetchDateTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DAY_OF_MONTH, expiryDays);

        return PushUtils.formatLocalDate(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }

    private String getResponseStatus(String response) {
        String status = null;

        // An empty body returns null, and so does a body that fails to parse.
        if (!TextUtils.isEmpty(response)) {
            logInChunks(response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = PushUtils.optString(
                        jsonObject,
                        "status");
            } catch (Exception e) {
                return null;
            }
        }

        return status;
    }

    /**
     * Does nothing when no callback is set. Success passes the raw response and failure passes the
     * error, with null as the first argument in both cases.
     */
    private void notifyListener(boolean isSuccess, String response, RequestError errorResponse) {
        if (null != callback) {
            if (isSuccess)
                callback.onResult(null, response);
            else
                callback.onError(null, errorResponse);
        }
    }

    private void logInChunks(String response) {
        if (!TextUtils.isEmpty(response)) {
            // Send log in chunks
            for (int i = 0; i < response.length(); i += 1000) {
                Logger2.verbose(
                        response.substring(i, Math.min(response.length(), i + 1000)));
            }
        }
    }
}
