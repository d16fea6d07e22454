/*
 * Names each request kind; Config2 maps a type to its URL, as TYPE_BATCH shows.
 */
package com.evdenor.manager;

public enum RequestType {
    TYPE_REGISTER,
    TYPE_UNREGISTER,
    TYPE_ENGAGEMENT,
    TYPE_MESSAGE_CENTER,
    TYPE_BATCH,
    TYPE_EMAIL_CONVERSION,
    TYPE_CONVERSION,
    TYPE_CRASH_REPORT,
    TYPE_INAPP_MSG
}
