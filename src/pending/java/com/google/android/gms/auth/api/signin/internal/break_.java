/*
 * Dispatches incoming binder transactions under the revocation service descriptor to two
 * argument-less methods, do__5 and if__4, whose bodies are left to subclasses.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class break_ extends com.google.android.gms.internal.auth_api.if__2 implements void_ {
    public break_() {
        super("com.google.android.gms.auth.api.signin.internal.IRevocationService");
    }

    @Override
    protected final boolean do__7(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Code 1 runs do__5 and code 2 runs if__4; neither reads the request parcel or writes a
        // reply, and any other code returns false.
        switch (i) {
            case 1:
                do__5();
                return true;
            case 2:
                if__4();
                return true;
            default:
                return false;
        }
    }
}
