/*
 * Stores time-windowed event actions that arrive in push messages and fires them when a matching
 * event is tracked. onPushMessage parses the JSON extra and drops any older duplicate, then writes
 * four keyed strings per event type through StorageManager. onEventTracked reads them back, checks
 * the start and expiry window against the current clock, queues the action URI to
 * EvdeNorUrlHandlerService and deletes the stored entry, so each action fires once.
 * removeExpiredEvents sweeps stored entries whose expiry has passed.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.evdenor.manager.iam.EventAction;

class EventManager2 implements PushMessageHandler.PushMessageListener, EventManager.EventListener {

    private Context context;
    private StorageManager persistence;
    private static EventManager2 instance;

    /**
     * Lazy singleton without locking: the context from the first call is kept, and contexts passed
     * on later calls are ignored.
     */
    public static EventManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager2(context);
        }
        return instance;
    }

    private EventManager2(Context context) {
        Logger2.verbose("PIOLEP init");
        this.context = context;
        // persistence is an instance field and is always null inside a fresh constructor, so this
        // branch runs once per instance.
        if (persistence == null) {
            Logger2.verbose("PIOLEP PIOPERM initialized");
            persistence = new StorageManager(context);
        }
    }

    @Override
    public void onEventTracked(PIOEvent event) {
        Logger2.verbose("PIOLEP onEventTracked ");
        if (event != null) {
            String eventType = event.getEventName();
            Logger2.debug("PIOLEP onEventTracked: " + eventType);
            if (!TextUtils.isEmpty(eventType)) {
                EventAction eventAction = getEventData(eventType);
                Logger2.debug("PIOLEP eventAction: " + eventAction);
                if (eventAction != null) {
                    // An event tracked outside its window leaves the stored action in place, so a
                    // later track inside the window can still fire it.
                    if (isTimeForEvent(eventAction)) {
                        Logger2.verbose("PIOLEP call URLHandlerService");
                        Intent intent = new Intent(context, EvdeNorUrlHandlerService.class);
                        intent.putExtra("evdenor_uri", eventAction.getActionUri());
                        intent.putExtra("evdenor_event_type", eventType);
                        // Work goes to the JobIntentService with job id 4000, carrying the URI and
                        // the event type as extras.
                        JobIntentService.enqueueWork(context, EvdeNorUrlHandlerService.class, 4000, intent);
                        // Removing the entry right after enqueueing makes the action one-shot per
                        // stored push.
                        removeEventData(eventType);
                    }
                }
            }
        }
    }

    @Override
    public void onPushMessage(Context context, Intent intent) {
        Logger2.verbose("PIOLEP PushMessageReceived");
        if (intent.hasExtra("p_event_action")) {
            String jsonString = intent.getStringExtra("p_event_action");
            if (!TextUtils.isEmpty(jsonString)) {
                EventAction eventAction = parseEventJSON(jsonString);
                Logger2.verbose("PIOLEP eventAction: " + eventAction);
                if (eventAction != null) {
                    //overlap
                    EventAction eventForPersistence = checkEventOverlap(eventAction);
                    if (eventForPersistence != null) {
                        storeEventData(eventForPersistence);
                    }
                }
            }
        }
    }

    /**
     * getString throws JSONException when any of the four keys is absent, and the method then
     * returns null. A URI that PushUtils.isShowIamUri rejects also yields null.
     */
    private EventAction parseEventJSON(String jsonString) {
        Logger2.verbose("PIOLEP parseEventJSON ::" + jsonString);
        EventAction eventAction = null;

        try {
            JSONObject jObj = new JSONObject(jsonString);
            String actionUri = jObj.getString("action_uri");
            if (!TextUtils.isEmpty(actionUri)) {
                if (PushUtils.isShowIamUri(context, Uri.parse(actionUri))) {

                    String expiryTs = jObj.getString("expiry_ts");
                    String startTs = jObj.getString("start_ts");
                    String srNo = jObj.getString("event_type");

                    eventAction = new EventAction();

                    //create a notification id for the Event, typically.
                    String id = String.valueOf(System.nanoTime());
                    eventAction.setNotificationId(id);
                    eventAction.setExpiryTs(expiryTs);
                    eventAction.setStartTs(startTs);
                    eventAction.setActionUri(actionUri);
                    eventAction.setEventType(srNo);
                }
            }
        } catch (JSONException jsonExp) {
            Logger2.error("Exception parsing IAM ::" + jsonExp.getMessage());
            jsonExp.printStackTrace();
        }
        return eventAction;
    }

    /**
     * Each event is spread over four keys built as eventType plus a suffix, for example "promo"
     * gives "promo_startts", "promo_endts", "promo_notifid" and "promo_actionuri". The "_startts"
     * key marks an event as present.
     */
    public void storeEventData(EventAction eventAction) {
        Logger2.verbose("PIOLEP storeEventData");

        String eventType = eventAction.getEventType();

        // Clearing an existing entry first leaves no key from the previous action of the same type
        // behind.
        boolean isPresent = persistence.contains(eventType + "_startts");
        if (isPresent)
            removeEventData(eventType);

        persistence.putString(eventType + "_startts", eventAction.getStartTs());
        persistence.putString(eventType + "_endts", eventAction.getExpiryTs());
        persistence.putString(eventType + "_notifid", eventAction.getNotificationId());
        persistence.putString(eventType + "_actionuri", eventAction.getActionUri());
    }

    public void removeEventData(String eventType) {
        Logger2.verbose("PIOLEP removeEventData " + eventType);
        persistence.remove(eventType + "_startts");
        persistence.remove(eventType + "_endts");
        persistence.remove(eventType + "_notifid");
        persistence.remove(eventType + "_actionuri");

    }

    // Returns the event if it should be stored, or null if a stored event of the same type starts later.
    private synchronized EventAction checkEventOverlap(EventAction event) {
        Logger2.verbose("PIOLEP checkEventOverlap");
        String eventType = event.getEventType();

        boolean isPresent = persistence.contains(eventType + "_startts");

        if (isPresent) {
            Logger2.verbose("PIOLEP mPersistenceManager.containsKey:" + " " + eventType + "_startts");
            Integer compareStTS = PushUtils.compareDateStrings(persistence.getString(eventType + "_startts"), event.getStartTs());
            Logger2.verbose("PIOLEP compareTimestamp result:" + " " + compareStTS);

            // A null comparison, such as when a timestamp cannot be compared, falls through to the
            // final return, so the incoming event is stored as when the start times are equal.
            if (compareStTS == null) {

            } else if (compareStTS < 0) {
                return event;
            } else if (compareStTS > 0) {
                return null;
            } else {
                return event;
            }
        }

        return event;
    }

    /**
     * Rebuilds an EventAction from the four suffixed keys, but only when the "_startts" key
     * exists. Other keys that are absent come back as whatever getString returns for them.
     */
    public EventAction getEventData(String eventType) {
        Logger2.verbose("PIOLEP getEventData: " + eventType);
        if (persistence.contains(eventType + "_startts")) {
            Logger2.verbose("PIOLEP mPersistenceManager.containsKey:" + " " + eventType + "_startts");
            EventAction event = new EventAction();
            event.setEventType(eventType);
            event.setActionUri(persistence.getString(eventType + "_actionuri"));
            event.setExpiryTs(persistence.getString(eventType + "_endts"));
            event.setStartTs(persistence.getString(eventType + "_startts"));
            event.setNotificationId(persistence.getString(eventType + "_notifid"));
            return event;
        }
        return null;
    }

    /**
     * Both bounds are inclusive. With start 10:00 and expiry 12:00, a track at exactly 12:00 still
     * returns true and 12:00:01 returns false. A ParseException on either timestamp yields false,
     * so that action never fires, though removeExpiredEvents cannot clear it either.
     */
    private boolean isTimeForEvent(EventAction eventAction) {
        Logger2.verbose("PIOLEP isTimeForEvent: " + eventAction);
        String startTs = eventAction.getStartTs();
        String endTs = eventAction.getExpiryTs();
        try {
            Date startTS = PushUtils.parseDate(startTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date expiryTS = PushUtils.parseDate(endTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date currenTime = new Date(System.currentTimeMillis());

            Logger2.verbose("PIOLEP startTS: " + startTS + ", expiryTS: " + expiryTS + ", currenTime: " + currenTime);
            if ((startTS.getTime() <= currenTime.getTime()) && (currenTime.getTime() <= expiryTS.getTime())) {
                return true;
            }
        } catch (ParseException exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Only the expiry matters here, and reaching it counts as expired. A null action or an
     * unparsable timestamp reports not expired, so such entries stay in storage.
     */
    private boolean hasEventExpired(EventAction eventAction) {
        boolean hasEventExpired = false;
        if (eventAction != null) {
            String startTs = eventAction.getStartTs();
            String endTs = eventAction.getExpiryTs();
            try {
                Date startTS = PushUtils.parseDate(startTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Date expiryTS = PushUtils.parseDate(endTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Date currenTime = new Date(System.currentTimeMillis());

                Logger2.verbose("PIOLEP startTS: " + startTS + ", expiryTS: " + expiryTS + ", currenTime: " + currenTime);
                if (currenTime.getTime() >= expiryTS.getTime()) {
                    hasEventExpired = true;
                }
            } catch (ParseException exp) {
                exp.printStackTrace();
            }
        }
        return hasEventExpired;
    }

    public void removeExpiredEvents() {
        Logger2.info("PIOLEP rAEE ");

        Map<String, ?> allEventValues = persistence.getAll();
        for (String key : allEventValues.keySet()) {
            // Each stored key carries one suffix, so the start timestamp key identifies each
            // stored event.
            if (key.endsWith("_startts")) {

                // Stripping the suffix recovers the event type, for example "promo_startts"
                // becomes "promo".
                String eventType = key.replace("_startts", "");
                EventAction eventAction = getEventData(eventType);
                if (hasEventExpired(eventAction)) {
                    removeEventData(eventType);
                }
            }
        }
    }
}
