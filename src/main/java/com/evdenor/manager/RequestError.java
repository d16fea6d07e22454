/*
 * Fixed set of request failure kinds, each with a constant message and an optional description set
 * after creation.
 */
package com.evdenor.manager;

public enum RequestError {

    ERROR_EMPTY_RESPONSE("Empty Response Payload"),
    ERROR_INVALID_PAYLOAD("Invalid Response Payload"),
    ERROR_INVALID_URL("Invalid Url"),
    ERROR_INVALID_RESPONSE_STATUS("Invalid Server Response Status"),
    ERROR_MAX_RETRY_COUNT_REACHED("Request timeout due to max no. of retries reached.");

    private String errorMessage;
    /**
     * Enum constants are shared, so a description set on one constant is seen by every later user
     * of it until it is set again.
     */
    private String errorDescription;

    RequestError(String message) {
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    protected void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
