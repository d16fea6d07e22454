/*
 * Plain data holder with no checks: every field is a String, including the timestamp, and each
 * setter stores its argument as given. Formatting and parsing of the timestamp and of the extras
 * query string are left to the code that reads and writes the table.
 */
package com.evdenor.manager;

/**
 * One tracked event as stored in the "events" table: its id, name, session, local timestamp and
 * extras, a query string of attributes (key=value&key2=value2).
 */
class PIOEvent {

    private String eventId;
    private String eventName;
    private String sessionId;
    private String timestamp;
    private String extras;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
