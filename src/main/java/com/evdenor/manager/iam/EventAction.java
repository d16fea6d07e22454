/*
 * Plain data holder: all five fields, including the start and expiry timestamps, are Strings
 * stored and returned as given. Nothing here parses them or checks a range, so comparing a tracked
 * event's time against startTs and expiryTs is up to the code that uses the action.
 */
package com.evdenor.manager.iam;

/**
 * An action that a push message or in-app message list attaches to an event type: when an event of
 * that type is tracked between startTs and expiryTs, the actionUri is opened.
 */
public class EventAction {

    private String notificationId;
    private String startTs;
    private String expiryTs;
    private String actionUri;
    private String eventType;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getStartTs() {
        return startTs;
    }

    public void setStartTs(String startTs) {
        this.startTs = startTs;
    }

    public String getExpiryTs() {
        return expiryTs;
    }

    public void setExpiryTs(String expiryTs) {
        this.expiryTs = expiryTs;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
