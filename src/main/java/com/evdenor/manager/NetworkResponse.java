/*
 * Mutable result of a network call holding body, status code, description and extraData. All
 * fields are unset until the sender or BaseRequest fills them.
 */
package com.evdenor.manager;

class NetworkResponse {

    private String body;
    /**
     * BaseRequest sets -1 for its offline response, and subclasses treat 200 and 202 as success.
     */
    private int statusCode;
    private String description;
    /**
     * Carries the caller's data back to FormLinkRequest.onResponse.
     */
    private String extraData;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
