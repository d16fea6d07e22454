/*
 * Callback bound to one else_ operation; it overrides only if__4 and forwards the status to that
 * operation's if__5, while the other callbacks keep the throwing defaults from int_.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class goto_ extends int_ {
    private final else_ do__6;

    goto_(else_ operation) {
        this.do__6 = operation;
    }

    @Override
    public final void if__4(Status status) throws RemoteException {
        this.do__6.if__5(status);
    }
}
