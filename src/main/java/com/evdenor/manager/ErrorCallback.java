/*
 * Callback pair reporting either a RequestError or a raw string result, each tagged with its
 * request id.
 */
package com.evdenor.manager;

public interface ErrorCallback {
    void onError(String requestId, RequestError error);

    void onResult(String requestId, String stringResponse);
}
