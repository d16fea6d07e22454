/*
 * Runs one call against the connected sign-in client and yields a Status result. do__12 casts the
 * client to case_ and sends that client's stored options with a goto_ callback tied to this
 * operation. do__11 returns the given status unchanged.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class else_ extends long_ {
    else_(com.google.android.gms.common.api.try_ googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void do__12(com.google.android.gms.common.api.do__2.if__2 anyClient) throws RemoteException {
        case_ signInClient = (case_) anyClient;
        ((const_) signInClient.throw__2()).do__5(new goto_(this), signInClient.new__3());
    }

    @Override
    protected final com.google.android.gms.common.api.goto_ do__11(Status status) {
        return status;
    }
}
