/*
 * Request that, when run, takes the service interface from its else_ client. It calls that
 * interface with a byte_ callback, which completes this same request with the returned Status.
 */
package com.google.android.gms.common.internal.do_;

import android.os.RemoteException;

final class try_ extends char_ {
    try_(new_ factory, com.google.android.gms.common.api.try_ googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void do__12(com.google.android.gms.common.api.do__2.if__2 client) throws RemoteException {
        ((this_) ((else_) client).throw__2()).do__5(new byte_(this));
    }
}
