/*
 * Receives the outcome of a form link request, together with the caller's extraData.
 */
package com.evdenor.manager;

public interface IamCallback {

    void onSuccess(NetworkResponse response, String extraData);

    void onFailure(NetworkResponse response, String extraData);
}
