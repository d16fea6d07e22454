/*
 * Proxy that case_.do__19 creates for a remote binder; it packs a callback and sign-in options
 * into a parcel and sends them as transaction 103.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class final_ extends com.google.android.gms.internal.auth_api.do__2 implements const_ {
    final_(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    @Override
    public final void do__5(catch_ signInCallbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = do__6();
        // The callback is written first and the options second; the receiving side has to read
        // them in this order.
        com.google.android.gms.internal.auth_api.for_.do__7(data, signInCallbacks);
        com.google.android.gms.internal.auth_api.for_.do__6(data, googleSignInOptions);
        do__7(103, data);
    }
}
