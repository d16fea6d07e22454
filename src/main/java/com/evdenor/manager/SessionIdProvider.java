/*
 * Produces session identifiers from random UUIDs through a single shared enum instance.
 */
package com.evdenor.manager;

import java.util.UUID;

enum SessionIdProvider {

    INSTANCE;
    /**
     * No value is cached, so each call returns a new random UUID string such as a 36-character
     * hyphenated form.
     */
    protected String getSessionId() {
        return generateSessionID();
    }

    protected String generateSessionID() {
        UUID uuid = UUID.randomUUID();
        String sessionId = uuid.toString();
        return sessionId;
    }
}
