package com.evdenor.manager;

/**
 * Interface for the network response manager.
 */
interface ResponseCallback {
    /**
     * The response object may be null; implementations must check for it.
     */
    void onResponse(NetworkResponse response);
}
