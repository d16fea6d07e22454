/*
 * Base for sign-in operations; it fixes the client type to case_ and passes
 * com.google.android.gms.auth.api.do__2.new__3 together with the given client to the superclass.
 */
package com.google.android.gms.auth.api.signin.internal;

abstract class long_<R extends com.google.android.gms.common.api.goto_> extends com.google.android.gms.common.api.internal.for_.do__2<R, case_> {
    public long_(com.google.android.gms.common.api.try_ googleApiClient) {
        super(com.google.android.gms.auth.api.do__2.new__3, googleApiClient);
    }
}
