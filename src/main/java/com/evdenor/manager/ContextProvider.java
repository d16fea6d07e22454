/*
 * Supplies key-value data to add to requests of one event type.
 */
package com.evdenor.manager;

import java.util.Map;

interface ContextProvider {
    Map<String, String> provideContext(EventType eventType);
}
