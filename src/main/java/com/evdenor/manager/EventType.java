/*
 * Categories of tracked activity, passed to context providers such as LocationTracker to choose
 * what data to attach.
 */
package com.evdenor.manager;

enum EventType {

    REGISTER,
    UNREGISTER,
    ENGAGEMENT,
    EVENT,
    UNKNOWN,
    CONVERSION,
    CRASH_REPORT
}
