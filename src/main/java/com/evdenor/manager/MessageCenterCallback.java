package com.evdenor.manager;

/**
 * Interface for the Message Center Request Manager
 */
interface MessageCenterCallback {
    /**
     * Called with a response built by the manager, which carries only the body and description.
     */
    void onSuccess(NetworkResponse response);

    void onFailure(NetworkResponse response);
}
