/*
 * Base for calls made through the common API client. It binds every such call to the Common.API
 * instance defined in do__2.
 */
package com.google.android.gms.common.internal.do_;

abstract class case_<R extends com.google.android.gms.common.api.goto_> extends com.google.android.gms.common.api.internal.for_.do__2<R, else_> {
    public case_(com.google.android.gms.common.api.try_ googleApiClient) {
        super(com.google.android.gms.common.internal.do_.do__2.if__4, googleApiClient);
    }
}
