/*
 * Receives a finished request's response body, either as a success or as a failure.
 */
package com.evdenor.manager;

public interface RequestCallback {

    void onSuccess(String response);

    void onFailure(String response);

}
