/*
 * Callback that wraps the int code sent back by the service in a new Status. It then passes that
 * Status to the result holder it was built with.
 */
package com.google.android.gms.common.internal.do_;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class byte_ extends if__2 {
    private final com.google.android.gms.common.api.internal.for_.if__2<Status> do__6;

    public byte_(com.google.android.gms.common.api.internal.for_.if__2<Status> resultHolder) {
        this.do__6 = resultHolder;
    }

    @Override
    public final void do__5(int i) throws RemoteException {
        this.do__6.do__5(new Status(i));
    }
}
