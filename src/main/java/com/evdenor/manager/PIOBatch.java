/*
 * Plain data holder for a send batch. Its only logic is in setEvents, which derives the id range
 * from the list so that the range stays in step with the events it is given.
 */
package com.evdenor.manager;

import java.util.List;

/**
 * A batch of events sent in one request, as stored in the "batches" table. The batch covers the
 * event ids from startEventId to endEventId; setting the events sets that range from the first and
 * the last event.
 */
class PIOBatch {

    private int batchId;
    private String startEventId;
    private String endEventId;
    private int retryCount;
    private int sendTimestamp;
    private List<PIOEvent> events;

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getStartEventId() {
        return startEventId;
    }

    public void setStartEventId(String startEventId) {
        this.startEventId = startEventId;
    }

    public String getEndEventId() {
        return endEventId;
    }

    public void setEndEventId(String endEventId) {
        this.endEventId = endEventId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(int sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public List<PIOEvent> getEvents() {
        return events;
    }

    public void setEvents(List<PIOEvent> events) {
        this.events = events;
        // With a null or empty list, the previous start and end ids are kept. Example: events with
        // ids 5, 6 and 9 give startEventId 5 and endEventId 9; the ids in between are not checked
        // for order or gaps.
        if (events != null && !events.isEmpty()) {
            startEventId = events.get(0).getEventId();
            endEventId = events.get(events.size() - 1).getEventId();
        }
    }
}
