/*
 * Plain mutable holder for an action's start and end time strings, a parsed Uri, an action URI
 * string and a notification id. Every field starts null until its setter is called, and
 * notificationId can be set but has no getter here.
 */
package com.evdenor.manager;

import android.net.Uri;

public class ActionParams {

    private String startTime;
    private String endTime;
    private Uri uri;
    private String actionUri;
    private String notificationId;

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }
}
