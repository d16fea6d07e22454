/*
 * Stores tracked events in an SQLite "events" table and groups them into batches kept in a
 * "batches" table. init connects the BatchRequestManager, registers EventManager2 as a listener,
 * creates the StorageManager and adds LocationTracker as a context provider. It must come first,
 * since mContext and mPersistenceManager are set there. trackEvent stores an event, adding
 * provider context when the event has no extras, then notifies listeners. getCurrentBatch resumes
 * the first stored batch or builds a new one from event rows, and deleteBatch removes a batch's
 * events before its own row. Event and batch IDs come from counters kept in preferences.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

enum  EventManager {

   INSTANCE;
    private Context mContext;
    private StorageManager mPersistenceManager;
    private BatchRequestManager mBatchRequestManager;
    /**
     * Scratch map rebuilt by populateEventData for every stored event and shared across calls.
     */
    private Map<String, String> mEventContexts;
    private List<EventListener> mEventListeners;
    private List<ContextProvider> mContextProviders;

    EventManager() {
        Logger2.verbose("PIOEM");
        mContextProviders = Collections.synchronizedList(new ArrayList<ContextProvider>());
        mEventContexts = new HashMap<>();
        mEventListeners = new ArrayList<>();
    }

    /**
     * Basic initialization code
     *
     * @param ctx For using shared preferences
     */
    public void init(Context ctx) {
        Logger2.verbose("PIOEM init");
        mContext = ctx;


        mBatchRequestManager = BatchRequestManager.getInstance();
        mBatchRequestManager.init2(mContext);

        EventManager2 event =  EventManager2.getInstance(mContext);
        // registerEventListener skips listeners already present, so calling init again does not
        // make EventManager2 fire twice per event.
        registerEventListener(event);
        mPersistenceManager = new StorageManager(mContext);
        registerContextProviders(ctx);

    }

    /**
     * Registers a listener which is triggered every time an event is fired
     *
     * @param listener Listener to be triggered
     */
    void registerEventListener(EventListener listener) {
        Logger2.verbose("PIOEM rEL");
        if (mEventListeners != null) {
            if (!mEventListeners.contains(listener)) {
                Logger2.debug("PIOEM rEL " + listener.getClass().getSimpleName());
                mEventListeners.add(listener);
            }
        }
    }

    /**
     * Registers a context provider {@link ContextProvider}
     * This context will be attached to each Event.
     *
     * @param ctx
     */

    void registerContextProviders(Context ctx) {


        // Without a context, LocationTracker is neither initialised nor added, and events get no
        // location context.
        if (ctx == null) {
            Logger2.warn("PIOEM rCP Context missing.. call init");
            return;
        }
        LocationTracker.INSTANCE.init(ctx);
        mContextProviders.add(LocationTracker.INSTANCE);

    }


    /**
     * Calls all the registered providers to contribute the context. Context will be attached
     * to the event.
     */
    void populateEventData() {
        Logger2.verbose("PIOEM pED");
        if (mEventContexts != null) {
            // Cleared first so values from the previous event do not carry over. When two
            // providers return the same key, the later provider's value wins.
            mEventContexts.clear();

        }

        Map<String, String> extras = null;
        Logger2.verbose("PIOEM pED dumping event data..");

        for (ContextProvider contextProvider : mContextProviders) {
            // Each provider is asked for EVENT context; providers that return null add nothing.
            extras = contextProvider.provideContext(EventType.EVENT);

            if (extras != null) {

                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    mEventContexts.put(entry.getKey(), entry.getValue());
                    Logger2.verbose("PIOEM pED [" + entry.getKey() + ", " + entry.getValue() + " ]");

                }
            }
        }
    }


    private boolean storeEvent(PIOEvent event) {
        boolean ret;
        populateEventData();

        String extras;
        // Provider context is used only when the event has no extras of its own; an event's own
        // extras replace it completely. If both are missing, a null extra is stored.
        if ((event.getExtras() == null && mEventContexts != null && !mEventContexts.isEmpty())) {

            extras = PushUtils.buildQueryString(mEventContexts, false);
        }else{
            extras = event.getExtras();

        }
        Logger2.verbose("PIOEM sE extras: " + extras);
        ContentValues values = new ContentValues();
        values.put("eventID", event.getEventId());
        values.put("eventName", event.getEventName());
        values.put("sessionID", event.getSessionId());
        values.put("timestamp", event.getTimestamp());
        values.put("extra", extras);
        try {
            // An SQLiteException counts as a failed insert, and the method returns false.
            ret = EvdeNorDatabaseHelper.getInstance(mContext).insertValues("events", values);
        } catch (SQLiteException e) {
            ret = false;
            Logger2.debug("PIOEM sE error: " + e.getMessage());
        }
        Logger2.verbose("PIOEM sE result: " + ret);
        return ret;
    }

    boolean trackEvent(PIOEvent event) {
        Logger2.debug("PIOEM tE " + event.getEventName());
        boolean result = storeEvent(event);

        // Listeners hear only about events that were stored successfully.
        if (result) {
            if (mEventListeners != null) {
                Logger2.verbose("PIOEM tE CallbackList not null");
                for (EventListener listener : mEventListeners) {
                    Logger2.verbose("PIOEM tE Callback: " + listener.getClass().getSimpleName());
                    listener.onEventTracked(event);
                }
            }
        }

        return result;
    }

    /**
     * Immediately try to send all events in the store
     */
    public boolean flushEvents() {
        // Returns true without reporting whether the batch was actually sent.
        mBatchRequestManager.sendBatch();
        return true;
    }

    public boolean isBatchAvailableForSync() {
        try {
            // Returns false both when the table is empty and when the query throws.
            boolean removedRecords = EvdeNorDatabaseHelper.getInstance(mContext).hasRecords("batches");
            return removedRecords;
        } catch (SQLiteException e) {
            Logger2.debug("PIOEM iBAFS error: " + e.getMessage());
        }
        return false;
    }

    public boolean isEventAvailableForSync() {
        try {
            boolean removedRecords = EvdeNorDatabaseHelper.getInstance(mContext).hasRecords("events");
            return removedRecords;
        } catch (SQLiteException e) {
            Logger2.debug("PIOEM iEAFS error: " + e.getMessage());
        }
        return false;
    }

    public PIOBatch getCurrentBatch() {
        PIOBatch batch = new PIOBatch();
        List<ContentValues> records = null;
        try {
            // Reads at most one batch row. A stored batch is resumed before a new one is built, so
            // a batch is retried with the same events.
            records = EvdeNorDatabaseHelper.getInstance(mContext).queryRecords("batches", 1);
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.debug("PIOEM gCB error: " + e.getMessage());
        }
        if (records != null && !records.isEmpty()) {
            ContentValues batchValues = records.get(0);

            batch.setBatchId(batchValues.getAsInteger("batchID"));
            String startEventID = batchValues.getAsString("startEventID");
            batch.setStartEventId(startEventID);

            String endEventID = batchValues.getAsString("endEventID");
            batch.setEndEventId(endEventID);
            batch.setRetryCount(batchValues.getAsInteger("retryCount"));
            batch.setSendTimestamp(batchValues.getAsInteger("sendTimestamp"));
            records = null;
            try {
                // The events are reloaded by their eventID range, from start ID to end ID.
                records = EvdeNorDatabaseHelper.getInstance(mContext).queryRecordsInRange("events",
                        "eventID",
                        new String[]{startEventID, endEventID});
            } catch (SQLiteException e) {
                Logger2.debug("PIOEM gCB error: " + e.getMessage());
            }
            batch.setEvents(contentValuesToEvents(records));
            // The resumed batch is written back through storeBatch.
            storeBatch(batch);
        } else {

            // createBatch returns null when there are no events, so getCurrentBatch can also
            // return null.
            batch = createBatch();
        }
        return batch;
    }

    private PIOBatch createBatch() {

        // Upper limit on how many event rows go into one new batch.
        int numberOfEvents = Config2.INSTANCE.numberOfeventsPerBatch();
        List<ContentValues> records = null;
        try {
            records = EvdeNorDatabaseHelper.getInstance(mContext).queryRecords("events", numberOfEvents);
        } catch (SQLiteException e) {
            Logger2.debug("PIOEM cB error: " + e.getMessage());
        }
        PIOBatch batch = null;
        if (records != null && !records.isEmpty()) {
            // An ID is generated only when events exist, so an empty attempt does not advance the
            // batch counter.
            int batchID = generateBatchID();
            batch = new PIOBatch();
            // The new batch is not written to the batches table here.
            batch.setBatchId(batchID);
            List<PIOEvent> events = contentValuesToEvents(records);
            batch.setEvents(events);
        }
        return batch;
    }

    public boolean storeBatch(PIOBatch batch) {
        // A null batch is not stored, and the method returns false.
        if (batch != null) {
            boolean ret;

            ContentValues values = batchToContentValues(batch);
            try {
                ret = EvdeNorDatabaseHelper.getInstance(mContext).insertValues("batches",
                        values);
            } catch (SQLiteException e) {
                ret = false;
                Logger2.debug("PIOEM sB error: " + e.getMessage());
            }
            return ret;
        }
        return false;
    }

    private ContentValues batchToContentValues(PIOBatch batch) {
        if (batch == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("batchID", batch.getBatchId());
        values.put("startEventID", batch.getStartEventId());
        values.put("endEventID", batch.getEndEventId());
        values.put("retryCount", batch.getRetryCount());
        values.put("sendTimestamp", batch.getSendTimestamp());
        return values;
    }

    public boolean deleteBatch(PIOBatch batch) {

        if (batch != null) {
            List<PIOEvent> events = batch.getEvents();
            // A batch that carries no events has them reloaded by its start and end event IDs.
            if (events == null || events.isEmpty()) {
                events = getBatchEvents(batch);
            }
            Logger2.verbose("PIOEM dB events: " + events);
            // deleting events corresponding to the batch.
            boolean removedEvents = deleteEvents(events);

            // The batch row is deleted only after its events are deleted and the event list is
            // non-empty. Otherwise the row stays, and the method returns false.
            if (removedEvents && (events != null && !events.isEmpty())) {
                boolean removedRecords = false;

                try {
                    removedRecords = EvdeNorDatabaseHelper.getInstance(mContext).deleteById("batches",
                            "batchID",
                            batch.getBatchId());
                } catch (SQLiteException e) {
                    Logger2.debug("PIOEM dB error: " + e.getMessage());
                }
                if (!removedRecords) {
                    Logger2.verbose("PIOEM dB Unable to delete batch");
                }
                return removedRecords;
            }
        }
        return false;
    }

    public boolean updateBatch(PIOBatch batch) {
        if (batch != null) {
            try {
                // Uses the same insertValues call as storeBatch.
                boolean retVal = EvdeNorDatabaseHelper.getInstance(mContext).insertValues("batches", batchToContentValues(batch));
                return retVal;
            } catch (SQLiteException e) {
                Logger2.debug("PIOEM uB error: " + e.getMessage());
            }
        }
        return false;
    }

    private boolean deleteEvents(List<PIOEvent> events) {
        if (events != null && !events.isEmpty()) {
            try {
                boolean retVal = EvdeNorDatabaseHelper.getInstance(mContext).deleteByIds("events","eventID",eventIDListToArray(events));
                return retVal;
            } catch (SQLiteException e) {
                Logger2.debug("PIOEM dE error: " + e.getMessage());
            }
        }
        return false;
    }

    private String[] eventIDListToArray(List<PIOEvent> events) {
        // A null list gives a null array; otherwise the IDs keep the list's order.
        String eventIDs[] = null;
        if(events!= null){
            eventIDs = new String[events.size()];
            for(int index = 0 ; index < events.size(); index++){
                eventIDs[index] = events.get(index).getEventId();
            }
        }
        return eventIDs;
    }

    List<PIOEvent> getBatchEvents(PIOBatch batch) {
        List<PIOEvent> events = null;
        if (batch != null) {
            List<ContentValues> records = null;
            try {
                records = EvdeNorDatabaseHelper.getInstance(mContext).queryRecordsInRange("events",
                        "eventID",
                        new String[]{batch.getStartEventId(), batch.getEndEventId()});
            } catch (SQLiteException e) {
                Logger2.debug("PIOEM gBE error: " + e.getMessage());
            }

            if (records != null) {
                events = contentValuesToEvents(records);
            }
        }
        return events;
    }

    /**
     * Example: a stored value of 0 or less gives 101, and a stored 101 gives 102. The new value is
     * saved before it is returned.
     */
    int generateBatchID() {

        // fetching last batchID from preferences.
        int lastBatchID = mPersistenceManager.getInt("PIOBatchIDStorageKey");
        // incrementing it.
        if (lastBatchID > 0) {
            lastBatchID++;
        } else {
            lastBatchID = 101; // starting value.
        }
        // storing back to preferences.
        storeCurrentBatchID(lastBatchID);
        return lastBatchID;
    }

    String generateEventID() {
        //      fetching last eventID from preferences.
        String lastEvendIDString = mPersistenceManager.getString("PIOEventIDStorageKey");
        int currEventID = 10001;
        // Example: no stored value gives "10001", "10005" gives "10006", and "0" or a negative
        // value gives "10001".
        if (!TextUtils.isEmpty(lastEvendIDString)) {

            currEventID = Integer.parseInt(lastEvendIDString);
            //incrementing it.
            if (currEventID > 0) {
                currEventID++;
            } else {
                currEventID = 10001;
            }
        }
        lastEvendIDString = String.valueOf(currEventID);
        // storing back to preferences.
        storeCurrentEventID(lastEvendIDString);
        return lastEvendIDString;
    }

    private void storeCurrentEventID(String currentEventIDString) {
        mPersistenceManager.putString("PIOEventIDStorageKey", currentEventIDString);
    }



    /*
    * Stores the current batch ID in the local preference storage
    * @param batchIDValue Valued to be stored
    * */
    private void storeCurrentBatchID(int batchIDValue) {
        mPersistenceManager.putInt("PIOBatchIDStorageKey", batchIDValue);
    }


    private List<PIOEvent> contentValuesToEvents(List<ContentValues> contentValuesList) {
        // A null list gives a null result. Each row's columns are mapped back into a PIOEvent
        // field by field.
        List<PIOEvent> events = null;
        if(contentValuesList!= null) {
            events = new ArrayList<>();
            for (ContentValues values : contentValuesList) {
                PIOEvent event = new PIOEvent();
                event.setEventId(values.getAsString("eventID"));
                event.setEventName(values.getAsString("eventName"));
                event.setExtras(values.getAsString("extra"));
                event.setSessionId(values.getAsString("sessionID"));
                event.setTimestamp(values.getAsString("timestamp"));
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Called by trackEvent once for each event after the event has been stored.
     */
    interface EventListener {
        void onEventTracked(PIOEvent event);
    }

}
