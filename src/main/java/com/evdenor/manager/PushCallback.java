/*
 * Receives events as an id and a file path, with optional data.
 */
package com.evdenor.manager;

public interface PushCallback {
    void onEvent(String id, String filePath);

    void onEventWithData(String id, String filePath, String data);
}
